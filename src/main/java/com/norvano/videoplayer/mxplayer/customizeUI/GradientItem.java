/*
 * An immutable pair of a drawable resource id and the choice's index, both set once in the
 * constructor.
 */
package com.norvano.videoplayer.mxplayer.customizeUI;

/**
 * A gradient theme the user can choose: its drawable and its index.
 */
public class GradientItem {
    private final int backgroundRes;
    private final int id;

    public GradientItem(int backgroundRes, int id) {
        this.backgroundRes = backgroundRes;
        this.id = id;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getId() {
        return id;
    }
}
