/*
 * Abstract base activity that starts VideoService on creation and binds to it, storing the bound
 * service in the AppState singleton so that playback calls go through it. When the binding
 * connects, it plays the current media if the activity came back from the overlay settings screen,
 * and it handles a pending play request. Before playing, overlay permission is checked. On API 23
 * and later without that permission, the system overlay settings screen opens, and
 * onActivityResult plays the media on return. It also hands permission results to AppUtils and
 * passes orientation changes to a list fragment.
 */
package com.norvano.videoplayer.mxplayer.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.norvano.videoplayer.mxplayer.AppState;
import com.norvano.videoplayer.mxplayer.fragment.AbstractListFragment;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.videoService.VideoService;

import java.util.ArrayList;

public abstract class BaseServiceActivity extends AppCompatActivity {

    /**
     * AppState instance taken when this activity is constructed; pendingPlay and currentPosition
     * are read through it.
     */
    AppState app = AppState.getInstance();
    /**
     * Static, so it is shared by every subclass instance. It is set before the service is started,
     * so it is non-null once any instance has called startVideoService, even if starting threw.
     */
    protected static Intent serviceIntent;
    boolean serviceBound;
    /**
     * Set in onActivityResult and never reset here, so once true, every later connection of this
     * activity plays the current media.
     */
    boolean returnedFromOverlaySettings = false;
    /**
     * Starts as a FolderListFragment; onConfigurationChanged passes it the new orientation.
     */
    AbstractListFragment listFragment = new FolderListFragment();
    /**
     * The same object is given to bindService and unbindService; unbinding needs the exact
     * connection that was bound.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a binder that is a VideoService.LocalBinder; any other
            // binder throws ClassCastException here.
            VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
            AppState.getInstance().videoService = binder.getService();

            if (returnedFromOverlaySettings) {
                playCurrentMedia();
            }
            // pendingPlay is cleared before use, so this block runs once per pending play. It
            // plays from position 0, may open overlay settings, then finishes.
            if (app.pendingPlay) {
                app.pendingPlay = false;
                app.videoService.playVideo(0, false);
                ensureOverlayPermission(BaseServiceActivity.this, true);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Matched against requestCode in onActivityResult to recognise the return from overlay
     * settings.
     */
    int overlayRequestCode = 1;

    /**
     * Below API 23 there is no runtime overlay check, so playback starts at once. With request
     * false and no permission, nothing plays. Example: API 26 without the permission and request
     * true opens the settings screen, and playback waits for onActivityResult.
     */
    @SuppressLint("NewApi")
    public void ensureOverlayPermission(Context context, boolean request) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            playCurrentMedia();
        } else if (Settings.canDrawOverlays(context)) {
            playCurrentMedia();
        } else {

            if (request) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())), overlayRequestCode);
            }
        }
    }
    /**
     * Empty hook that subclasses override to react to a new video list.
     */
    public void onVideoListUpdated(ArrayList<VideoItem> videos) {
    }

    public void onSelectionChanged() {

    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Binding happens only after the service is started without an IllegalStateException. On
     * failure the method returns early, so this call never sets AppState.videoService.
     */
    public void startVideoService() {
        serviceIntent = new Intent(this, VideoService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through serviceConnection.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Hook that permissionListener calls when both storage permissions are held.
     */
    protected void onPermissionsGranted() {
    }

    /**
     * onConfirm finishes the activity. onCancel re-checks: with both permissions it calls
     * onPermissionsGranted; with write missing it asks again, passing itself, so it can keep
     * asking; with only read missing it does nothing.
     */
    protected final com.norvano.videoplayer.mxplayer.request.ActionListener permissionListener =
            new com.norvano.videoplayer.mxplayer.request.ActionListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    if (AppUtils.hasPermission(READ_EXTERNAL_STORAGE) &&
                            AppUtils.hasPermission(WRITE_EXTERNAL_STORAGE)) {
                        onPermissionsGranted();
                    } else if (!AppUtils.hasPermission(WRITE_EXTERNAL_STORAGE)) {
                        AppUtils.requestPermission(BaseServiceActivity.this, WRITE_EXTERNAL_STORAGE, permissionListener);
                    }
                }
            };


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plays whatever resultCode says, because the overlay settings screen returns no grant
        // result; other request codes are ignored here.
        if (overlayRequestCode == requestCode) {
            returnedFromOverlaySettings = true;
            playCurrentMedia();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listFragment != null) {
            listFragment.setViewMode(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSettings.getInstance(this).getThemeId();
        super.onCreate(savedInstanceState);
        // Each creation of the activity starts and binds the service again.
        startVideoService();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped while AppState holds no service, which is the case until some
        // connection has set it.
        if(AppState.getInstance().videoService != null)
        unbindService(serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results are handled entirely by AppUtils.
        AppUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Plays from app.currentPosition with true, unlike the pending-play path, which uses 0 and
     * false; the only guard is serviceIntent being set.
     */
    public void playCurrentMedia() {

        if (serviceIntent != null) {
            AppState.getInstance().videoService.playVideo(app.currentPosition, true);
        }
    }

}
