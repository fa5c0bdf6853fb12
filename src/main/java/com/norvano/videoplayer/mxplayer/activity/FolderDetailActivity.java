/*
 * Shows the videos of app.currentFolder in a VideoListFragment kept in the shared listFragment
 * field. Menu actions and selection callbacks all go through that field. The menu switches between
 * grid and list, which is stored in AppSettings and applied by re-creating the fragment after a
 * delay, and offers sorting. While app.selectionMode is set, it offers share and delete instead.
 * Back and up first leave selection mode and close the screen only on a second press. The header
 * background follows the same theme index as the main screen.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.fragment.VideoListFragment;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;

import java.util.ArrayList;

public class FolderDetailActivity extends BaseServiceActivity {
    LinearLayout detailsLayout;
    LinearLayout backButton;
    TextView folderNameView;
    /**
     * Clears the shared selection flag and restores the folder name as title. app.currentFolder
     * must be non-null here, since getName is called without a check.
     */
    private void exitSelectionMode() {
        app.selectionMode = false;
        setActionBarTitle(app.currentFolder.getName());
    }
    @Override
    public void onVideoListUpdated(ArrayList<VideoItem> videoList) {
        if (listFragment== null) {
            return;
        }
        listFragment.setVideos(videoList);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!app.selectionMode) {
            finish();
        } else {
            exitSelectionMode();
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        if (!app.selectionMode) {
            super.onBackPressed();
        } else {
            // The menu is invalidated so the delete menu gives way to the normal menu once the
            // mode is cleared.
            invalidateOptionsMenu();
            exitSelectionMode();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the transaction and kept in listFragment so that menu actions and
        // selection callbacks reach the same fragment.
        listFragment = new VideoListFragment();
        setContentView(R.layout.activity_folder_detail);
        detailsLayout = findViewById(R.id.ln_folder_details);
        folderNameView = findViewById(R.id.tv_folder_name);
        backButton = findViewById(R.id.details_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Indexes outside 0 to 9 fall back to 0. The order matches FirstActivity and getBgThemes
        // in SettingsActivity, so index 3 is gradien_four in all three.
        int sel = AppSettings.getInstance(this).getThemeId();
        if (sel< 0 || sel > 9) sel = 0;
        if (sel == 0) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_one);
        } else if (sel == 1) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_two);
        } else if (sel == 2) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_three);
        } else if (sel == 3) {
            detailsLayout.setBackgroundResource(R.drawable.gradien_four);
        } else if (sel == 4) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_five);
        } else if (sel == 5) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_six);
        } else if (sel == 6) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_seven);
        } else if (sel == 7) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_eight);
        } else if (sel == 8) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_nine);
        } else if (sel == 9) {
            detailsLayout.setBackgroundResource(R.drawable.gradient_ten);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, listFragment);
        fragmentTransaction.commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The label is set only when both the folder and its name are present. Otherwise the
        // layout's own text stays.
        if (app.currentFolder!=null && app.currentFolder.getName()!=null) {
            folderNameView.setText(app.currentFolder.getName());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Chooses the menu from the current mode: delete_option in selection mode, otherwise first
        // for grid and first1 for list.
        if (!app.selectionMode) {
            boolean isGridView = AppSettings.getInstance(this).isGridView();
            menu.clear();

            if (isGridView) {
                getMenuInflater().inflate(R.menu.first, menu);
            } else {
                getMenuInflater().inflate(R.menu.first1, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.delete_option, menu);
        }
        invalidateOptionsMenu();
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // A Handler made with no looper binds to the calling thread, here the main thread, so the
        // delayed transaction runs on it.
        Handler handler = new Handler();
        if (id == R.id.action_view_list) {
            AppSettings.getInstance(this).setGridView(false);
            // The setting and listFragment change at once, but the replace is committed 500 ms
            // later. During that gap, sort or selection calls reach a fragment not yet attached.
            listFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, listFragment);
                fragmentTransaction.commit();
            }, 500);
        }
        if (id == R.id.action_view_grid) {
            AppSettings.getInstance(this).setGridView(true);
            listFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, listFragment);
                fragmentTransaction.commit();
            }, 500);
        }
        // The share, delete and sort items act on whatever fragment listFragment holds at that
        // moment. Every path returns false.
        if (id == R.id.select_share) {
            listFragment.shareSelected();
        } else if (id == R.id.select_delete) {
            listFragment.deleteSelected();
        }

       else if (id == R.id.menu_sort_by_az) {
            listFragment.sortByName();

        } else if (id == R.id.menu_sort_by_za) {
            listFragment.sortReversed();

        }
        else if (id == R.id.menu_sort_by_size) {
            listFragment.sortByDuration();

        }
        return false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears first so each preparation inflates exactly one menu, using the same choice as
        // onCreateOptionsMenu.
        menu.clear();
        if (!app.selectionMode) {
            boolean isGridView = AppSettings.getInstance(this).isGridView();
            menu.clear();
            if (isGridView) {
                getMenuInflater().inflate(R.menu.first, menu);
            } else {
                getMenuInflater().inflate(R.menu.first1, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.delete_option, menu);
        }

        invalidateOptionsMenu();
        return true;
    }

    public FolderDetailActivity() {
        // The callback is created but not kept.
        new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle("Options");
                mode.getMenuInflater().inflate(R.menu.delete_option, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSelectionChanged() {
        if (listFragment == null) {
            return;
        }
        // With no video selected, selection mode is ended. Otherwise the title shows the selected
        // count, e.g. 5 gives "5 " followed by the video string.
        int selectedCount = listFragment.getSelectedCount();

        if (selectedCount == 0) {
            exitSelectionMode();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(String.valueOf(selectedCount) + " " + getString(R.string.video));
            }
        }
    }

}
