/*
 * Draws a white icon that morphs between a play triangle and two pause bars, driven by one
 * progress value. moveTo sets that value at once or animates it. Each change calls invalidateSelf,
 * so draw rebuilds the two-part path from the current value.
 */
package com.norvano.videoplayer.mxplayer.customizeUI;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The play/pause icon: a play triangle while paused, two pause bars while playing, morphing
 * between them when animated.
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 0 shows the play triangle, 1 the pause bars.
     */
    private float progress;
    /**
     * Kept so that a new move can cancel one that is still running.
     */
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showPlaying(boolean animate) {
        moveTo(1f, animate);
    }

    public void showPaused(boolean animate) {
        moveTo(0f, animate);
    }

    private void moveTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Starting from the current progress rather than from an end value lets a reversal
        // mid-animation continue from where the icon is.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The icon is a centred square half the shorter side: bounds of 100x60 give size 30, with
        // left at the centre x minus 15.
        float size = Math.min(b.width(), b.height()) / 2f;
        float left = b.exactCenterX() - size / 2, top = b.exactCenterY() - size / 2;
        float barWidth = size / 3;
        // Each half moves from its half of the triangle to its bar.
        float midTop = top + size / 4 * (1 - progress);
        float midBottom = top + size - size / 4 * (1 - progress);
        // At progress 1 with size 30, gap is 5, so the left bar spans left to left+10 and the
        // right bar left+20 to left+30, each barWidth wide. At progress 0 the gap is 0 and the two
        // halves meet in the middle.
        float gap = (size / 2 - barWidth) * progress;
        path.reset();
        path.moveTo(left, top);
        path.lineTo(left + size / 2 - gap, midTop);
        path.lineTo(left + size / 2 - gap, midBottom);
        path.lineTo(left, top + size);
        path.close();
        path.moveTo(left + size / 2 + gap, midTop);
        // At progress 0 both outer corners meet at the vertical centre, forming the triangle's
        // tip.
        path.lineTo(left + size, top + size / 2 * (1 - progress));
        path.lineTo(left + size, top + size - size / 2 * (1 - progress));
        path.lineTo(left + size / 2 + gap, midBottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
