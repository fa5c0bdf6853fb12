/*
 * Drives the settings screen opened by clicking the main screen's ln_setting view. One test picks
 * the third gradient and checks three things: leaving with back starts the main screen anew on
 * that gradient, a folder's detail screen uses it too, and on return only that row shows its check
 * mark. It then checks that picking the same gradient again and leaving by home only finishes
 * settings. The other test flips the background-audio switch on and off and checks that
 * AppSettings and the service's foreground state follow each click at once.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.Window;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.activity.SettingsActivity;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private SettingsActivity openSettings(FirstActivity first) throws Exception {
        first.findViewById(R.id.ln_setting).performClick();
        return follow(nextStarted(first));
    }

    private static View choiceRow(SettingsActivity settings, int n) {
        RecyclerView gradients = settings.findViewById(R.id.recyclerView);
        // The result of rows is unused; it is called first because
        // findViewHolderForAdapterPosition returns null for a position that has no bound view
        // holder yet.
        rows(gradients);
        return gradients.findViewHolderForAdapterPosition(n).itemView;
    }

    private static int background(View view) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which lets a
        // background be compared with R.drawable constants.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void aChosenGradientRestartsTheMainScreenOnItAndStaysChecked() throws Exception {
        mp4(storage("Clips/a.mp4"), 1000);
        FirstActivity first = startApp();
        SettingsActivity settings = openSettings(first);
        // Position 2 is the third row, which the assertions below expect to be gradient_three.
        choiceRow(settings, 2).performClick();
        settings.onBackPressed();

        // Back after a change starts a new main screen rather than returning to the old one, so
        // the test follows that started intent and drops the earlier FirstActivity.
        first = follow(nextStarted(settings));
        assertEquals(R.drawable.gradient_three, background(first.findViewById(R.id.ln_main_background)));
        FolderDetailActivity folder = openFolder(first, "Clips");
        assertEquals(R.drawable.gradient_three, background(folder.findViewById(R.id.ln_folder_details)));

        settings = openSettings(first);
        // Of the first ten rows only the chosen one, position 2, shows btn_choice; the others keep
        // it INVISIBLE, not GONE.
        for (int n = 0; n < 10; n++) {
            assertEquals(n == 2 ? View.VISIBLE : View.INVISIBLE,
                    choiceRow(settings, n).findViewById(R.id.btn_choice).getVisibility());
        }
        // The gradient picked here is the one already in use, so leaving by home starts nothing
        // and settings just finishes.
        choiceRow(settings, 2).performClick();
        settings.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertNull(nextStarted(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theBackgroundAudioSwitchIsSavedAndAppliedAtOnce() throws Exception {
        FirstActivity first = startApp();
        SettingsActivity settings = openSettings(first);
        Switch audio = settings.findViewById(R.id.backgroundAudioSwitch);
        assertFalse(audio.isChecked());
        audio.performClick();
        assertTrue(AppSettings.getInstance(app).isBackgroundAudioEnabled());
        // Turning audio on must not stop the service's foreground state; turning it off below must
        // stop it.
        assertFalse(shadowOf(service).isForegroundStopped());

        settings = openSettings(first);
        audio = settings.findViewById(R.id.backgroundAudioSwitch);
        assertTrue(audio.isChecked());
        audio.performClick();
        assertFalse(AppSettings.getInstance(app).isBackgroundAudioEnabled());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
