// Stand-in for the preview seek bar library's bar type (not served here): the listener the player
// screen registers for the start, moves and end of a preview.
package com.github.rubensousa.previewseekbar;

public interface PreviewBar {
    interface OnPreviewChangeListener {
        void onStartPreview(PreviewBar previewBar, int progress);

        void onPreview(PreviewBar previewBar, int progress, boolean fromUser);

        void onStopPreview(PreviewBar previewBar, int progress);
    }
}
