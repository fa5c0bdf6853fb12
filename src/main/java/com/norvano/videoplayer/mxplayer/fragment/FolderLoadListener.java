package com.norvano.videoplayer.mxplayer.fragment;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.loader.FolderLoadCallback;
import com.norvano.videoplayer.mxplayer.folder.FolderBuilder;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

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
     * call throws. The main screen's folder list must already be shown.
     */
    @Override
    public void onItemsLoaded(ArrayList<VideoItem> items) {
        // cache
        AppState.getInstance().videoItems = items;

        FolderListFragment.adapter.setFolders(FolderBuilder.buildFolders(items));
    }
}
