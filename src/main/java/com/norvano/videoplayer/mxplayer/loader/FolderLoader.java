/*
 * Queries MediaStore's external video table newest first and turns each row into a VideoItem with
 * display strings. All of this runs synchronously on the caller's thread, and the result is
 * reported through the callback.
 */
package com.norvano.videoplayer.mxplayer.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * Reads every video of the device's media index (MediaStore's video table).
 */
public class FolderLoader {
    /**
     * Rows are read by position, so load's indexes 0 to 6 must follow this order.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
    };
    private final Context context;

    public FolderLoader(Context context) {
        this.context = context;
    }

    public void load(FolderLoadCallback callback) {
        ArrayList<VideoItem> items = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                throw new IllegalStateException("The media index is not available");
            }
            while (cursor.moveToNext()) {
                // DATE_ADDED is in seconds, while DateFormat wants milliseconds.
                long dateAdded = cursor.getLong(3) * 1000;
                items.add(new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        DateFormat.format("yyyy-MM-dd HH:mm", dateAdded).toString(),
                        Formatter.formatFileSize(context, cursor.getLong(4)),
                        cursor.getInt(5) + "x" + cursor.getInt(6)));
            }
        } catch (Exception e) {
            // Any failure in the query or in converting a row ends the load: items read so far are
            // dropped and onItemsLoaded is not called.
            callback.onError(e);
            return;
        }
        // This call sits outside the try, so an exception thrown by the callback reaches the
        // caller rather than onError.
        callback.onItemsLoaded(items);
    }
}
