package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norvano.videoplayer.mxplayer.kxUtil.AppSettings;
import com.norvano.videoplayer.mxplayer.kxUtil.AppUtils;
import com.norvano.videoplayer.mxplayer.model.VideoItem;
import com.norvano.videoplayer.mxplayer.request.ActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTestBase {

    @Test
    public void aSavedChoiceIsReadBackAfterARestart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppSettings(activity).setThemeId(7);
        AppSettings.getInstance(activity).setGridView(false);
        AppSettings.getInstance(activity).setBackgroundAudioEnabled(true);
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        AppSettings restarted = AppSettings.getInstance(app);
        assertEquals(7, restarted.getThemeId());
        assertEquals(false, restarted.isGridView());
        assertEquals(true, restarted.isBackgroundAudioEnabled());
    }

    @Test
    public void fileNamesAndFormats() {
        assertEquals("clip.mp4", AppUtils.getFileName("file:///sdcard/Movies/clip.mp4"));
        assertEquals("mp4", AppUtils.getFileFormat("/sdcard/Movies/clip.mp4"));
        assertEquals("", AppUtils.getFileFormat("/sdcard/my.videos/clip"));
        assertEquals("1:02:03", new VideoItem("/a.mp4", "a", 3_723_000, null, null, null).getDuration());
    }

    @Test
    public void sharingSendsReadableContentUris() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoItem video = new VideoItem(mp4(storage("Movies/a.mp4"), 1000).getPath(), "a", 1000, null, null, null);
        Intent send = AppUtils.createShareIntent(activity, video);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppUtils.shareVideos(activity, new ArrayList<>());
        assertNull(nextStarted(activity));
    }

    @Test
    public void eachPermissionResultReachesItsRequestsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.getInstance(activity);
        List<String> heard = new ArrayList<>();
        AppUtils.requestPermission(activity, Manifest.permission.CAMERA, new ActionListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        int[] results = {PackageManager.PERMISSION_DENIED};
        AppUtils.onRequestPermissionsResult(code + 1, new String[]{Manifest.permission.CAMERA}, results);
        assertEquals(Arrays.asList(), heard);
        AppUtils.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, results);
        assertEquals(Arrays.asList("cancel"), heard);

        assertEquals(false, AppUtils.hasPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, AppUtils.hasPermission(Manifest.permission.CAMERA));
    }
}
