/*
 * Shows a list of folders, each row with the folder's name and its video count. A tap stores that
 * folder in AppState.getInstance().currentFolder and opens FolderDetailActivity with a slide-in
 * animation. setFolders replaces the whole list and notifies the RecyclerView of removal and then
 * insertion.
 */
package com.norvano.videoplayer.mxplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.folder.Folder;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    Activity activity;
    private ArrayList<Folder> folders = new ArrayList<>();

    public FolderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final Folder folder = folders.get(position);

        holder.folderNameView.setText(folder.getName());
        // The count text is the size of the folder's video list, a space, then the localized
        // R.string.video text, e.g. "3 " followed by that string.
        holder.folderSizeView.setText(String.valueOf(folder.getVideos().size()).concat(" ").concat(activity.getString(R.string.video)));

        holder.rootView.setOnClickListener(view -> {
            // The intent carries no extra, so the chosen folder reaches the next screen only
            // through AppState, which is why it is set before startActivity.
            AppState.getInstance().currentFolder = folder;
            Intent intent = new Intent(activity, FolderDetailActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
        });

    }

    /**
     * Null is treated as an empty list.
     */
    public void setFolders(ArrayList<Folder> folders) {
        if (folders == null) {
            folders = new ArrayList<Folder>();
        }
        // When rows were shown, the list is swapped and every old row is reported removed before
        // the new ones are reported inserted, e.g. 4 old and 6 new gives remove(0,4) then
        // insert(0,6); with none shown, only the insert is reported.
        int prevSize = this.folders.size();
        if (prevSize != 0) {
            this.folders.clear();
            this.folders.addAll(folders);
            notifyItemRangeRemoved(0, prevSize);
        } else {
            this.folders.addAll(folders);
        }
        notifyItemRangeInserted(0, folders.size());
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, null);
        return new FolderViewHolder(v);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        protected TextView folderNameView;
        protected TextView folderSizeView;
        View rootView;

        public FolderViewHolder(View view) {
            super(view);
            rootView = view;
            folderNameView = (TextView) view.findViewById(R.id.txtFolderName);
            folderSizeView = (TextView) view.findViewById(R.id.txtFolderSize);
        }
    }

}
