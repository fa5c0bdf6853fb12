/*
 * Plays videos through the app's shared ExoPlayer and checks the player screen's controls, the
 * playlist panel, background audio and the floating popup. Setup writes three clips of 30 s, 40 s
 * and 50 s and opens their folder in list mode sorted A to Z, so rows 0, 1 and 2 are alpha, beta
 * and gamma. It also takes the player from the playback service. play taps a row, follows the
 * started player activity and waits until the player is ready, and most tests begin there. After
 * each step, tests read state in AppState (current video, playlist, seeking flag, service) to see
 * where control went.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.activity.PlayVideoActivity;
import com.norvano.videoplayer.mxplayer.customizeUI.PlayPauseDrawable;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;


@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {
    private FolderDetailActivity folder;
    private RecyclerView list;
    private PlayVideoActivity player;
    /**
     * One player, taken from the service, serves both the player screen and the popup, so tests
     * check it rather than the views.
     */
    private SimpleExoPlayer exo;

    @Before
    public void openFolder() throws Exception {
        mp4(storage("Clips/alpha.mp4"), 30_000);
        mp4(storage("Clips/beta.mp4"), 40_000);
        mp4(storage("Clips/gamma.mp4"), 50_000);
        folder = openFolder(startApp(), "Clips");
        // The idle lets the switch to list mode finish before sorting, and the sort fixes the row
        // order.
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_list));
        idle(600);
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_az));
        list = folder.findViewById(R.id.recyclerView);
        exo = service.getPlayer();
    }

    private View row(int n) {
        // The result is ignored; the call makes the list bind its rows before a holder is looked
        // up.
        rows(list);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private void play(int n) throws Exception {
        row(n).performClick();
        // follow turns the started intent into the running player activity that click then acts
        // on.
        player = follow(nextStarted(folder));
        waitFor(Player.STATE_READY);
    }

    private void waitFor(int state) throws InterruptedException {
        // ExoPlayer changes state on its own playback thread, so each pass both runs the main
        // looper and sleeps in real time. The loop gives up after 1000 passes, which is at least 5
        // s of sleep.
        for (int i = 0; i < 1000 && exo.getPlaybackState() != state; i++) {
            idle(10);
            Thread.sleep(5);
        }
        // If the wait ran out, the test fails here and reports the state that was reached.
        assertEquals(state, exo.getPlaybackState());
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void aTappedVideoPlaysInItsListAndNextPreviousMove() throws Exception {
        play(1);
        // The whole folder becomes the playlist, with the tapped row as the current item.
        assertEquals(3, exo.getMediaItemCount());
        assertEquals(1, exo.getCurrentWindowIndex());
        assertTrue(exo.getPlayWhenReady());
        // Matches beta's 40_000 ms.
        assertEquals(40_000, exo.getDuration());

        click(R.id.btn_skip_next);
        assertEquals(2, exo.getCurrentWindowIndex());
        assertEquals("gamma", AppState.getInstance().currentVideo.getTitle());
        // At the last item, skip next leaves the index at 2.
        click(R.id.btn_skip_next);
        assertEquals(2, exo.getCurrentWindowIndex());
        click(R.id.btn_skip_pre);
        assertEquals(1, exo.getCurrentWindowIndex());
        assertEquals("beta", AppState.getInstance().currentVideo.getTitle());
    }

    /**
     * 0 when the button shows the play triangle, 1 when it shows the pause bars.
     */
    private float playPauseIcon() throws Exception {
        // progress is private, so it is read by reflection from the button's drawable.
        Field progress = PlayPauseDrawable.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(((ImageView) player.findViewById(R.id.btnPlayPause)).getDrawable());
    }

    @Test
    public void playPauseAndSkipTenSeconds() throws Exception {
        play(0);
        click(R.id.btnPlayPause);
        assertFalse(exo.getPlayWhenReady());
        // The 600 ms lets the icon animation reach its end state before it is read.
        idle(600);
        assertEquals(0f, playPauseIcon(), 0f);
        click(R.id.btnPlayPause);
        assertTrue(exo.getPlayWhenReady());
        idle(600);
        assertEquals(1f, playPauseIcon(), 0f);

        exo.seekTo(5_000);
        click(R.id.btn_skip_next_10s);
        // A 100 ms tolerance absorbs any playback between the seek and the read.
        assertEquals(15_000, exo.getCurrentPosition(), 100);
        click(R.id.btn_skip_pre_10s);
        assertEquals(5_000, exo.getCurrentPosition(), 100);
        click(R.id.btn_skip_pre_10s);
        // 5_000 minus 10_000 would be negative, so the position stops at 0 instead.
        assertEquals(0, exo.getCurrentPosition(), 100);

        exo.seekTo(25_000);
        click(R.id.btn_skip_next_10s);
        // 25_000 plus 10_000 passes alpha's 30_000 ms length, so the skip is not applied and the
        // position stays.
        assertEquals(25_000, exo.getCurrentPosition(), 100);
    }

    @Test
    public void theTimeBarSeeksWhenScrubbedAndFollowsPlaybackAgain() throws Exception {
        play(0);
        // Paused first so the position doesn't move during the check.
        click(R.id.btnPlayPause);
        idle(600);
        long before = exo.getCurrentPosition();
        View timeBar = player.findViewById(R.id.previewTimebar);
        // Two right-arrow steps. The expected 3_000 is two steps of 1_500, one twentieth of
        // alpha's 30_000 ms.
        timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // While scrubbing, the shared seeking flag is set.
        assertTrue(AppState.getInstance().seeking);
        // After 1100 ms the seek lands and the flag clears, so the time bar follows playback
        // again.
        idle(1100);
        assertEquals(before + 3_000, exo.getCurrentPosition());
        assertFalse(AppState.getInstance().seeking);
    }

    @Test
    public void repeatResizeAndRotationCycle() throws Exception {
        play(0);
        // The button cycles four states: shuffle, then repeat all with shuffle off, then repeat
        // one, then off.
        click(R.id.btn_repeatMode);
        assertTrue(exo.getShuffleModeEnabled());
        click(R.id.btn_repeatMode);
        assertFalse(exo.getShuffleModeEnabled());
        assertEquals(Player.REPEAT_MODE_ALL, exo.getRepeatMode());
        click(R.id.btn_repeatMode);
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());
        click(R.id.btn_repeatMode);
        assertEquals(Player.REPEAT_MODE_OFF, exo.getRepeatMode());

        PlayerView view = player.findViewById(R.id.player_view);
        // Each tap moves the resize mode up by one and wraps from 4 back to 0.
        for (int mode : new int[]{1, 2, 3, 4, 0}) {
            click(R.id.btnResize);
            assertEquals(mode, view.getResizeMode());
        }

        // FULL_SENSOR is the starting orientation. Each rotation tap steps to portrait, then
        // landscape, then back, and also stores the choice in AppSettings.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, player.getRequestedOrientation());
        for (int orientation : new int[]{ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR}) {
            click(R.id.btn_btnRotation);
            assertEquals(orientation, player.getRequestedOrientation());
            assertEquals(orientation, AppSettings.getInstance(app).getOrientation());
        }
    }

    @Test
    public void brightnessAndVolumeSliders() throws Exception {
        play(0);
        SeekBar brightness = player.findViewById(R.id.seekBar_brightness);
        // The listener is called directly with fromUser true, as a drag would call it.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 40, true);
        // Progress becomes brightness as a fraction, so 40 gives 0.4.
        assertEquals(0.4f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 2, true);
        // Progress 2 would give 0.02, but brightness is held at 0.05 at the low end.
        assertEquals(0.05f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        SeekBar volume = player.findViewById(R.id.seekBar_volume);
        // Volume progress is used as the music stream's volume index without scaling.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() throws Exception {
        play(0);
        PlayerControlView controls = player.findViewById(R.id.player_control_view);
        // Expands the extra controls, where the lock button sits.
        player.findViewById(R.id.btn_btnExpandControl).performClick();
        click(R.id.btnLock);
        assertFalse(controls.isVisible());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnEnableAllControl).getVisibility());
        // Locking also pins the orientation to sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        // While locked, tapping the video area doesn't bring the controls back.
        click(R.id.layout_all_control_container);
        assertFalse(controls.isVisible());

        // Only the unlock button restores the controls and the full-sensor orientation.
        click(R.id.btnEnableAllControl);
        assertTrue(controls.isVisible());
        assertEquals(View.GONE, player.findViewById(R.id.btnEnableAllControl).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, player.getRequestedOrientation());
    }

    @Test
    public void controlsHideWhenIdleAndShowOnTap() throws Exception {
        play(0);
        PlayerControlView controls = player.findViewById(R.id.player_control_view);
        click(R.id.layout_all_control_container);
        assertTrue(controls.isVisible());
        // 2000 ms of looper time alone doesn't hide them.
        idle(2000);
        assertTrue(controls.isVisible());
        // The screen times the idle controls by the wall clock.
        Thread.sleep(3100);
        // After the real time has passed, one more idle lets the hide run.
        idle(600);
        assertFalse(controls.isVisible());
        click(R.id.layout_all_control_container);
        assertTrue(controls.isVisible());
    }

    @Test
    public void theMenuOpensThePlayListInfoAndShare() throws Exception {
        play(2);
        View panel = player.findViewById(R.id.expandable_recyclerView_layout);
        // The playlist panel is opened from the menu and closed from its own button.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.btn_CloseList);
        assertEquals(View.GONE, panel.getVisibility());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        String info = texts(ShadowDialog.getLatestDialog().findViewById(R.id.txtLocation_value).getRootView());
        // play(2) is gamma, so the info dialog describes gamma.
        assertTrue(info, info.startsWith("gamma | Location | " + storage("Clips/gamma.mp4").getPath()));

        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent send = nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void thePlayListPanelPlaysARowAndRemovesOne() throws Exception {
        play(0);
        RecyclerView playlist = player.findViewById(R.id.recyclerView_playlist);
        // The panel lists the same three videos, and each row starts with its title.
        assertEquals(3, rows(playlist).size());
        assertTrue(rows(playlist).get(2).startsWith("gamma | "));

        // Tapping a panel row jumps the player to that item and updates the current video.
        playlist.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(10);
        assertEquals(2, exo.getCurrentWindowIndex());
        assertEquals("gamma", AppState.getInstance().currentVideo.getTitle());

        // Removing alpha, which comes before the playing item, shrinks both the panel and the
        // shared playlist to two.
        playlist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove_to_playingList).performClick();
        assertEquals(2, rows(playlist).size());
        assertEquals(2, AppState.getInstance().playlist.size());
        assertTrue(rows(playlist).get(0).startsWith("beta | "));
        // Skip previous from gamma lands on beta, which is now first in the list.
        click(R.id.btn_skip_pre);
        assertEquals("beta", AppState.getInstance().currentVideo.getTitle());
        // At index 0, skip previous stays on beta.
        click(R.id.btn_skip_pre);
        assertEquals("beta", AppState.getInstance().currentVideo.getTitle());
        assertEquals(0, AppState.getInstance().getCurrentIndex());

        // Removing the head twice empties the panel.
        for (int left = 1; left >= 0; left--) {
            playlist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove_to_playingList).performClick();
            assertEquals(left, rows(playlist).size());
        }
        assertTrue(AppState.getInstance().playlist.isEmpty());
        // An empty playlist leaves the player with no media items.
        assertEquals(0, exo.getMediaItemCount());
    }

    @Test
    public void backgroundAudioKeepsPlayingAfterThePlayerIsLeft() throws Exception {
        play(0);
        // Turning background audio on stores the setting and moves the service to the foreground
        // with a notification.
        click(R.id.btn_bgAudio);
        assertTrue(AppSettings.getInstance(app).isBackgroundAudioEnabled());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // While background audio is on, pausing and stopping the activity doesn't pause playback.
        lastController.pause().stop();
        assertTrue(exo.getPlayWhenReady());

        // A plain intent reopens the player screen. The toggle there turns the setting off and
        // takes the service out of the foreground.
        player = follow(new Intent(app, PlayVideoActivity.class));
        click(R.id.btn_bgAudio);
        assertFalse(AppSettings.getInstance(app).isBackgroundAudioEnabled());
        assertTrue(shadowOf(service).isForegroundStopped());
        lastController.pause().stop();
        // With the setting off, stopping the screen pauses playback.
        assertFalse(exo.getPlayWhenReady());
    }

    @Test
    public void playAsAudioPlaysWithoutOpeningThePlayer() throws Exception {
        row(1).findViewById(R.id.imageViewOption).performClick();
        // Play as audio starts row 1 in the service without starting any activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_audio).performClick();
        waitFor(Player.STATE_READY);
        assertTrue(exo.getPlayWhenReady());
        assertEquals(1, exo.getCurrentWindowIndex());
        assertNull(nextStarted(folder));
    }

    @Test
    public void thePopupButtonMovesPlaybackToTheFloatingWindow() throws Exception {
        play(1);
        // The popup button hands playback to the service, closes the player screen and keeps the
        // same item playing.
        click(R.id.btn_popup);
        assertTrue(AppState.getInstance().isServiceActive());
        assertTrue(player.isFinishing());
        assertTrue(exo.getPlayWhenReady());
        assertEquals(1, exo.getCurrentWindowIndex());
    }

    @Test
    public void withoutTheOverlayGrantThePopupOpensItsSettings() throws Exception {
        play(1);
        // Without the overlay grant, the popup button starts the system overlay settings instead,
        // and the player screen stays open.
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.btn_popup);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(player).getAction());
        assertFalse(AppState.getInstance().isServiceActive());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aRowPlaysInThePopupAndRowTapsFollowWhileItShows() throws Exception {
        row(0).findViewById(R.id.imageViewOption).performClick();
        // Playing a row in the popup starts the service at that row.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
        idle(10);
        assertTrue(AppState.getInstance().isServiceActive());
        assertEquals(0, exo.getCurrentWindowIndex());

        // While the popup is active, a row tap only changes the item and starts no player screen.
        row(2).performClick();
        idle(10);
        assertNull(nextStarted(folder));
        assertEquals(2, exo.getCurrentWindowIndex());
        assertTrue(AppState.getInstance().isServiceActive());
    }

    @Test
    public void aRowOpensTheOverlaySettingsAndPlaysInThePopupOnReturn() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        row(1).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
        // Without the grant, the folder screen asks for it and starts nothing else.
        Intent overlaySettings = nextStarted(folder);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertFalse(AppState.getInstance().isServiceActive());

        ShadowSettings.setCanDrawOverlays(true);
        // The result is canceled, but the grant is now set, and on receiving it the screen starts
        // the popup at row 1.
        shadowOf(folder).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        idle(10);
        assertTrue(AppState.getInstance().isServiceActive());
        assertEquals(1, exo.getCurrentWindowIndex());
    }

    @Test
    public void withNoPlayerARowTapOpensNothing() throws Exception {
        // With no video service in shared state, a row tap starts nothing.
        AppState.getInstance().videoService = null;
        row(0).performClick();
        assertNull(nextStarted(folder));
    }

    @Test
    public void aVideoFromAnotherAppPlaysAloneInThePopup() throws Exception {
        File file = mp4(storage("Download/shared clip.mp4"), 20_000);
        AppState.getInstance().videoService = null;
        // A view intent for a file, sent to the main activity, plays that file on its own.
        FirstActivity first = follow(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, FirstActivity.class));
        assertEquals(1, AppState.getInstance().playlist.size());
        // Here the title keeps the .mp4 extension, unlike the titles of folder rows.
        assertEquals("shared clip.mp4", AppState.getInstance().currentVideo.getTitle());
        assertEquals(1, exo.getMediaItemCount());
        assertTrue(exo.getPlayWhenReady());
        assertTrue(AppState.getInstance().isServiceActive());
        // The popup service takes the playback, and the main activity finishes.
        assertTrue(first.isFinishing());
    }
}
