/*
 * Drives the folder detail screen end to end under Robolectric. Setup opens a folder of three
 * clips named alpha, beta and gamma, 5 s, 125 s and 61 s long. Each test then acts on the folder
 * through menu items, touches and dialogs, and checks the rows the list shows and the files left
 * on storage. The helpers menu, row and optionSheet wrap the repeated steps, and menu re-reads the
 * list view after every action so later lookups use the current one. Most tests switch to list
 * mode and sort A to Z first, so row 0 is alpha, row 1 beta and row 2 gamma.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest extends AppTestBase {
    /**
     * The main screen the folder was opened from, kept so a test can open the folder again after
     * this one finishes.
     */
    private FirstActivity first;
    private FolderDetailActivity folder;
    /**
     * Re-assigned by menu after every action, so tests read it through this field rather than
     * holding a copy across menu calls.
     */
    private RecyclerView list;

    @Before
    public void openFolder() throws Exception {
        // The durations are in milliseconds and show as mm:ss, so 125_000 becomes 02:05 and 61_000
        // becomes 01:01. The later assertions tie them to alpha, beta and gamma in that order.
        folder = openClips(5_000, 125_000, 61_000);
        first = mainScreen;
        list = folder.findViewById(R.id.recyclerView);
    }

    private void menu(int id) {
        // Calls the handler directly with a fake item, as a tap on that action-bar entry would.
        folder.onOptionsItemSelected(new RoboMenuItem(id));
        // Gives the work the action starts 600 ms to run before the list is read.
        idle(600);
        list = folder.findViewById(R.id.recyclerView);
    }

    private View row(int n) {
        // The returned titles are ignored. The call is made so the list has bound its rows, since
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        rows(list);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private List<String> titlesInListMode() {
        // List mode rows read "title | duration", while grid rows show only the duration.
        menu(R.id.action_view_list);
        return rows(list);
    }

    @Test
    public void listsTheFolderInGridThenListMode() {
        // Sorted because the test pins the set of rows, not their grid order.
        assertEquals(Arrays.asList("00:05", "01:01", "02:05"), sorted(rows(list)));
        // Switching to landscape and replaying the configuration change makes the screen rebuild
        // its grid with four columns.
        RuntimeEnvironment.setQualifiers("+land");
        lastController.configurationChange();
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Sorted here too; ordering is left to the sort test.
        assertEquals(Arrays.asList("alpha | 00:05", "beta | 02:05", "gamma | 01:01"), sorted(titlesInListMode()));
        menu(R.id.action_view_grid);
        assertTrue(rows(list).contains("00:05"));
    }

    @Test
    public void sortsByNameBothWaysAndByDuration() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        assertEquals(Arrays.asList("alpha | 00:05", "beta | 02:05", "gamma | 01:01"), rows(list));
        menu(R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("gamma | 01:01", "beta | 02:05", "alpha | 00:05"), rows(list));
        // The expected order is longest first (02:05, 01:01, 00:05): beta at 125 s, gamma at 61 s,
        // alpha at 5 s.
        menu(R.id.menu_sort_by_size);
        assertEquals(Arrays.asList("beta | 02:05", "gamma | 01:01", "alpha | 00:05"), rows(list));
    }

    @Test
    public void selectsWithALongPressAndLeavesSelectionOnBack() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        // Pressed and held, then released, as a finger does.
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time and are 1000 ms apart, longer than the platform
        // long-press timeout, so the release ends a long press rather than a tap.
        row(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        row(0).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
        // While in selection mode, the action bar title counts the selected rows.
        assertEquals("1 Video", folder.getSupportActionBar().getTitle().toString());
        // Once selection mode is on, a plain click toggles a row. The second click on row 2
        // removes it again, taking the count from 2 back to 1.
        row(2).performClick();
        assertEquals("2 Video", folder.getSupportActionBar().getTitle().toString());
        row(2).performClick();
        assertEquals("1 Video", folder.getSupportActionBar().getTitle().toString());

        // Back first leaves selection mode, restores the folder name as the title and keeps the
        // screen open.
        folder.onBackPressed();
        assertFalse(AppState.getInstance().selectionMode);
        assertEquals("Clips", folder.getSupportActionBar().getTitle().toString());
        assertFalse(folder.isFinishing());
    }

    @Test
    public void sharesTheSelectedFiles() {
        titlesInListMode();
        // The long press starts the selection with row 0, and the click then adds row 1.
        row(0).performLongClick();
        row(1).performClick();
        menu(R.id.select_share);
        // The share goes out as a chooser, with the real send intent wrapped in EXTRA_INTENT.
        Intent chooser = nextStarted(folder);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // One stream for each selected file.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void deletesTheSelectedFilesAfterAskingAndTheMainScreenFollows() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        // After the A to Z sort, rows 0 and 2 are alpha and gamma.
        row(0).performLongClick();
        row(2).performClick();
        menu(R.id.select_delete);
        // Delete asks first; nothing is removed until the positive button is clicked.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);

        assertFalse(storage("Clips/alpha.mp4").exists());
        assertFalse(storage("Clips/gamma.mp4").exists());
        assertTrue(storage("Clips/beta.mp4").exists());
        assertEquals(Arrays.asList("beta | 02:05"), rows(list));
        // The main screen's folder list, reached through the fragment's static field, drops to one
        // video in the same step.
        assertEquals(Arrays.asList("Clips | 1 Video"), rows(FolderListFragment.recyclerView));

        // A file that can't be deleted (here a folder that holds a file) stays listed.
        File beta = storage("Clips/beta.mp4");
        // beta is replaced by a directory that holds a file. File.delete returns false on a
        // non-empty directory, so the delete below has to fail.
        beta.delete();
        new File(beta, "kept").mkdirs();
        // With one row left, row 0 is beta.
        row(0).performLongClick();
        menu(R.id.select_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The failed delete leaves both the file and its row in place.
        assertTrue(beta.exists());
        assertEquals(Arrays.asList("beta | 02:05"), rows(list));
    }

    private Dialog optionSheet(int n) {
        // The option icon on a row opens a sheet dialog, and the latest dialog shown is that
        // sheet.
        row(n).findViewById(R.id.imageViewOption).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRowSheetDeletesOneFileAfterAsking() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        // Row 1 is beta, so the confirmation names it, without its extension.
        optionSheet(1).findViewById(R.id.option_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete beta ?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(storage("Clips/beta.mp4").exists());
        assertEquals(Arrays.asList("alpha | 00:05", "gamma | 01:01"), rows(list));

        // Each pass deletes whatever is at row 0, first alpha and then gamma, which leaves the
        // list empty.
        for (int n = 0; n < 2; n++) {
            optionSheet(0).findViewById(R.id.option_delete).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
        assertEquals(Arrays.asList(), rows(list));
    }

    @Test
    public void theRowSheetRenamesTheFileKeepingItsExtension() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        optionSheet(0).findViewById(R.id.option_rename).performClick();
        idle(100);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView input = rename.findViewById(R.id.rename_input);
        // The name field is prefilled with the title, without the .mp4 extension.
        assertEquals("alpha", input.getText().toString());

        // A name of only spaces is refused, so the positive button leaves alpha.mp4 in place.
        input.setText("  ");
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(storage("Clips/alpha.mp4").exists());

        optionSheet(0).findViewById(R.id.option_rename).performClick();
        idle(100);
        rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.rename_input)).setText("first");
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(storage("Clips/alpha.mp4").exists());
        assertTrue(storage("Clips/first.mp4").exists());
        // first still sorts before gamma, so it stays at row 0.
        assertEquals("first | 00:05", rows(list).get(0));
    }

    @Test
    public void theRowSheetSharesAndShowsInfo() {
        titlesInListMode();
        menu(R.id.menu_sort_by_az);
        // Row 2 is gamma. Sharing one row sends a single stream rather than a multiple send.
        optionSheet(2).findViewById(R.id.option_share).performClick();
        Intent send = nextStarted(folder).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        optionSheet(2).findViewById(R.id.option_info).performClick();
        // texts gathers every text in the dialog joined by " | ", so each label is followed by its
        // value.
        String info = texts(ShadowDialog.getLatestDialog().findViewById(R.id.txtLocation_value).getRootView());
        assertTrue(info, info.contains("gamma | Location | " + storage("Clips/gamma.mp4").getPath() + " | Format | mp4 | Duration | 01:01"));
        assertTrue(info, info.contains("Resolution | 640x360"));
    }

    @Test
    public void backRowAndUpCloseTheScreen() throws Exception {
        // The back row in the screen's own layout finishes the activity.
        folder.findViewById(R.id.details_back).performClick();
        assertTrue(folder.isFinishing());
        // A new folder screen is opened so the up path is checked on an activity that is not
        // already finishing.
        folder = openFolder(first, "Clips");
        // Sent through onMenuItemSelected with the options-panel feature, the route an action-bar
        // tap takes, rather than straight to onOptionsItemSelected.
        folder.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(folder.isFinishing());
    }
}
