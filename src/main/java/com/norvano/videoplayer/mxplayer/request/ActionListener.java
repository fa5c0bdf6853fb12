/*
 * Callback with one method for a confirmed action and one for a cancelled one.
 */
package com.norvano.videoplayer.mxplayer.request;

public interface ActionListener {
    void onConfirm();
    void onCancel();
}
