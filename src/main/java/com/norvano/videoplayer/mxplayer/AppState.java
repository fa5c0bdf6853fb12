/*
 * Holds one process-wide set of playback state that screens, adapters and VideoService read and
 * write directly through getInstance. The service reference is filled in once a screen connects,
 * and the popup controller once VideoService is created. Every player action here therefore looks
 * the player up through getPlayer first, and does nothing while it is null.
 */
package com.norvano.videoplayer.mxplayer;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.norvano.videoplayer.mxplayer.folder.Folder;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.videoService.PopupController;
import com.norvano.videoplayer.mxplayer.videoService.VideoService;

import java.util.ArrayList;

/**
 * Playback state shared by the screens, the adapters and VideoService.
 */
public class AppState {
    /**
     * Created on the first getInstance call and then shared; nothing here resets it.
     */
    private static AppState instance;

    /**
     * Set when a screen's connection to VideoService is made.
     */
    public VideoService videoService;
    /**
     * Set by VideoService when it is created.
     */
    public PopupController popupController;
    /**
     * The list the current video is played in.
     */
    public ArrayList<VideoItem> playlist = new ArrayList<>();
    /**
     * Every video found by the main screen's load.
     */
    public ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * Stays null until some caller assigns it, unlike the two lists above.
     */
    public ArrayList<VideoItem> allVideos;
    public VideoItem currentVideo;
    public Folder currentFolder;
    /**
     * Where playback of the current video starts, in ms.
     */
    public int currentPosition;
    /**
     * A video handed over by another app waits for the service connection.
     */
    public boolean pendingPlay;
    public boolean resumePending;
    public boolean selectionMode;
    public boolean seeking;
    public boolean videosChanged;

    /**
     * Synchronized, so two threads asking at the same moment cannot each build an instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Null until the service has its player.
     */
    public SimpleExoPlayer getPlayer() {
        return videoService == null ? null : videoService.getPlayer();
    }

    public void togglePlayback() {
        if (getPlayer() != null) {
            getPlayer().setPlayWhenReady(!getPlayer().getPlayWhenReady());
        }
    }

    /**
     * At the last item, when the player reports no next one, this does nothing.
     */
    public void playNext() {
        if (getPlayer() != null && getPlayer().hasNext()) {
            getPlayer().next();
        }
    }

    public void playPrevious() {
        if (getPlayer() != null && getPlayer().hasPrevious()) {
            getPlayer().previous();
        }
    }

    /**
     * The index of the playing item in the play list, or -1 with no player.
     */
    public int getCurrentIndex() {
        // This matches an index into playlist, because VideoService.playVideo builds the player's
        // items from playlist in the same order.
        return getPlayer() == null ? -1 : getPlayer().getCurrentWindowIndex();
    }

    /**
     * True while the popup player shows.
     */
    public boolean isServiceActive() {
        return popupController != null && popupController.isShowing();
    }

    public void enableBackgroundAudio() {
        if (videoService != null) {
            videoService.startForegroundPlayback();
        }
    }

    public void disableBackgroundAudio() {
        if (videoService != null) {
            videoService.stopForegroundPlayback();
        }
    }
}
