/*
 * Fragment that adds no layout or behavior; its one override passes onActivityCreated unchanged to
 * the superclass.
 */
package com.norvano.videoplayer.mxplayer.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A placeholder fragment.
 */
public class PlaceholderFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
