package com.km.ghostcamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: writes pictures to files and lets background work post back. */
public class Photos {
    public static File write(File file, int width, int height, int colour, long modified) throws Exception {
        // Creates missing folders so tests can write into folders not yet made.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ".png" gets PNG; any other name gets JPEG.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Set after writing, because writing updates the modification time; tests that sort by
        // date rely on this.
        file.setLastModified(modified);
        return file;
    }

    /** How many pixels of the bitmap have the colour. */
    public static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == colour) n++;
        return n;
    }

    /** Empties a folder that earlier tests may have written to. */
    public static void clear(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            // Deletes only files at the top level; a subfolder that still holds files is left.
            for (File f : files) f.delete();
        }
    }

    /** Lets threads finish their work for a while, running what they post to the main looper. */
    public static void settle(long millis) throws InterruptedException {
        // Idles once first so work already posted runs even when millis is 0.
        shadowOf(Looper.getMainLooper()).idle();
        // Steps of 50 ms; for example, 800 gives 16 sleeps, each followed by an idle.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
