/*
 * Manages one floating overlay window holding a PlayerView. On first use, show builds and adds the
 * window; after that it only rebinds the player. close detaches the player and removes the window.
 * The popup is showing exactly when popupView is non-null.
 */
package com.norvano.videoplayer.mxplayer.videoService;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norvano.videoplayer.mxplayer.R;

/**
 * The popup player: a floating overlay window that shows the player, with a close control.
 */
public class PopupController {
    private final Context context;
    private final WindowManager windowManager;
    private View popupView;
    private PlayerView playerView;

    public PopupController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return popupView != null;
    }

    public void show(Player player, boolean play) {
        if (popupView == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.popup_player, null);
            playerView = popupView.findViewById(R.id.popup_player_view);
            // The close control pauses playback before removing the window, so audio does not go
            // on with nothing on screen.
            popupView.findViewById(R.id.popup_close).setOnClickListener(v -> {
                if (playerView.getPlayer() != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                }
                close();
            });
            // From API 26 on, apps must use TYPE_APPLICATION_OVERLAY; both types need the
            // draw-over-apps grant.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            float density = context.getResources().getDisplayMetrics().density;
            // 320x180 dp converted to pixels, so a density of 2 gives 640x360. The window is not
            // focusable, so key input stays with the window below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams((int) (320 * density),
                    (int) (180 * density), type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(popupView, params);
        }
        playerView.setPlayer(player);
        if (play && player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void close() {
        if (popupView != null) {
            // Detaches the player from the view before the window goes.
            playerView.setPlayer(null);
            windowManager.removeView(popupView);
            // Null marks the popup closed, so a second close does nothing and the next show
            // rebuilds the window.
            popupView = null;
        }
    }
}
