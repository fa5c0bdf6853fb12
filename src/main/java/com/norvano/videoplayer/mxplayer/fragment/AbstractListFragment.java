/*
 * Base for video list fragments: setVideos, setViewMode, deleteSelected and shareSelected do
 * nothing here, and getSelectedCount reports 0, until a subclass overrides them.
 */
package com.norvano.videoplayer.mxplayer.fragment;

import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;

public abstract class AbstractListFragment extends  PlaceholderFragment {
    public void setVideos(ArrayList<VideoItem> videos) {

    }
    public void setViewMode(int viewMode) {
    }
    public void deleteSelected() {

    }

    public int getSelectedCount() {
        return 0;
    }

    public void shareSelected() {
        return;
    }

    /**
     * Each subclass must supply all three sorts.
     */
    public abstract void sortByName();

    public abstract void sortByDuration();

    public abstract void sortReversed();

}
