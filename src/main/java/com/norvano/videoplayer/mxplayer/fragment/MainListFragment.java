package com.norvano.videoplayer.mxplayer.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.adapter.BaseVideoAdapter;

public abstract class MainListFragment extends AbstractListFragment {

    /**
     * Static so the main screen can reach this list and adapter without a fragment
     * reference.
     */
    public static RecyclerView recyclerView;
    public static BaseVideoAdapter adapter;
}
