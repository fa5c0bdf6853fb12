/*
 * Checks the main screen: the folder list built from video files on storage, opening a tapped
 * folder, the settings entry, and a rate dialog that appears on only some starts. Each test writes
 * its own files before startApp and reads rows from the list that the folder fragment keeps in a
 * static field.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.activity.SettingsActivity;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void listsEachVideoFolderWithItsCountAndOpensATappedOne() throws Exception {
        mp4(storage("Movies/a.mp4"), 1000);
        mp4(storage("Movies/b.mp4"), 2000);
        mp4(storage("DCIM/Camera/c.mp4"), 3000);
        // A non-video file in a folder that holds a video adds nothing to its count, so Camera
        // shows 1 Video.
        storage("DCIM/Camera/notes.txt").createNewFile();

        FirstActivity first = startApp();
        RecyclerView list = FolderListFragment.recyclerView;
        // Sorted because only the set of folders is pinned. Each row reads "name | count".
        assertEquals(Arrays.asList("Camera | 1 Video", "Movies | 2 Video"), sorted(rows(list)));

        // The folder name is read from the row before the tap, so the check holds whichever folder
        // sits at position 1.
        String tapped = rows(list).get(1).split(" \\| ")[0];
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = nextStarted(first);
        assertEquals(FolderDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tap records the chosen folder in the shared app state as it starts the detail
        // screen.
        assertEquals(tapped, AppState.getInstance().currentFolder.getName());

        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    public void showsAnEmptyListWithNoVideos() throws Exception {
        // No media files were written, so the list has no rows.
        startApp();
        assertEquals(Collections.emptyList(), rows(FolderListFragment.recyclerView));
    }

    @Test
    public void theMenuOpensSettingsAndSometimesTheRateDialogOpensTheStore() throws Exception {
        FirstActivity first = startApp();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        assertEquals(SettingsActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        int shown = 0;
        // The dialog shows at random on start, so 60 fresh starts are counted. The range 6 to 39
        // fails the test if it never or always shows, without pinning the exact odds.
        for (int start = 0; start < 60; start++) {
            // Cleared so getLatestDialog can only return a dialog from this start.
            ShadowDialog.reset();
            first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            Dialog rate = ShadowDialog.getLatestDialog();
            if (rate == null) continue;
            // Only the first dialog shown tries the rate button and the rest are cancelled; either
            // button must dismiss it.
            if (shown++ == 0) {
                rate.findViewById(R.id.btn_rate_us).performClick();
                Intent store = nextStarted(first);
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                // The store page is addressed by the app's package name.
                assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
            } else {
                rate.findViewById(R.id.btn_cancel).performClick();
            }
            assertFalse(rate.isShowing());
        }
        assertTrue("shown " + shown + " times in 60 starts", shown > 5 && shown < 40);
    }
}
