/*
 * Plays the video held by the player from the AppState instance in a PlayerView and lays custom
 * overlay controls over it for repeat and shuffle, background audio, rotation, locking, resizing,
 * skipping, brightness, volume, scrubbing with frame previews and a playlist panel. onCreate binds
 * the player in initPlayer and then wires the controls in initControls, which needs that player to
 * be non-null. A Runnable reposted on the control container every 500 ms hides idle controls and
 * copies play state, duration, position and playlist index into the UI. It is removed in onPause
 * and posted again in onResume. Fields such as lastInteractionTime, wasPlaying, locked and exiting
 * carry state between the click handlers, that Runnable and the lifecycle callbacks.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.previewseekbar.PreviewBar;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.adapter2.PlayingListAdapter;
import com.norvano.videoplayer.mxplayer.customizeUI.PlayPauseDrawable;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.steamcrafted.materialiconlib.MaterialIconView;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class PlayVideoActivity extends AppCompatActivity implements PreviewBar.OnPreviewChangeListener {

    /**
     * Expandable row of extra controls; its expansion fraction also drives the rotation of
     * expandControlButton.
     */
    private ExpandableLayout controlPanel;
    private ExpandableLayout playlistPanel;
    /**
     * Wall-clock millis of the last touch on any control; the progress updater hides the controls
     * once this is more than 3000 ms old.
     */
    private long lastInteractionTime;
    /**
     * Starts as a fresh object so the first reference comparison with playback.currentVideo
     * differs, which makes the updater set the title and time-bar duration once the player reaches
     * STATE_READY.
     */
    private VideoItem lastVideo = new VideoItem();
    /**
     * Starts at -999 so the first comparison with getCurrentIndex() differs and the playlist
     * scrolls to the current entry.
     */
    private int lastPlaylistIndex = -999;

    MaterialIconView repeatButton;
    MaterialIconView audioOnlyButton;
    AppState playback = AppState.getInstance();
    /**
     * Last play state the UI reflects; the updater animates the play/pause icon only when
     * getPlayWhenReady() no longer equals it.
     */
    private boolean wasPlaying = false;
    FloatingActionButton playPauseButton;
    PlayPauseDrawable playPauseIcon = new PlayPauseDrawable();
    MaterialIconView resizeButton;
    /**
     * One of the AspectRatioFrameLayout resize constants, cycled by resizeButton and applied to
     * playerView.
     */
    int resizeMode;
    MaterialIconView skipPreButton;
    MaterialIconView rotationButton;
    MaterialIconView skipNext10Button;
    MaterialIconView brightnessButton;
    MaterialIconView volumeButton;
    MaterialIconView nextButton;
    MaterialIconView popupButton;
    MaterialIconView previousButton;
    MaterialIconView lockButton;
    RelativeLayout controlContainer;
    MaterialIconView unlockButton;
    RelativeLayout volumeRegion;
    RelativeLayout brightnessRegion;
    SeekBar volumeSeekBar;
    /**
     * When true the overlay is reduced to the unlock button: showControls and hideControls touch
     * only that button.
     */
    boolean locked = false;
    SeekBar brightnessSeekBar;
    /**
     * Set by closePlayer just before finish() so that onStop does not pause the player that the
     * popup takes over.
     */
    boolean exiting = false;
    RelativeLayout titleLayout;
    RelativeLayout bottomLayout;
    PlayerControlView playerControlView;
    private PlayerView playerView;
    RelativeLayout skipPreLayout;
    RelativeLayout skipNextLayout;
    GestureFrameLayout gestureLayout;
    MaterialIconView closeListButton;
    PreviewTimeBar previewTimeBar;
    /**
     * Request code matched in onActivityResult to tell the return from the overlay permission
     * settings screen.
     */
    int overlayRequestCode = 1;
    ImageView previewImage;
    RequestOptions previewOptions;
    FrameLayout previewContainer;
    Toolbar toolbar;
    MaterialIconView expandControlButton;
    /**
     * Created in initControls; null until then, so onPause and onResume guard on controlContainer,
     * which is assigned at the same point.
     */
    Runnable progressUpdater;
    PlayingListAdapter playlistAdapter;
    RecyclerView playlistView;

    @SuppressLint("NewApi")
    public void requestOverlayPermission(Context context, boolean exit)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Settings.canDrawOverlays(context)) {
                closePlayer();
            }
            else if (exit) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, overlayRequestCode);
            } 
        } else {
            closePlayer();
        }
    }
    
    @Override
    public void onStartPreview(PreviewBar previewBar, int progress) { }

    @Override
    public void onPreview(PreviewBar previewBar, int progress, boolean fromUser) { }

    @Override
    public void onStopPreview(PreviewBar previewBar, int progress) { }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Hands the current player to the popup controller before finishing. The exiting flag has to
     * be set before finish() so the onStop that follows leaves playback running.
     */
    public void closePlayer() {
        AppState.getInstance().popupController.show(this.playback.getPlayer(), true);
        exiting = true;
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (overlayRequestCode == requestCode) {
            requestOverlayPermission(this, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        getScreenSize();
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        initPlayer();
        initControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.more_option, menu);
        
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        int id = mi.getItemId();
        if (id == R.id.action_menu) {
            if (playlistPanel != null) {
                playlistPanel.toggle();
                // Opening or closing the playlist re-hides the system bars that the toolbar menu
                // may have revealed.
                enterImmersiveMode();
            }
            return false;
        }

        if (id == R.id.action_info) {
            VideoItem item = playback.currentVideo;
            if (item != null) {
                showVideoInfo(item);
            }
            return false;
        }

        if (id == R.id.action_share) {
            VideoItem item = playback.currentVideo;
            if (item != null) {
                startActivity(Intent.createChooser(AppUtils.createShareIntent(this, item), getString(R.string.action_share)));
            }
            return false;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        clearState();

        if (controlContainer != null) {
            controlContainer.removeCallbacks(this.progressUpdater);
        }
    }

    @Override
    public void onResume() {
        // Restarts the 500 ms heartbeat that onPause removed.
        super.onResume();

        if (controlContainer != null) {
            controlContainer.postDelayed(this.progressUpdater, 500L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Playback is toggled on stop only when background audio is off, the stop is not the popup
        // hand-over, and getPlayWhenReady() reports true. exiting is reset so the next stop is judged normally.
        if (!AppSettings.getInstance(this).isBackgroundAudioEnabled() && !this.exiting && this.playback.getPlayer() != null && this.playback.getPlayer().getPlayWhenReady()) {
            this.playback.togglePlayback();
        }
        this.exiting = false;
    }

    /**
     * Takes a Configuration.ORIENTATION_* value, not an ActivityInfo.SCREEN_ORIENTATION_* one. The
     * 10-second skip buttons are shown only in landscape, where the wider end margins also move
     * the toolbar and expand button in from the screen edge.
     */
    private void applyOrientationLayout(int orientation)
    {
        switch (orientation)
        {
            // The margin is 10 dp in portrait and 50 dp in landscape: at density 2.75, 27 px and
            // 137 px. Other orientation values leave the layout untouched.
            case Configuration.ORIENTATION_PORTRAIT:
            if (skipPreLayout != null) {
                skipPreLayout.setVisibility(View.GONE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                // The cast assumes the toolbar sits in a parent whose layout params extend
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                marginParams.setMarginEnd((int) (getDensity() * 10));
            }
            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                marginParams.setMarginEnd((int) (getDensity() * 10));
            }

            break;
            case Configuration.ORIENTATION_LANDSCAPE:
            if (toolbar != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                marginParams.setMarginEnd((int) (getDensity() * 50));
            }
            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                marginParams.setMarginEnd((int) (getDensity() * 50));
            }
            if (skipPreLayout != null) {
                skipPreLayout.setVisibility(View.VISIBLE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.VISIBLE);
            }

            break;
        }
    }

    /**
     * Pixels per dp, used to turn the dp margins above into pixels.
     */
    private float getDensity()
    {
        return getResources().getDisplayMetrics().density;
    }

    private void clearState() { }

    /**
     * Requests the orientation, then lets updateRotationIcon both redraw the icon and store the
     * value in AppSettings.
     */
    private void setOrientation(int orientation)
    {
        setRequestedOrientation(orientation);
        updateRotationIcon(orientation);
    }

    /**
     * getShuffleModeEnabled() is checked before the repeat mode, so when it is true the SHUFFLE icon shows whatever
     * getRepeatMode() returns.
     */
    private void updateRepeatIcon()
    {
        if (playback.getPlayer() == null) return;

        if (playback.getPlayer().getShuffleModeEnabled())
        {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        }
        else if (playback.getPlayer().getRepeatMode() == Player.REPEAT_MODE_OFF)
        {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
        }
        else if (playback.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE)
        {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
        }
        else
        {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
        }
    }

    /**
     * Takes an ActivityInfo.SCREEN_ORIENTATION_* value. Values without a case keep the old icon
     * but are still saved to AppSettings, even when rotationButton has not been found yet.
     */
    private void updateRotationIcon(int orientation)
    {
        if (rotationButton != null) {
            
            switch (orientation)
            {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.SCREEN_ROTATION);
                    break;

            }
        }

        AppSettings.getInstance(this).setOrientation(orientation);
    }

    /**
     * The window override takes 0 to 1, so the 0 to 100 slider value is divided by 100. Anything
     * at or below 5 is raised to 5, giving 0.05, so the screen cannot go fully dark. For example,
     * 40 gives 0.4 and 2 gives 0.05.
     */
    private void setBrightness(int brightness)
    {
        if (brightness <= 5)
        {
            // Affects only this window's brightness; the system brightness setting is left
            // unchanged.
            brightness = 5;
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness / 100F;
        getWindow().setAttributes(lp);
    }

    /**
     * The system setting runs from 0 to 255 and is scaled to the seek bar's 0 to 100, e.g. 128
     * gives 50. Falls back to 70 when the setting is missing.
     */
    private int getSystemBrightness()
    {
        try {
            int systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return systemBrightness * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 70;
        }
    }

    private void markInteraction()
    {
        this.lastInteractionTime = System.currentTimeMillis();
    }

    /**
     * In locked mode only the unlock button is hidden, so a locked screen never shows the player
     * controls or sliders.
     */
    private void hideControls()
    {
        if (!locked) {
            if (playerControlView != null)
            {
                playerControlView.hide();
            }

            if (volumeRegion != null)
            {
                volumeRegion.setVisibility(View.GONE);
            }

            if (brightnessRegion != null)
            {
                brightnessRegion.setVisibility(View.GONE);
            }
        } else {
            if (unlockButton != null)
            {
                unlockButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restarts the idle timer first, so the updater waits another 3 s before hiding what is shown
     * here.
     */
    private void showControls()
    {
        markInteraction();
        
        if (!locked) {
            if (playerControlView != null)
            {
                playerControlView.show();
                // These two regions are shown inside the playerControlView check without their own
                // null checks.
                volumeRegion.setVisibility(View.VISIBLE);
                brightnessRegion.setVisibility(View.VISIBLE);
            }
        } else {
            if (unlockButton != null)
            {
                unlockButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The first block wires the overlay controls and the progress updater; the second builds the
     * playlist. When getPlayer() is null the method returns right after finding repeatButton, so
     * every later control, the playlist and the orientation layout are left unset. The null checks
     * on those fields elsewhere cover that case.
     */
    private void initControls() {
   
        {
            repeatButton = (MaterialIconView)findViewById(R.id.btn_repeatMode);
            if (playback.getPlayer() == null) return;

            updateRepeatIcon();
            // Click cycle: shuffle on goes to REPEAT_MODE_ALL, then ONE, then OFF, then shuffle on with
            // the SHUFFLE icon, and back. The icons match the rules in updateRepeatIcon.
            repeatButton.setOnClickListener((view) -> {
                if (playback.getPlayer().getShuffleModeEnabled())
                {
                    playback.getPlayer().setShuffleModeEnabled(false);
                    playback.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
                    repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
                }
                else if (playback.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ALL)
                {
                    playback.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                    repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
                }
                else if (playback.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE)
                {
                    playback.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
                    repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
                }
                else
                {
                    playback.getPlayer().setShuffleModeEnabled(true);
                    repeatButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
                }
            });

            // The button is green while background audio is enabled in AppSettings and white
            // otherwise.
            audioOnlyButton = (MaterialIconView)findViewById(R.id.btn_bgAudio);
            {
                audioOnlyButton.setColor(AppSettings.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
            }
            audioOnlyButton.setOnClickListener((view) -> {
                // The player is switched according to the stored setting before that setting is
                // flipped, so the setting and the player stay matched.
                if (AppSettings.getInstance(this).isBackgroundAudioEnabled())
                {
                    playback.disableBackgroundAudio();
                }
                else
                {
                    playback.enableBackgroundAudio();
                }
                AppSettings.getInstance(this).setBackgroundAudioEnabled(!AppSettings.getInstance(this).isBackgroundAudioEnabled());
                audioOnlyButton.setColor(AppSettings.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
            });

            rotationButton = (MaterialIconView)findViewById(R.id.btn_btnRotation);
            // Click cycle: portrait or sensor portrait goes to sensor landscape, then full sensor,
            // then sensor portrait. Any other requested value, such as unspecified, is left as it
            // is, but the icon is still refreshed and saved.
            rotationButton.setOnClickListener((view) -> {
                final int orientation = getRequestedOrientation();
                switch (orientation)
                {
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;

                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;

                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

                updateRotationIcon(getRequestedOrientation());
            });
            // Restores the orientation saved by updateRotationIcon in an earlier session.
            setOrientation(AppSettings.getInstance(this).getOrientation());

            brightnessSeekBar = (SeekBar)findViewById(R.id.seekBar_brightness);
            {
                // A 0 to 100 range matches the scale of getSystemBrightness and the division by
                // 100 in setBrightness.
                brightnessSeekBar.setMax(100);
                brightnessSeekBar.setProgress(getSystemBrightness());
                brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser) {
                        // Only user drags change the window; the setProgress call above runs with
                        // fromUser false and leaves the window brightness untouched.
                        if (fromUser) {
                            markInteraction();
                            setBrightness(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { /* Intentionally blank */ }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { /* Intentionally blank */ }
                });
            }

            volumeSeekBar = (SeekBar)findViewById(R.id.seekBar_volume); 
            {
                if (getMaxVolume() >= -1)
                {
                    // The slider works in raw stream steps, from 0 to the music stream's maximum.
                    volumeSeekBar.setMax(getMaxVolume());
                    volumeSeekBar.setProgress(getCurrentVolume());
                }
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                boolean fromUser) {
                        if (fromUser) {
                            // Dragging sets the music stream volume directly to the slider value
                            // in steps.
                            setVolume(progress);
                            markInteraction();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
            }

            brightnessButton = (MaterialIconView) findViewById(R.id.btnBrightness);
            // The brightness and volume buttons each show their own slider region and hide the
            // other, so at most one slider is visible.
            brightnessButton.setOnClickListener((view) -> {
                if (brightnessRegion != null)
                {
                    brightnessRegion.setVisibility(View.VISIBLE);
                } 
                if (volumeRegion != null)
                {
                    volumeRegion.setVisibility(View.GONE);
                }
                markInteraction();
            });

            volumeButton = (MaterialIconView) findViewById(R.id.btnVolumes);
            volumeButton.setOnClickListener((view) -> {
                if (volumeRegion != null)
                {
                    volumeRegion.setVisibility(View.VISIBLE);
                } 
                if (brightnessRegion != null)
                {
                    brightnessRegion.setVisibility(View.GONE);
                }
                markInteraction();
            });
            
            this.titleLayout = (RelativeLayout)findViewById(R.id.layout_title_top);
            popupButton = (MaterialIconView)findViewById(R.id.btn_popup);
            popupButton.setOnClickListener((view) -> {
                // exit true lets this tap open the overlay settings screen if the permission is
                // missing.
                requestOverlayPermission(this, true);
            });

            expandControlButton = (MaterialIconView)findViewById(R.id.btn_btnExpandControl);
            expandControlButton.setOnClickListener((view) -> {
                markInteraction();
                if (controlPanel  != null) {
                    controlPanel.toggle();
                }
                
            });
            
            gestureLayout = (GestureFrameLayout)findViewById(R.id.frame_item_layout);
            controlPanel = (ExpandableLayout) findViewById(R.id.expandable_layout);
            controlPanel.setOnExpansionUpdateListener((expansionFraction, state) -> {
                // Rotates the arrow from 0° when collapsed to 180° when expanded; for example, a
                // fraction of 0.5 gives 90°.
                expandControlButton.setRotation(expansionFraction * 180f);
            });

            volumeRegion = (RelativeLayout) findViewById(R.id.region_volume);
            brightnessRegion = (RelativeLayout) findViewById(R.id.region_brightness);
            unlockButton = (MaterialIconView)findViewById(R.id.btnEnableAllControl);
            // Unlocking restores the overlay and frees the orientation to full sensor, replacing
            // the orientation pinned by the lock button.
            unlockButton.setOnClickListener((view) -> {
                unlockButton.setVisibility(View.GONE);
                locked = false;
                showControls();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                updateRotationIcon(getRequestedOrientation());
            });

            skipPreLayout = (RelativeLayout) findViewById(R.id.layout_skip_pre_10s);
            skipNextLayout = (RelativeLayout) findViewById(R.id.layout_skip_next_10s);

            previewContainer = (FrameLayout) findViewById(R.id.previewFrameLayout);
            previewImage = (ImageView) findViewById(R.id.preImageView);
            previewTimeBar = (PreviewTimeBar) findViewById(R.id.previewTimebar);

            previewTimeBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                    markInteraction();
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    // Uses the player's seekTo, the same call the skip buttons use with their
                    // computed positions. The updater follows playback again afterwards.
                    playback.getPlayer().seekTo(position);
                    previewTimeBar.setPosition(position);
                    playback.seeking = false;
                    markInteraction();
                }

                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    // While seeking is true the updater stops writing the playback position into
                    // the time bar, so it does not fight the user's drag.
                    playback.seeking = true;
                    markInteraction();
                }
            });

            // Glide's frame option takes microseconds, so the millisecond preview position is
            // multiplied by 1000. For example, 5000 ms becomes 5,000,000 µs. Integer.MIN_VALUE is
            // Glide's value for requesting the original size.
            previewTimeBar.setPreviewLoader((currentPosition, max) -> {
                if (previewImage != null) {
                    previewOptions = new RequestOptions().frame((currentPosition * 1000));
                }
                Glide.with(this).load(playback.currentVideo.getPath())
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .apply(previewOptions)
                .into(previewImage);
            });
            previewTimeBar.addOnPreviewChangeListener(this);

            bottomLayout = (RelativeLayout) findViewById(R.id.layout_btn_bot);
            playPauseButton = (FloatingActionButton)findViewById(R.id.btnPlayPause);
            playPauseButton.setImageDrawable(playPauseIcon);
            // The starting icon follows the player's current play-when-ready state.
            if (playback.getPlayer().getPlayWhenReady())
            {
                playPauseIcon.showPlaying(true);
            }
            else
            {
                playPauseIcon.showPaused(true);
            }

            playPauseButton.setOnClickListener((view) -> {
                markInteraction();
                if (playback.getPlayer() == null) {
                    return;
                }
                // wasPlaying is set to the state expected after the toggle, so the next updater
                // pass finds it already in sync with getPlayWhenReady() and does not animate the
                // icon a second time.
                wasPlaying = !playback.getPlayer().getPlayWhenReady();
                playback.togglePlayback();
                if (wasPlaying)
                {
                    playPauseIcon.showPlaying(true);
                }
                else
                {
                    playPauseIcon.showPaused(true);
                }
            });

            resizeButton = (MaterialIconView)findViewById(R.id.btnResize);
            resizeButton.setOnClickListener((view) -> {
                markInteraction();
                // Steps through the AspectRatioFrameLayout constants FIT (0), FIXED_WIDTH (1),
                // FIXED_HEIGHT (2), FILL (3) and ZOOM (4); after ZOOM it wraps back to FIT.
                resizeMode++;
                if (resizeMode > AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
                playerView.setResizeMode(resizeMode);
            });

            skipPreButton = (MaterialIconView)findViewById(R.id.btn_skip_pre_10s);
            skipPreButton.setOnClickListener((view) -> {
                long currentPosition = playback.getPlayer().getCurrentPosition();
                // Seeks back 10000 ms and clamps at 0; for example, a position of 4000 ms seeks to
                // 0.
                long newPosition = currentPosition - 10000;
                if (newPosition < 0)
                {
                    newPosition = 0;
                }

                playback.getPlayer().seekTo(newPosition);
            });

            skipNext10Button = (MaterialIconView)findViewById(R.id.btn_skip_next_10s);
            skipNext10Button.setOnClickListener((view) -> {
                long currentPosition = playback.getPlayer().getCurrentPosition();
                long newPosition = currentPosition + 10000;
                // The forward skip happens only if the target is before the end. At 95 s in a 100
                // s video, 105 s is not below the duration, so nothing happens.
                if (newPosition < playback.getPlayer().getDuration())
                {
                    playback.getPlayer().seekTo(newPosition);
                }
            });

            nextButton = (MaterialIconView)findViewById(R.id.btn_skip_next);
            nextButton.setOnClickListener((view) -> {
                playback.playNext();
            });

            previousButton = (MaterialIconView)findViewById(R.id.btn_skip_pre);
            previousButton.setOnClickListener((view) -> {
                playback.playPrevious();
            });

            lockButton = (MaterialIconView)findViewById(R.id.btnLock);
            lockButton.setOnClickListener((view) -> {
                // Locking does nothing until controlContainer is assigned, which happens after
                // this handler is set up.
                if (controlContainer != null && unlockButton != null)
                {   
                    int orientation;
                    locked = true;
                    
                    if (playerControlView != null)
                    {
                        playerControlView.hide();
                    }
                
                    unlockButton.setVisibility(View.VISIBLE);
                    // The current Configuration orientation is turned into its sensor variant,
                    // which keeps the screen on that side while still allowing a 180° flip.
                    orientation = getOrientation();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    updateRotationIcon(getRequestedOrientation());
                }
                
            });

            controlContainer = (RelativeLayout) findViewById(R.id.layout_all_control_container);
            // Hides idle controls and keeps play state, time bar and playlist position in sync
            this.progressUpdater =
            new Runnable() {
                @Override
                public void run() {
                    // The Runnable reposts itself before the null check, so it keeps running while
                    // no player is present and picks up syncing once there is one.
                    if (System.currentTimeMillis() - PlayVideoActivity.this.lastInteractionTime > 3000 )
                    {
                        hideControls();
                    }
                    controlContainer.postDelayed(this, 500L);
                    if (playback.getPlayer() == null) return;

                    if (playback.getPlayer().getPlayWhenReady() != wasPlaying)
                    {
                        wasPlaying = playback.getPlayer().getPlayWhenReady();
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(PlayVideoActivity.this.playback.currentVideo.getTitle());
                        }
                        if (wasPlaying)
                        {
                            playPauseIcon.showPlaying(false);
                        }
                        else
                        {
                            playPauseIcon.showPaused(false);
                        }
                    }

                    if (previewTimeBar != null)
                    {
                        // Reference comparison: a new VideoItem object that has reached
                        // STATE_READY updates the title and the time-bar duration; otherwise the
                        // bar follows the current position unless a scrub is in progress.
                        if (lastVideo != playback.currentVideo && playback.getPlayer().getPlaybackState() == Player.STATE_READY)
                        {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(PlayVideoActivity.this.playback.currentVideo.getTitle());
                            }
                            lastVideo = playback.currentVideo;
                            previewTimeBar.setDuration(playback.getPlayer().getDuration());
                        }
                        else if (!playback.seeking)
                        {
                            previewTimeBar.setPosition(playback.getPlayer().getCurrentPosition());
                        }
                    }
                    if (lastPlaylistIndex != playback.getCurrentIndex()) {
                        lastPlaylistIndex = playback.getCurrentIndex();
                        // Scrolls only for an index inside the playlist, so -1 or a stale index
                        // beyond the list size is skipped.
                        if (lastPlaylistIndex >= 0 && lastPlaylistIndex < playback.playlist.size())
                        {
                            playlistView.scrollToPosition(lastPlaylistIndex);
                        }
                        
                    }
                }
            };
            controlContainer.postDelayed(this.progressUpdater, 500L);
            // Tapping empty overlay space brings the controls back and restarts the idle timer.
            controlContainer.setOnClickListener((view) -> {
                showControls();
            });
        }

        {
            playlistView = (RecyclerView)findViewById(R.id.recyclerView_playlist);
            playlistView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
            playlistAdapter = new PlayingListAdapter(this);
            playlistView.setAdapter(playlistAdapter);
            // The adapter gets the playlist list from the AppState instance.
            playlistAdapter.setItems(playback.playlist);

            // Scrolls to the current entry at start-up, the same way the updater does later, and
            // records the index so the updater does not scroll again for it.
            if (lastPlaylistIndex != playback.getCurrentIndex())
            {
                lastPlaylistIndex = playback.getCurrentIndex();
                if (lastPlaylistIndex >= 0 && lastPlaylistIndex < playback.playlist.size())
                {
                    playlistView.scrollToPosition(lastPlaylistIndex);
                }
            }

            playlistPanel = (ExpandableLayout) findViewById(R.id.expandable_recyclerView_layout);

            closeListButton = (MaterialIconView)findViewById(R.id.btn_CloseList);
            closeListButton.setOnClickListener((v) -> {
                if (playlistPanel != null) {
                    playlistPanel.toggle();
                }
            });
        }
        // Applies the skip-button visibility and margins for the orientation in effect at
        // start-up.
        applyOrientationLayout(getOrientation());
    }

    /**
     * Returns the music stream level in steps, or 0 when no AudioManager is available.
     */
    private int getCurrentVolume()
    {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
        {
            return am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        return 0;
    }

    /**
     * Returns -1 if the AudioManager call throws, and never less than 1 otherwise. For example,
     * with no AudioManager volume stays 0 and 1 is returned, so the slider's maximum is never 0.
     */
    private int getMaxVolume()
    {
        int volume = 0;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try
        {
            if (am != null)
            {
                volume =  am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return -1;
        }

        if (volume < 1) return 1;

        return volume;
    }

    /**
     * progress is a music stream level in steps. The step adjustment in the direction of progress
     * runs first, then the exact level is set. For example, going from 5 to 7 raises by one step
     * and then sets 7. Flag 0 means no system volume UI is shown, and failures from either call
     * are ignored.
     */
    public void setVolume(int progress) {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentLevel = getCurrentVolume();

        if (am != null)
        {
            final int flag = progress >= currentLevel ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            try
            {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, flag, 0);
            }
            catch (Throwable e)
            {
            }
        }

        if (am != null)
        {
            try
            {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            catch (Throwable e)
            {
            }
        }
    }

    /**
     * Binds the shared player to both the control view and the PlayerView. The control view's
     * visibility listener keeps the toolbar, sliders and system bars in step with it.
     */
    private void initPlayer() {
        playerControlView = (PlayerControlView) findViewById(R.id.player_control_view);
        playerControlView.addVisibilityListener((visibility) ->
        {
            // Hiding the controls also hides the toolbar and sliders and hides the system bars.
            if (visibility == View.GONE)
            {
                toolbar.setVisibility(View.GONE);
                enterImmersiveMode();

                if (volumeRegion != null)
                {
                    volumeRegion.setVisibility(View.GONE);
                }

                if (brightnessRegion != null)
                {
                    brightnessRegion.setVisibility(View.GONE);
                }
            }

            if (visibility == View.VISIBLE)
            {
                // Showing the controls brings back the toolbar and restarts the idle timer. The
                // bars can then show while the layout stays behind them.
                toolbar.setVisibility(View.VISIBLE);
                markInteraction();
                enterLayoutFullscreen();
            }
        });
        playerControlView.setOnClickListener((v) -> {
            playerControlView.hide();
        });
        // The control view is given the player even when it is null, before the null check below
        // that guards only the PlayerView.
        playerControlView.setPlayer(playback.getPlayer());

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();

        // Without a player the PlayerView keeps its previous state, and resizeMode is applied
        // later only through resizeButton.
        if (playback.getPlayer() == null) return;

        playerView.setPlayer(playback.getPlayer());
        playerView.setResizeMode(resizeMode);
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    // 沉浸模式
    private void enterImmersiveMode() {
        // The LAYOUT_* flags keep the content laid out behind the bars, so it does not jump when
        // the bars are shown again.
        getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void enterLayoutFullscreen() {
        // Clears the hide flags while keeping the content behind the bars, so the bars appear over
        // the video without resizing it.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Fills a Point with the default display's width and height in pixels.
     */
    private Point getScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * Builds a new dialog on each call. The content is inflated without a parent and filled from
     * the VideoItem; the format text comes from the file path through AppUtils.getFileFormat.
     */
    private void showVideoInfo(final VideoItem v) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity.this);

        final View alertContent = getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView)alertContent.findViewById(R.id.txtVideoTitle)).setText(v.getTitle());
        ((TextView)alertContent.findViewById(R.id.txtLocation_value)).setText(v.getPath());
        ((TextView)alertContent.findViewById(R.id.txtFormat_value)).setText(AppUtils.getFileFormat(v.getPath()));
        ((TextView)alertContent.findViewById(R.id.txtDuration_value)).setText(v.getDuration());
        ((TextView)alertContent.findViewById(R.id.txtDateAdded_value)).setText(v.getDateAdded());
        ((TextView)alertContent.findViewById(R.id.txtFileSize_value)).setText(v.getFileSize());
        ((TextView)alertContent.findViewById(R.id.txResolution_value)).setText(v.getResolution());
        builder.setView(alertContent);
        dialog = builder.create();
        dialog.show();
    }
}
