/*
 * Runs the app's main screen. On creation it wires the settings button and turns the grid-view
 * setting on. It shows a FolderListFragment and paints the background from the stored theme index.
 * When started with a view intent, it builds a one-video playlist in the shared app object and
 * either plays it through the service or leaves a pending-play flag. On each resume it re-lays out
 * the static recycler views of MainListFragment and FolderListFragment for grid or list mode. It
 * also retries a pending fragment reset and shows a rate dialog on roughly one launch in three.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.norvano.videoplayer.mxplayer.fragment.MainListFragment;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class FirstActivity extends BaseServiceActivity {

    ImageView viewModeIcon;
    LinearLayout mainBackground;
    LinearLayout settingsLayout;

    /**
     * Starts SearchActivity from any activity with the no-animation flag, so the screen switch has
     * no transition.
     */
    public static void launchSearch(Activity activity) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(i);
    }
    @Override
    protected void onPermissionsGranted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        settingsLayout=findViewById(R.id.ln_setting);
        mainBackground=findViewById(R.id.ln_main_background);
        viewModeIcon=findViewById(R.id.iv_view_mode);

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, SettingsActivity.class));
            }
        });
        // Grid view is written as true on every creation. The first onResume after creation
        // therefore takes the grid branch unless another screen changes the setting in between.
        AppSettings.getInstance(this).setGridView(true);

        // The folder list goes into the fm_all_video container. replace drops any fragment already
        // in that container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fm_all_video, new FolderListFragment());
        fragmentTransaction.commit();

        // Any index outside 0..9 falls back to 0. The order here must match getBgThemes in
        // SettingsActivity.
        int sel = AppSettings.getInstance(this).getThemeId();
        if (sel< 0 || sel > 9) sel = 0;
        if (sel == 0) {
            mainBackground.setBackgroundResource(R.drawable.gradient_one);
        } else if (sel == 1) {
            mainBackground.setBackgroundResource(R.drawable.gradient_two);
        } else if (sel == 2) {
            mainBackground.setBackgroundResource(R.drawable.gradient_three);
        } else if (sel == 3) {
            mainBackground.setBackgroundResource(R.drawable.gradien_four);
        } else if (sel == 4) {
            mainBackground.setBackgroundResource(R.drawable.gradient_five);
        } else if (sel == 5) {
            mainBackground.setBackgroundResource(R.drawable.gradient_six);
        } else if (sel == 6) {
            mainBackground.setBackgroundResource(R.drawable.gradient_seven);
        } else if (sel == 7) {
            mainBackground.setBackgroundResource(R.drawable.gradient_eight);
        } else if (sel == 8) {
            mainBackground.setBackgroundResource(R.drawable.gradient_nine);
        } else if (sel == 9) {
            mainBackground.setBackgroundResource(R.drawable.gradient_ten);
        }

        // An ACTION_VIEW intent means another app asked to open a media Uri. getData() must be
        // non-null here because toString is called on it directly.
        String action = getIntent().getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            String mediaUrl = getIntent().getData().toString();
            // The opened Uri becomes the path of a new video item. Its title is the file name
            // taken from that Uri, and it is the only entry of a fresh playlist.
            app.currentVideo = new VideoItem();
            app.currentVideo.setPath(mediaUrl);
            app.currentVideo.setTitle(AppUtils.getFileName(mediaUrl));

            app.playlist = new ArrayList<>();
            app.playlist.add(app.currentVideo);

            // With no bound service yet, only pendingPlay is set and this screen stays open. With
            // a service, index 0 (the single item) plays, the overlay permission check runs, and
            // finish() closes this screen right away.
            if (app.videoService == null) {
                app.pendingPlay = true;
            } else {
                app.videoService.playVideo(0,false);
                ensureOverlayPermission(FirstActivity.this, true);
                finish();
            }
        }

        // nextInt(3) yields 0 to 2, so the value is 1, 2 or 3 with equal chance. Only 2 opens the
        // dialog, which is about one creation in three.
        int randomForRateDialog = new Random().nextInt(3) + 1;
        if (randomForRateDialog == 2) {
            showRateDialog();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.secound, menu);
        return true;
    }
    /**
     * super is not called, so nothing is written to outState for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_search) {
            // Search opens only when no runtime check is needed or read storage access is granted.
            // Otherwise the tap does nothing.
            if (!AppUtils.needsPermissionCheck() || AppUtils.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                launchSearch(this);
            }
        }

        if (id == R.id.action_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        // false is returned for every item, handled or not.
        return false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so repeated preparation does not stack duplicate
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.secound, menu);
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();

        // All four static fields must be non-null, or the layout is left unchanged. In grid mode
        // the video list gets 2 columns and the folder list 3, and the icon shows the grid
        // drawable.
        if (AppSettings.getInstance(this).isGridView()) {
            if (MainListFragment.recyclerView != null && FolderListFragment.recyclerView != null
                    && MainListFragment.adapter != null && FolderListFragment.adapter != null) {
                MainListFragment.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
                // The adapter is set again after the new layout manager so the items are laid out
                // afresh in the new arrangement.
                MainListFragment.recyclerView.setAdapter(MainListFragment.adapter);

                FolderListFragment.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
                FolderListFragment.recyclerView.setAdapter(FolderListFragment.adapter);

                viewModeIcon.setBackgroundResource(R.drawable.grid);
            }
        } else if (MainListFragment.recyclerView != null && FolderListFragment.recyclerView != null
                && MainListFragment.adapter != null && FolderListFragment.adapter != null) {
            MainListFragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
            MainListFragment.recyclerView.setAdapter(MainListFragment.adapter);

            FolderListFragment.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
            FolderListFragment.recyclerView.setAdapter(FolderListFragment.adapter);

            // The image is cleared before setting the list background.
            viewModeIcon.setImageResource(0);
            viewModeIcon.setBackgroundResource(R.drawable.list);
        }
        if (app.resumePending) {
        // resumePending stays set until listFragment exists, so the reset is retried on a
        // later resume.
        if (listFragment == null) return;
            app.resumePending = false;
           resetAllVideoFragment();
        }
    }

    /**
     * Builds the dialog first and keeps it final, so both button listeners can dismiss it. The
     * custom rate layout is set as its view just before showing.
     */
    public void showRateDialog() {
        final AlertDialog dialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialog = dialogBuilder.create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_dialog_rate_us, null);
        Button btnRate = (Button) layout.findViewById(R.id.btn_rate_us);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This first targets the store app by package. If starting that fails, for
                    // example when the store app is absent, the catch opens the same store link
                    // with any handler. The dialog is dismissed in both cases.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setPackage("com.android.vending");
                    startActivity(myAppLinkToMarket);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(layout);
        dialog.show();

    }
    /**
     * Only replaces the listFragment field with a new FolderListFragment. No transaction attaches
     * it here.
     */
    public void resetAllVideoFragment() {
        listFragment = new FolderListFragment();
    }
}
