/*
 * Runs under Robolectric as a single test method, so the device, its storage and the app exist
 * only for this run. The videos are copied before the launch, so they are already on storage when
 * the app starts. After the launcher activity, the loop opens each activity that the current one
 * started, printing each class name, until one starts none.
 */
package com.norvano.videoplayer.mxplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (see README): puts the video files of the folder named by -Dvideos on the
 * device's storage, opens the launcher activity the manifest names, follows the app to its main
 * screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String videos = System.getProperty("videos");
        if (videos != null) {
            File from = new File(videos);
            File[] files = from.listFiles();
            // listFiles gives null when -Dvideos is not a readable folder, and then nothing is
            // copied; each file keeps the source folder's name as its parent, so /x/Clips/a.mp4
            // lands at storage("Clips/a.mp4").
            for (File file : files == null ? new File[0] : files) {
                File to = storage(from.getName() + "/" + file.getName());
                to.getParentFile().mkdirs();
                Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = follow(launch);
        System.out.println("Opened " + screen.getClass().getSimpleName());
        // Waits 3000 idled before looking for the next screen; SplashTest expects the main screen
        // by 2100 after a grant.
        idle(3000);
        Intent next = nextStarted(screen);
        while (next != null) {
            screen = follow(next);
            System.out.println("Opened " + screen.getClass().getSimpleName());
            next = nextStarted(screen);
        }
        View decor = screen.getWindow().getDecorView();
        // Measured and laid out at a fixed 1080 by 1920 so that views such as RecyclerView create
        // their rows before texts reads them.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("It shows: " + texts(decor));
    }
}
