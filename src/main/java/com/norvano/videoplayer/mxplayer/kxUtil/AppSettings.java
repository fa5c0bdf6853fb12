/*
 * Reads and writes the user's choices as typed values in one private preferences file, and each
 * getter supplies its default when nothing was stored. Setters use apply, which updates the
 * in-memory values at once and writes to disk later.
 */
package com.norvano.videoplayer.mxplayer.kxUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * The user's stored choices, in one SharedPreferences file.
 */
public class AppSettings {
    /**
     * Renaming the file or any key below makes stored choices read back as their defaults.
     */
    private static final String PREFS = "settings";
    private static final String THEME_ID = "theme_id";
    private static final String GRID_VIEW = "grid_view";
    private static final String BACKGROUND_AUDIO = "background_audio";
    private static final String ORIENTATION = "orientation";
    private static final String AUDIO_ONLY = "audio_only";
    private static AppSettings instance;
    private final SharedPreferences prefs;

    /**
     * Also stores the application context for AppUtils, whose permission check reads it. Using the
     * application context avoids keeping a screen alive.
     */
    public AppSettings(Context context) {
        AppUtils.appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * The index of the chosen gradient, 0 to 9.
     */
    public int getThemeId() {
        return prefs.getInt(THEME_ID, 0);
    }

    public void setThemeId(int themeId) {
        prefs.edit().putInt(THEME_ID, themeId).apply();
    }

    public boolean isGridView() {
        return prefs.getBoolean(GRID_VIEW, true);
    }

    public void setGridView(boolean gridView) {
        prefs.edit().putBoolean(GRID_VIEW, gridView).apply();
    }

    public boolean isBackgroundAudioEnabled() {
        // Off by default. VideoService reads this on each start to decide whether to stay in the
        // foreground.
        return prefs.getBoolean(BACKGROUND_AUDIO, false);
    }

    public void setBackgroundAudioEnabled(boolean enabled) {
        prefs.edit().putBoolean(BACKGROUND_AUDIO, enabled).apply();
    }

    /**
     * The player's requested orientation, an ActivityInfo.SCREEN_ORIENTATION_* value.
     */
    public int getOrientation() {
        return prefs.getInt(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public void setOrientation(int orientation) {
        prefs.edit().putInt(ORIENTATION, orientation).apply();
    }

    public void setAudioOnly(boolean audioOnly) {
        prefs.edit().putBoolean(AUDIO_ONLY, audioOnly).apply();
    }
}
