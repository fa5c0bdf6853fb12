/*
 * Runs the settings screen. It offers two 5-column pickers, one of gradient themes and one of
 * background icons, plus a background-audio switch. The switch calls the app's enable or disable
 * method and then stores the choice. The theme index is recorded when the screen opens. On leaving
 * by back or up, a changed index relaunches FirstActivity in a cleared task, so the main screen is
 * built again and reads the new theme in onCreate.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.R;
import com.norvano.videoplayer.mxplayer.adapter2.ThemeChoiceAdapter;
import com.norvano.videoplayer.mxplayer.adapter2.IconItem;
import com.norvano.videoplayer.mxplayer.adapter2.ThemeOptionAdapter;
import com.norvano.videoplayer.mxplayer.customizeUI.WrapContentGridLayoutManager;
import com.norvano.videoplayer.mxplayer.customizeUI.GradientItem;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;

import java.util.ArrayList;

public class SettingsActivity extends BaseServiceActivity {

    RecyclerView bgRecyclerView, recyclerView;
    Switch backgroundAudioSwitch;
    AppSettings prefs;
    ThemeOptionAdapter bgAdapter;
    ThemeChoiceAdapter gradientAdapter;
    /**
     * Theme index at the moment the screen was created. It is compared on exit to detect a change.
     */
    int savedBgIndex;

    @Override
    public boolean onSupportNavigateUp() {
        // With the index unchanged the screen just finishes. With it changed, say from 2 to 5,
        // FirstActivity restarts first.
        if (prefs.getThemeId()!= savedBgIndex) {
            Intent i = new Intent(this, FirstActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, including the old main
            // screen, before the new FirstActivity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        finish();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Same check as for the up button. When nothing changed, the default back handling runs.
        if (prefs.getThemeId() == savedBgIndex) {
            super.onBackPressed();
        } else {
            Intent i = new Intent(this, FirstActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Ten icons paired with positions 0 to 9.
     */
    private ArrayList<IconItem> getBackgrounds() {
        ArrayList<IconItem> arr = new ArrayList<>();
        arr.add(new IconItem(R.drawable.one, 0));
        arr.add(new IconItem(R.drawable.two, 1));
        arr.add(new IconItem(R.drawable.three, 2));
        arr.add(new IconItem(R.drawable.four, 3));
        arr.add(new IconItem(R.drawable.five, 4));
        arr.add(new IconItem(R.drawable.six, 5));
        arr.add(new IconItem(R.drawable.seven, 6));
        arr.add(new IconItem(R.drawable.eight, 7));
        arr.add(new IconItem(R.drawable.nine, 8));
        arr.add(new IconItem(R.drawable.ten, 9));
        return arr;
    }

    /**
     * Position i must name the same gradient as case i in FirstActivity and FolderDetailActivity,
     * for example 3 maps to gradien_four.
     */
    private ArrayList<GradientItem> getBgThemes() {
        ArrayList<GradientItem> arr = new ArrayList<>();
        arr.add(new GradientItem(R.drawable.gradient_one, 0));
        arr.add(new GradientItem(R.drawable.gradient_two, 1));
        arr.add(new GradientItem(R.drawable.gradient_three, 2));
        arr.add(new GradientItem(R.drawable.gradien_four, 3));
        arr.add(new GradientItem(R.drawable.gradient_five, 4));
        arr.add(new GradientItem(R.drawable.gradient_six, 5));
        arr.add(new GradientItem(R.drawable.gradient_seven, 6));
        arr.add(new GradientItem(R.drawable.gradient_eight, 7));
        arr.add(new GradientItem(R.drawable.gradient_nine, 8));
        arr.add(new GradientItem(R.drawable.gradient_ten, 9));
        return arr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = AppSettings.getInstance(this);
        savedBgIndex = prefs.getThemeId();
        bgRecyclerView = findViewById(R.id.recyclerView_bg);
        backgroundAudioSwitch = findViewById(R.id.backgroundAudioSwitch);
        // The switch starts from the stored value. The listener is attached afterwards, so this
        // initial setChecked does not trigger it.
        backgroundAudioSwitch.setChecked(prefs.isBackgroundAudioEnabled());
        backgroundAudioSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                app.enableBackgroundAudio();
            } else {
                app.disableBackgroundAudio();
            }
            prefs.setBackgroundAudioEnabled(b);
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        recyclerView = findViewById(R.id.recyclerView);
        gradientAdapter = new ThemeChoiceAdapter(this);
        // Each grid has 5 columns, so each list of ten items fills two rows.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 5));
        recyclerView.setAdapter(gradientAdapter);
        gradientAdapter.setThemes(getBgThemes());

        bgAdapter = new ThemeOptionAdapter(this);
        bgRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 5));
        bgRecyclerView.setAdapter(bgAdapter);
        bgAdapter.setOptions(getBackgrounds());
    }
}
