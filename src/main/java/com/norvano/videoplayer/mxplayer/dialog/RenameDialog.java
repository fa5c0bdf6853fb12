/*
 * Shows an input prefilled with the video's title and, on OK, renames the file on disk within its
 * directory, carrying over the old extension. Only a successful rename updates the VideoItem,
 * refreshes the adapter and calls the listener's onConfirm. An empty title or a failed rename
 * shows a toast instead.
 */
package com.norvano.videoplayer.mxplayer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.adapter.BaseVideoAdapter;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.request.ActionListener;

import java.io.File;

/**
 * Asks for a new title and renames the video's file, keeping its extension.
 */
public class RenameDialog extends DialogFragment {
    /**
     * These fields are set only by newInstance and are not saved in the arguments, so the dialog
     * must be built through newInstance.
     */
    private Activity activity;
    private BaseVideoAdapter<?> adapter;
    private ActionListener listener;
    private VideoItem video;

    public static RenameDialog newInstance(Activity activity, BaseVideoAdapter<?> adapter, ActionListener listener,
                                           VideoItem video) {
        RenameDialog dialog = new RenameDialog();
        dialog.activity = activity;
        dialog.adapter = adapter;
        dialog.listener = listener;
        dialog.video = video;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(activity);
        input.setId(R.id.rename_input);
        input.setText(video.getTitle());
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> rename(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
    }

    private void rename(String title) {
        // Empty after trimming: the dialog still closes, but nothing is renamed and the listener
        // is not called.
        if (title.isEmpty()) {
            Toast.makeText(activity, R.string.rename_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(video.getPath());
        String format = AppUtils.getFileFormat(file.getName());
        // An old name of clip.mp4 and a typed title of holiday give holiday.mp4 in the same
        // folder. A file without an extension takes the bare title.
        File target = new File(file.getParentFile(), format.isEmpty() ? title : title + "." + format);
        if (!file.renameTo(target)) {
            Toast.makeText(activity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Updated only after renameTo succeeded, so a failure leaves the path and title as they
        // were.
        video.setPath(target.getPath());
        video.setTitle(title);
        adapter.refresh();
        if (listener != null) listener.onConfirm();
    }
}
