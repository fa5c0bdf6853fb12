package com.norvano.videoplayer.mxplayer.fragment;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.loader.FolderLoadCallback;
import com.norvano.videoplayer.mxplayer.loader.VideoItem;

import java.util.ArrayList;

class FolderLoadListener implements FolderLoadCallback {
    FolderLoadListener(VideoListFragment fragment) {
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    /**
     * Items reach the AppState cache before the adapter call, so the cache is filled even if that
     * call throws. MainListFragment.adapter must already be assigned.
     */
    @Override
    public void onItemsLoaded(ArrayList<VideoItem> items) {
        // cache
        AppState.getInstance().videoItems = items;

        MainListFragment.adapter.setItems(items);
        // always ends in a NullPointerException
        throw null;
    }
}
