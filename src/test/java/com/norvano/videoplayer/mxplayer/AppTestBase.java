/*
 * Gives each Robolectric test a fresh simulated device, plus helpers to drive the app like a user.
 * setUpDevice resets the app's singletons and FileProvider's cache, serves the media index from
 * MediaIndexProvider, and grants storage and overlay access. It also makes bindService to
 * VideoService return a real service's binder. Tests then write small MP4 files with mp4, move
 * through screens with startApp, openFolder and follow, and read what lists show as text rows.
 */
package com.norvano.videoplayer.mxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.FolderDetailActivity;
import com.norvano.videoplayer.mxplayer.fragment.FolderListFragment;
import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.stub.MediaIndexProvider;
import com.norvano.videoplayer.mxplayer.videoService.VideoService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sets up what the device gives the app: the media index, the storage and overlay grants and the
 * service connection. Video files are MP4 files with one text track, written by mp4().
 */
public abstract class AppTestBase {
    protected Application app;
    /**
     * The lifecycle of the activity follow() started last.
     */
    protected static ActivityController<?> lastController;
    /**
     * The main screen startApp() reached.
     */
    protected FirstActivity mainScreen;
    protected VideoService service;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new app process: no singletons carried over from the last test.
        for (Class<?> c : new Class<?>[]{AppState.class, AppSettings.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the storage roots of the first test's device in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registered under the media authority, so the MediaStore queries the app makes are
        // answered by MediaIndexProvider.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // One service is created per test, and every screen binds to it through the mapping below.
        service = Robolectric.buildService(VideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class),
                service.onBind(null));
    }

    protected static void idle(long ms) {
        // Runs the main-looper tasks due within the given simulated time, so posted and delayed
        // work executes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static File storage(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /**
     * Writes an MP4 file of the given length whose movie header says durationMs and whose track
     * is 640x360.
     */
    public static File mp4(File file, long durationMs) throws IOException {
        // Layout: an ftyp box, then a moov box with one track and its sample table, then an mdat
        // box holding the two-byte sample.
        file.getParentFile().mkdirs();
        byte[] sample = {0, 0};
        byte[] ftyp = box("ftyp", "isom".getBytes(), new byte[4], "isommp41".getBytes());
        byte[] mvhd = full("mvhd", i(0), i(0), i(1000), i((int) durationMs), i(0x10000), s(0x100), new byte[10],
                matrix(), new byte[24], i(2));
        byte[] tkhd = full("tkhd", i(0), i(0), i(1), i(0), i((int) durationMs), new byte[8], s(0), s(0), s(0), s(0),
                matrix(), i(640 << 16), i(360 << 16));
        byte[] mdhd = full("mdhd", i(0), i(0), i(1000), i((int) durationMs), s(0x55c4), s(0));
        byte[] hdlr = full("hdlr", i(0), "text".getBytes(), new byte[12], new byte[]{0});
        byte[] tx3g = box("tx3g", new byte[6], s(1), new byte[30]);
        byte[] stsd = full("stsd", i(1), tx3g);
        byte[] stts = full("stts", i(1), i(1), i((int) durationMs));
        byte[] stsc = full("stsc", i(1), i(1), i(1), i(1));
        byte[] stsz = full("stsz", i(sample.length), i(1));
        byte[] stco = full("stco", i(1), i(0));
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] minf = box("minf", full("nmhd"), box("dinf", full("dref", i(1), full("url ", new byte[0]))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        // The chunk offset is the last field of stco, which ends the moov box.
        int sampleOffset = ftyp.length + moov.length + 8;
        // Written big-endian into those four bytes, overwriting the zero i(0) placeholder that
        // stco was built with.
        moov[moov.length - 4] = (byte) (sampleOffset >> 24);
        moov[moov.length - 3] = (byte) (sampleOffset >> 16);
        moov[moov.length - 2] = (byte) (sampleOffset >> 8);
        moov[moov.length - 1] = (byte) sampleOffset;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(moov);
            out.write(box("mdat", sample));
        }
        return file;
    }

    private static byte[] matrix() {
        return concat(i(0x10000), i(0), i(0), i(0), i(0x10000), i(0), i(0), i(0), i(0x40000000));
    }

    /**
     * A box whose body starts with four zero bytes, followed by the given parts.
     */
    private static byte[] full(String type, byte[]... parts) {
        byte[][] all = new byte[parts.length + 1][];
        all[0] = new byte[4];
        System.arraycopy(parts, 0, all, 1, parts.length);
        return box(type, all);
    }

    /**
     * Prefixes the body with its total length, header included, and the four-character type.
     * box("mdat", {0, 0}) is 10 bytes: i(10), then mdat, then the two zeros.
     */
    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(i(body.length + 8), type.getBytes(), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * Four big-endian bytes: i(258) is 0, 0, 1, 2.
     */
    private static byte[] i(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /**
     * The low 16 bits as two big-endian bytes.
     */
    private static byte[] s(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    /**
     * Starts the activity a started intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        // Builds the component class the intent names through setup, so it runs create, start and
        // resume. lastController keeps it for later lifecycle steps.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        lastController = controller;
        idle(100);
        return controller.get();
    }

    /**
     * Opens the launcher activity and follows the splash screen to the main screen.
     */
    protected FirstActivity startApp() throws Exception {
        Activity splash = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Gives the splash 3000 ms of looper time, so a start it posts within that delay is
        // recorded before nextStarted reads it.
        idle(3000);
        return mainScreen = follow(nextStarted(splash));
    }

    /**
     * Taps the main screen's row of the named folder and opens the folder screen.
     */
    protected FolderDetailActivity openFolder(FirstActivity first, String name) throws Exception {
        RecyclerView list = FolderListFragment.recyclerView;
        List<String> rows = rows(list);
        for (int n = 0; n < rows.size(); n++) {
            // texts joins a row's texts with " | ", so this prefix matches only a row whose first
            // text is exactly the folder name; Clips does not match a row starting with Clips2.
            if (rows.get(n).startsWith(name + " | ")) {
                list.findViewHolderForAdapterPosition(n).itemView.performClick();
                return follow(nextStarted(first));
            }
        }
        // Listing the rows seen shows, on a failed lookup, what the screen held.
        throw new AssertionError("No folder " + name + " in " + rows);
    }

    /**
     * Writes alpha.mp4, beta.mp4 and gamma.mp4 of the given lengths to the folder Clips, starts
     * the app and opens that folder.
     */
    protected FolderDetailActivity openClips(long alphaMs, long betaMs, long gammaMs) throws Exception {
        mp4(storage("Clips/alpha.mp4"), alphaMs);
        mp4(storage("Clips/beta.mp4"), betaMs);
        mp4(storage("Clips/gamma.mp4"), gammaMs);
        return openFolder(startApp(), "Clips");
    }

    protected static List<String> sorted(List<String> rows) {
        // Sorts in place by natural order and returns the same list.
        rows.sort(null);
        return rows;
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next recorded start off the activity's queue, so repeated calls move through
        // them; returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The texts of each row a list shows.
     */
    protected static List<String> rows(RecyclerView list) {
        list.setItemAnimator(null);
        // Measured and laid out at 1080x4000, so the list creates views for every row that fits
        // that height; rows beyond it are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            rows.add(texts(list.getChildAt(n)));
        }
        return rows;
    }

    protected static String texts(View view) {
        // A TextView gives its own text. A group joins its children's non-empty texts with " | ",
        // depth first. Any other view gives an empty string. For example, a row with TextViews
        // alpha and 01:05 gives "alpha | 01:05".
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                String t = texts(group.getChildAt(n));
                if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : " | ").append(t);
            }
        }
        return sb.toString();
    }
}
