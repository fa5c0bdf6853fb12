// Stand-in for the preview seek bar library's ExoPlayer time bar (not served here): ExoPlayer's
// DefaultTimeBar that asks its preview loader for a frame while the bar is scrubbed, shows the
// layout's preview frame (previewFrameLayout) only then, and tells its preview listeners.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewBar;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.norvano.videoplayer.mxplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns ExoPlayer scrub events into preview-listener calls and preview-loader requests, passing
 * the duration from the latest setDuration (0 before the first call). While a scrub runs, it shows
 * the view with id previewFrameLayout found under the parent view. If no such view is found, the
 * lookup gives null and setVisibility throws.
 */
public class PreviewTimeBar extends DefaultTimeBar implements PreviewBar {
    public interface PreviewLoader {
        void loadPreview(long currentPosition, long max);
    }

    private final List<OnPreviewChangeListener> previewListeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private long duration;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                ((View) getParent()).findViewById(R.id.previewFrameLayout).setVisibility(VISIBLE);
                for (OnPreviewChangeListener l : previewListeners) l.onStartPreview(PreviewTimeBar.this, (int) position);
                loadPreview(position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                for (OnPreviewChangeListener l : previewListeners) l.onPreview(PreviewTimeBar.this, (int) position, true);
                loadPreview(position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                ((View) getParent()).findViewById(R.id.previewFrameLayout).setVisibility(INVISIBLE);
                for (OnPreviewChangeListener l : previewListeners) l.onStopPreview(PreviewTimeBar.this, (int) position);
            }
        });
    }

    private void loadPreview(long position) {
        if (previewLoader != null) {
            previewLoader.loadPreview(position, duration);
        }
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        previewListeners.add(listener);
    }
}
