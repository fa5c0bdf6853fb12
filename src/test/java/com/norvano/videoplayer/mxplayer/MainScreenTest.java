package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void listsEachVideoFolderWithItsCountAndOpensATappedOne() throws Exception {
        mp4(storage("Movies/a.mp4"), 1000);
        mp4(storage("Movies/b.mp4"), 2000);
        mp4(storage("DCIM/Camera/c.mp4"), 3000);
        storage("DCIM/Camera/notes.txt").createNewFile();

        FirstActivity first = startApp();
        RecyclerView list = FolderListFragment.recyclerView;
        assertEquals(Arrays.asList("Camera | 1 Video", "Movies | 2 Video"), sorted(rows(list)));

        String tapped = rows(list).get(1).split(" \\| ")[0];
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = nextStarted(first);
        assertEquals(FolderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tapped, AppState.getInstance().currentFolder.getName());
    }

    @Test
    public void showsAnEmptyListWithNoVideos() throws Exception {
        startApp();
        assertEquals(Collections.emptyList(), rows(FolderListFragment.recyclerView));
    }

    private static java.util.List<String> sorted(java.util.List<String> rows) {
        Collections.sort(rows);
        return rows;
    }
}
