/*
 * Exercises the splash screen that the launch intent opens: its storage permission request, how it
 * treats the user's answer, and when it moves on to FirstActivity online and offline. Robolectric
 * shadows deny the two storage permissions, set whether a rationale is due and remove the active
 * network. The answer helper delivers a result with request code 100 the way the system would.
 * Because the system's permission prompts are recorded as started intents too, opened skips past
 * them to the first intent aimed at a class of the app's own package.
 */
package com.norvano.videoplayer.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.norvano.videoplayer.mxplayer.activity.FirstActivity;
import com.norvano.videoplayer.mxplayer.activity.Splash_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {
    /**
     * The pair the splash is expected to request; answer passes this same array so that each
     * result lines up with its permission.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Splash_activity launch() {
        // Built from the package manager's launch intent, so the splash sees the same intent as a
        // start from the launcher; setup() takes it to the resumed state.
        return Robolectric.buildActivity(Splash_activity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * Whether the system would show a rationale for storage: true after a denial, false again once
     * the user chose not to be asked.
     */
    private void rationaleDue(boolean due) {
        for (String permission : STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, due);
        }
    }

    /**
     * Hands the user's answer to the screen as the system does, which ends the request in flight.
     */
    private static void answer(Splash_activity splash, int result) throws Exception {
        // Activity sets this field when requestPermissions starts a request and clears it when the
        // system delivers the result. Calling onRequestPermissionsResult directly skips that step,
        // so the field is cleared by reflection; otherwise the splash's next request would be
        // refused as one already in flight.
        Field inFlight = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
        inFlight.setAccessible(true);
        inFlight.setBoolean(splash, false);
        // Both permissions get the same result; 100 is the request code the tests expect the
        // splash to use.
        splash.onRequestPermissionsResult(100, STORAGE, new int[]{result, result});
    }

    /**
     * The screen the splash opened, past the system's permission prompts.
     */
    private static String opened(Splash_activity splash) {
        for (Intent next = nextStarted(splash); next != null; next = nextStarted(splash)) {
            // Intents with no component or aimed at other packages, such as the system's prompts,
            // are skipped; null means the splash has opened nothing of the app's own yet.
            if (next.getComponent() != null && next.getComponent().getClassName().startsWith("com.norvano")) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void asksForStorageUntilGrantedThenOpensTheMainScreen() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        Splash_activity splash = launch();
        idle(500);
        // The first request has to be there before any answer is given.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, first.requestCode);

        // With a rationale due, a denial makes the splash ask again: a new request object with the
        // same code 100 is expected.
        rationaleDue(true);
        answer(splash, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(100, again.requestCode);

        answer(splash, PackageManager.PERMISSION_GRANTED);
        // Nothing may open within 1900 idled after the grant, yet FirstActivity must open by 2100,
        // so the splash's wait after a grant lies in that window.
        idle(1900);
        assertNull(opened(splash));
        idle(200);
        assertEquals(FirstActivity.class.getName(), opened(splash));
    }

    @Test
    public void afterADenialItAsksOnlineAndOfflineAndGoesOnOnceTheSystemWillNotAsk() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        rationaleDue(true);
        Splash_activity online = launch();
        idle(500);
        assertNotNull(shadowOf(online).getLastRequestedPermission());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash is made to see no connection; the storage
        // request is expected offline just as online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Splash_activity offline = launch();
        idle(500);
        assertNotNull(shadowOf(offline).getLastRequestedPermission());

        // A rationale that is no longer due is the state after the user chose not to be asked
        // again; the denial is then not retried, and FirstActivity is expected by 2100 idled.
        rationaleDue(false);
        answer(offline, PackageManager.PERMISSION_DENIED);
        idle(2100);
        assertEquals(FirstActivity.class.getName(), opened(offline));
    }

    @Test
    public void onlineTheFailedAdLoadLeadsOn() {
        Splash_activity splash = launch();
        idle(500);
        assertNull(opened(splash));
        idle(600);
        assertEquals(FirstActivity.class.getName(), opened(splash));
    }

    @Test
    public void offlineTheMainScreenOpensAfterTheLongerWait() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Splash_activity splash = launch();
        idle(1600);
        assertNull(opened(splash));
        idle(200);
        assertEquals(FirstActivity.class.getName(), opened(splash));
    }
}
