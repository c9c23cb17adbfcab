/*
 * Robolectric tests for the ghost live wallpaper. GhostWallpaperScreen starts either
 * SettingsActivity, with "fromMainActivity", or the system live-wallpaper picker aimed at
 * LiveWallpaperService, which assertPicker checks. SettingsActivity pages through
 * AppConstants.WALLPAPER_FRAMES and stores the choice as "background_wallpaper" in "MyPrefs". The
 * service's engine is driven with a SurfaceHolder that draws into a bitmap, so its frames can be
 * read pixel by pixel. The last test walks StickerPositioner.place through a table of edge cases.
 */
package com.km.ghostcamera.ghostwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.km.ghostcamera.GhostWallpaperScreen;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.SettingsActivity;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.data.FrameLayoutHelper;
import com.km.ghostcamera.util.StickerPositioner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GhostWallpaperTest {

    @Test
    public void theWallpaperScreenOpensTheFrameSettingsOrTheLiveWallpaperPicker() throws Exception {
        GhostWallpaperScreen screen = Robolectric.buildActivity(GhostWallpaperScreen.class).setup().get();
        Screens.shot(screen, "wallpaper-screen");
        screen.onClickChooseWallpaper(null);
        Intent choose = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra("fromMainActivity", false));
        screen.onClickSetWallpaper(null);
        assertPicker(shadowOf(screen).getNextStartedActivity());
    }

    static void assertPicker(Intent intent) {
        // The picker intent must use ACTION_CHANGE_LIVE_WALLPAPER and name this app's
        // LiveWallpaperService as the component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void theSettingsPageThroughTheSetsAndStoreTheChoice() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("fromMainActivity", true)).setup().get();
        ImageView pager = settings.findViewById(R.id.pager);
        assertEquals(AppConstants.WALLPAPER_FRAMES[0], shadowOf(pager.getDrawable()).getCreatedFromResId());
        // Going back from index 0 wraps to index 2, and next from there wraps back to 0.
        settings.onPrevious(null);
        assertEquals(AppConstants.WALLPAPER_FRAMES[2], shadowOf(pager.getDrawable()).getCreatedFromResId());
        settings.onNext(null);
        assertEquals(AppConstants.WALLPAPER_FRAMES[0], shadowOf(pager.getDrawable()).getCreatedFromResId());
        settings.onPrevious(null);
        settings.findViewById(R.id.btnDone).performClick();
        // Done stored 3 while index 2 was shown, so the stored value is the index plus one. When
        // opened with "fromMainActivity", Done also starts the picker and finishes.
        assertEquals(3, settings.getSharedPreferences("MyPrefs", 0).getInt("background_wallpaper", 0));
        assertPicker(shadowOf(settings).getNextStartedActivity());
        assertTrue(settings.isFinishing());
        assertTrue(settings.getPackageManager().getActivityInfo(new ComponentName(settings, SettingsActivity.class), 0).exported);

        SettingsActivity plain = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Without the extra, the screen opens on the choice stored above, 3, which is index 2.
        // Done there stores the choice and finishes without starting the picker.
        assertEquals(AppConstants.WALLPAPER_FRAMES[2], shadowOf(((ImageView) plain.findViewById(R.id.pager)).getDrawable()).getCreatedFromResId());
        Screens.shot(plain, "wallpaper-settings");
        plain.findViewById(R.id.btnDone).performClick();
        assertEquals(3, plain.getSharedPreferences("MyPrefs", 0).getInt("background_wallpaper", 0));
        assertEquals(null, shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void theEngineDrawsTheChosenBackgroundWithMovingGhosts() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putInt("background_wallpaper", 2).commit();
        // lockCanvas wraps this 180x320 bitmap, and unlockCanvasAndPost does nothing, so whatever
        // the engine draws stays readable in screen.
        final Bitmap screen = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new SurfaceHolder() {
            public void addCallback(Callback c) { }
            public void removeCallback(Callback c) { }
            public boolean isCreating() { return false; }
            public void setType(int t) { }
            public void setFixedSize(int w, int h) { }
            public void setSizeFromLayout() { }
            public void setFormat(int f) { }
            public void setKeepScreenOn(boolean on) { }
            public Canvas lockCanvas() { return new Canvas(screen); }
            public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
            public void unlockCanvasAndPost(Canvas c) { }
            public Rect getSurfaceFrame() { return new Rect(0, 0, 180, 320); }
            public Surface getSurface() { return null; }
        };
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 0, 180, 320);
        // Becoming visible makes the engine draw a frame at once, which the pixel checks below
        // rely on.
        engine.onVisibilityChanged(true);
        // This is the background colour expected when "background_wallpaper" is 2.
        int background = Color.rgb(0x4a, 0x23, 0x5a);
        int[] first = pixels(screen);
        int ghostPixels = 0;
        for (int p : first) if (p != background) ghostPixels++;
        // Ghosts must cover some pixels, but fewer than half.
        assertTrue(ghostPixels > 0 && ghostPixels < first.length / 2);
        // Advancing the clock 400 ms must run scheduled redraws that move the ghosts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(java.util.Arrays.equals(first, pixels(screen)));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/wallpaper.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine.onVisibilityChanged(false);
        int[] hidden = pixels(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Once hidden, the engine must not draw, so the pixels stay the same over the next 400 ms.
        assertTrue(java.util.Arrays.equals(hidden, pixels(screen)));
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        // The pixels are copied row by row, with a stride equal to the width.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void aGhostTurnsBackAtEachEdge() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // {x, y, direction moving in, direction after}: right, bottom, left and top edges
        int[][] cases = {{180, 50, 1, 3}, {180, 50, 2, 4}, {50, 80, 3, 4}, {50, 80, 1, 2},
                {0, 50, 4, 2}, {0, 50, 3, 1}, {50, 0, 2, 1}, {50, 0, 4, 3}, {50, 50, 1, 1}};
        for (int[] c : cases) {
            FrameLayoutHelper at = new FrameLayoutHelper();
            at.setX(c[0]);
            at.setY(c[1]);
            at.setDirection(c[2]);
            StickerPositioner.place(canvas, 20, 20, at, 5, 5);
            // The message names the failing case, because the loop would otherwise hide which row
            // broke.
            assertEquals("case " + java.util.Arrays.toString(c), c[3], at.getDirection());
        }
    }
}
