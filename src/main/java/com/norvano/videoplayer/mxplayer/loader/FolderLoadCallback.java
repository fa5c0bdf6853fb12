/*
 * Receives one load's outcome: either the failure or the complete list.
 */
package com.norvano.videoplayer.mxplayer.loader;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

/**
 * Receives the result of FolderLoader.load.
 */
public interface FolderLoadCallback {
    void onError(Exception ex);

    void onItemsLoaded(ArrayList<VideoItem> items);
}
