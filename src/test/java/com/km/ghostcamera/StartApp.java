/*
 * Finds and launches the app's launcher activity the way a device would. It first starts the
 * static file server over stubs/server. It then asks the PackageManager for MAIN/LAUNCHER
 * activities in the app's own package and builds the first match through its lifecycle. It checks
 * that the match is MainActivity and saves the screen as start.png, printing the file's absolute
 * path.
 */
package com.km.ghostcamera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start command (see README): starts the server stand-in, launches the manifest's launcher
 * activity and writes what it shows to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() throws Exception {
        stubserver.StaticFileServer.start(new File("stubs/server"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, and it throws if the manifest declares no launcher
        // activity in this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a size before it is captured.
        Activity home = Robolectric.buildActivity(type, main).setup().get();
        assertEquals(MainActivity.class, home.getClass());
        System.out.println("Screenshot: " + Screens.shot(home, "start").getAbsolutePath());
    }
}
