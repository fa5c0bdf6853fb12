/*
 * Material icon view that declines every request to scroll its ancestors so that a given rectangle
 * comes on screen.
 */
package com.norvano.videoplayer.mxplayer.customizeUI;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class NonScrollImageView extends MaterialIconView {
    public NonScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // False reports that no scroll took place.
        return false;
    }
}
