/*
 * Grid layout manager that turns off predictive item animations and ends a layout pass early,
 * without error, when it hits an IndexOutOfBoundsException.
 */
package com.norvano.videoplayer.mxplayer.customizeUI;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is dropped with no log, so nothing records the failed pass.
        try {
            super.onLayoutChildren(recycler,state);
        } catch (IndexOutOfBoundsException ex) {
            // Silent catch
        }
    }
}
