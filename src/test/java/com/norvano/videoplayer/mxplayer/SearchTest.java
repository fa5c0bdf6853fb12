/*
 * Checks the search screen opened from the main screen's search menu item. Three MP4 files are
 * placed on storage in two folders, and the results list is read after each text typed into the
 * search field. The expectations show that titles match without regard to case, that each row
 * shows the title with a minutes:seconds duration (1000 given to mp4 shows as 00:01, 3000 as
 * 00:03), that unknown text gives no rows and that empty text lists all three videos.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    @Test
    public void listsTheLoadedVideosWhoseTitlesHoldTheText() throws Exception {
        mp4(storage("Pets/Cat walk.mp4"), 1000);
        mp4(storage("Pets/cats.mp4"), 2000);
        mp4(storage("Dogs/dog.mp4"), 3000);
        FirstActivity first = startApp();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = follow(nextStarted(first));
        EditText field = search.findViewById(R.id.search_field);
        RecyclerView results = search.findViewById(R.id.recyclerView);

        field.setText("cat");
        // The two matches are sorted before comparing, so the test does not rely on the order the
        // screen lists them in; "Cat walk" matches despite its capital C.
        assertEquals(Arrays.asList("Cat walk | 00:01", "cats | 00:02"), sorted(rows(results)));
        field.setText("DOG");
        assertEquals(Arrays.asList("dog | 00:03"), rows(results));
        field.setText("zebra");
        assertEquals(Collections.emptyList(), rows(results));
        field.setText("");
        assertEquals(3, rows(results).size());
    }
}
