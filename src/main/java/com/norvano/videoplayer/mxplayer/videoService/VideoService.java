/*
 * Owns the single ExoPlayer instance and exposes itself to in-process clients through a local
 * binder. It writes back into AppState, installing the popup controller on creation and updating
 * currentVideo whenever playback moves to another item. playVideo loads AppState.playlist into the
 * player, starting at currentVideo. The foreground notification is added or removed according to
 * the background-audio setting.
 */
package com.norvano.videoplayer.mxplayer.videoService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.activity.PlayVideoActivity;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the player. It is started in the foreground, and stays there while background audio is on.
 */
public class VideoService extends Service {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    private final IBinder binder = new LocalBinder();
    private SimpleExoPlayer player;

    public class LocalBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this).build();
        // Each item's tag is the VideoItem that playVideo attached, so the cast holds for items
        // set there.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                if (mediaItem != null) {
                    AppState.getInstance().currentVideo = (VideoItem) mediaItem.playbackProperties.tag;
                }
            }
        });
        AppState.getInstance().popupController = new PopupController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start enters the foreground first, as a service started through
        // startForegroundService must. With background audio off, it leaves at once and drops the
        // notification.
        startForegroundPlayback();
        if (!AppSettings.getInstance(this).isBackgroundAudioEnabled()) {
            stopForegroundPlayback();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The popup closes before the player is released, so its view never shows a released
        // player.
        AppState.getInstance().popupController.close();
        player.release();
        super.onDestroy();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Plays AppState.currentVideo within AppState.playlist from position (ms), in the popup when
     * asked.
     */
    public void playVideo(int position, boolean popup) {
        AppState app = AppState.getInstance();
        // contains compares by identity, since VideoItem has no equals. If currentVideo is not
        // that exact object, playback becomes a one-item list of it.
        if (app.playlist == null || !app.playlist.contains(app.currentVideo)) {
            app.playlist = new ArrayList<>();
            app.playlist.add(app.currentVideo);
        }
        List<MediaItem> items = new ArrayList<>();
        for (VideoItem video : app.playlist) {
            items.add(new MediaItem.Builder().setUri(video.getPath()).setTag(video).build());
        }
        // A playlist of [a, b, c] with currentVideo b and position 5000 starts item 1 at 5 s; the
        // int position widens to long.
        player.setMediaItems(items, app.playlist.indexOf(app.currentVideo), position);
        player.prepare();
        player.setPlayWhenReady(true);
        if (popup) {
            app.popupController.show(player, true);
        }
    }

    public void resume() {
        player.setPlayWhenReady(true);
    }

    public void startForegroundPlayback() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the channel must exist before posting on it; creating it again with the
            // same id makes no second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens PlayVideoActivity; the immutable flag is required from
        // API 31.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, PlayVideoActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.playing))
                .setContentIntent(open)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    public void stopForegroundPlayback() {
        stopForeground(true);
    }
}
