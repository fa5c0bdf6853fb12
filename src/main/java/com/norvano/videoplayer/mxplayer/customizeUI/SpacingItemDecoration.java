/*
 * Adds a fixed spacing around RecyclerView items and picks the sides by layout kind: linear
 * horizontal, linear vertical or grid. getItemOffsets reads the item's adapter position and the
 * item count. computeOffsets then fills the rect so that neighbours share one gap, while the last
 * item or row also gets the outer edge.
 */
package com.norvano.videoplayer.mxplayer.customizeUI;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    /**
     * 0 is horizontal linear, 1 vertical linear and 2 grid; -1 means detect the kind from the
     * layout manager on first use and keep the result.
     */
    private int layoutType;

    public SpacingItemDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    private int detectLayoutType(RecyclerView.LayoutManager layoutManager) {
        // Checked before the scroll direction because GridLayoutManager is itself a
        // LinearLayoutManager and may scroll horizontally.
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        } else {
            return layoutManager.canScrollHorizontally() ? 0 : 1;
        }
    }

    private void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager,
                                int itemPosition, int itemCount
    ) {
        if (layoutType == -1) layoutType = detectLayoutType(layoutManager);

        int rowCount;
        switch (layoutType) {
            case 0: // linear horizontal
                outRect.left = spacing;
                // Only the last item gets a right offset, so each gap between neighbours is one
                // spacing wide.
                outRect.right = itemPosition == itemCount - 1 ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = spacing;
                break;
            case 1: //linear vertical
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = itemPosition == itemCount - 1 ? spacing : 0;
                break;

            case 2: //grid
                // A grid type paired with any other manager leaves outRect unchanged.
                if (!(layoutManager instanceof GridLayoutManager)) return;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();
                // Example: 3 columns and 6 items give rowCount 2; items 2 and 5 get right spacing,
                // and items 3 to 5 get bottom spacing. 7 items give rowCount 3, and item 6 alone.
                rowCount = (itemCount + spanCount - 1) / spanCount;
                outRect.left = spacing;
                // Right spacing goes only on the last column, since left spacing already covers
                // the gaps between columns.
                outRect.right = itemPosition % spanCount == spanCount - 1 ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = itemPosition / spanCount == rowCount - 1 ? spacing : 0;
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView,
                               RecyclerView.State state
    ) {
        int itemPosition = recyclerView.getChildViewHolder(view).getAdapterPosition();
        int itemCount = state.getItemCount();
        computeOffsets(outRect, recyclerView.getLayoutManager(), itemPosition, itemCount);
    }
}
