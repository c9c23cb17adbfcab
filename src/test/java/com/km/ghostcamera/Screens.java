/*
 * Draws views into ARGB_8888 bitmaps by calling View.draw on a Canvas over them. render returns
 * the bitmap, while shot draws an activity's decor view and writes it as a PNG under
 * target/screens, relative to the working directory, returning the file.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: writes what an activity shows to target/screens/NAME.png. */
public class Screens {
    /** What the view shows. */
    public static Bitmap render(View view) {
        // This uses the view's current size, so the view must already be laid out; createBitmap
        // rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Clamping each side to at least 1 means a decor view that has no size yet gives a 1x1
        // image instead of making createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
