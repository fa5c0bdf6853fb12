/*
 * Static helpers for a runtime-permission flow, path parsing and sharing videos through content
 * URIs. requestPermission records the listener under a UniqueId before asking the system.
 * onRequestPermissionsResult, which a screen must forward its result to, removes that entry and
 * reports to it. hasPermission depends on appContext having been set by AppSettings.
 */
package com.norvano.videoplayer.mxplayer.kxUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.request.ActionListener;
import com.norvano.videoplayer.mxplayer.request.UniqueId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens: runtime permissions, file names and sharing.
 */
public class AppUtils {
    /**
     * Kept by AppSettings, which every screen creates first.
     */
    static Context appContext;
    /**
     * Entries live until their result arrives. onRequestPermissionsResult finds one by a UniqueId
     * built from the request code alone, so this works only while UniqueId equality goes by that
     * id.
     */
    private static final Map<UniqueId, ActionListener> pendingRequests = new HashMap<>();

    public static boolean needsPermissionCheck() {
        // Runtime permissions exist from API 23 on; below that, install-time grants apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, ActionListener listener) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        UniqueId request = new UniqueId(permissions, listener);
        pendingRequests.put(request, listener);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, request.getId());
    }

    /**
     * Each grant goes to the request's listener as onConfirm, each denial as onCancel.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed, so a result is handled only once; a code with no entry is ignored.
        ActionListener listener = pendingRequests.remove(new UniqueId(requestCode));
        if (listener == null) {
            return;
        }
        // One callback per result: a single-permission request gets exactly one, and an empty
        // result array, which the system sends when the request is interrupted, gets none.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    /**
     * The last segment of a path or URL, decoded, e.g. "my clip.mp4" for
     * "file:///sdcard/Movies/my%20clip.mp4".
     */
    public static String getFileName(String url) {
        // With no '/', lastIndexOf gives -1, so the whole string is decoded and returned.
        return Uri.decode(url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * The extension of the file a path names, e.g. "mp4"; empty when it has none.
     */
    public static String getFileFormat(String path) {
        String name = getFileName(path);
        // lastIndexOf picks the final dot: archive.tar.gz gives gz, while movie and clip. both
        // give an empty string.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static Uri contentUri(Context context, VideoItem video) {
        // FileProvider throws IllegalArgumentException for a file outside the roots configured for
        // that authority.
        return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority),
                new File(video.getPath()));
    }

    public static Intent createShareIntent(Context context, VideoItem video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(context, video));
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * One video is sent as ACTION_SEND, several as ACTION_SEND_MULTIPLE; none sends nothing.
     */
    public static void shareVideos(Activity activity, ArrayList<VideoItem> videos) {
        if (videos.isEmpty()) {
            return;
        }
        Intent intent;
        if (videos.size() == 1) {
            intent = createShareIntent(activity, videos.get(0));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (VideoItem video : videos) {
                uris.add(contentUri(activity, video));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }
}
