/*
 * Checks that each home-screen button starts the expected activity, reading the started intents
 * from the shadow one at a time. The creations button leads to StartScreen while the output folder
 * is empty and to ViewCreations once it holds a file. The stickers button goes through the image
 * picker and forwards the returned path to StickerActivity.
 */
package com.km.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.km.ghostcamera.customgallery.ImagePickerActivity;
import com.km.ghostcamera.cutpaste.util.utils.MainActivityCP;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.frames.StyleChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Pops the next started intent, so each call must follow exactly one launch; with none pending
     * the call throws.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        File creations = new File(AppConstants.OUTPUT_IMAGE_FOLDER);
        // Starts from an empty folder so the first onCreations takes the empty branch.
        Photos.clear(creations);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onGhostCamera(null);
        assertEquals(GhostCameraActivity.class.getName(), next(home));
        home.onCreations(null);
        assertEquals(StartScreen.class.getName(), next(home));
        Photos.write(new File(creations, "1.png"), 10, 10, 0xFF00FF00, 1000);
        home.onCreations(null);
        assertEquals(ViewCreations.class.getName(), next(home));
        home.onCut(null);
        assertEquals(MainActivityCP.class.getName(), next(home));
        home.onFrames(null);
        assertEquals(StyleChooserActivity.class.getName(), next(home));
        home.onGhostWallpaper(null);
        assertEquals(GhostWallpaperScreen.class.getName(), next(home));

        home.onGhostStickers(null);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        // Simulates the picker returning OK with a path, which must reach StickerActivity as
        // "imguri" with isGallery set to true.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.png"));
        Intent stickers = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), stickers.getComponent().getClassName());
        assertEquals("/photo.png", stickers.getStringExtra("imguri"));
        assertTrue(stickers.getBooleanExtra("isGallery", false));
    }

    @Test
    public void theStartScreenOpensTheCamera() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.onGhostCamera(null);
        assertEquals(GhostCameraActivity.class.getName(), next(start));
        // The start screen must also finish itself after opening the camera.
        assertTrue(start.isFinishing());
    }
}
