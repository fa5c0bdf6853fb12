/*
 * The same pair of drawable resource and index as GradientItem, typed separately for
 * background-image choices.
 */
package com.norvano.videoplayer.mxplayer.adapter2;

import com.norvano.videoplayer.mxplayer.customizeUI.GradientItem;

/**
 * A background image the user can choose: its drawable and its index.
 */
public class IconItem extends GradientItem {
    public IconItem(int backgroundRes, int id) {
        super(backgroundRes, id);
    }
}
