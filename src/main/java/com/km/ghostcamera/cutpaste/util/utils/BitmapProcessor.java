package com.km.ghostcamera.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap steps of the cut-paste editors.
 */
public class BitmapProcessor {
    private final int width, height;

    /** A processor whose loads fit in width x height. */
    public BitmapProcessor(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The file decoded, halved while it is still larger than the size when scaleToFit is set. */
    public Bitmap loadBitmap(String path, boolean scaleToFit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds cannot be read, outWidth and outHeight are -1, so the sample stays 1.
        int sample = 1;
        // Halve while one more halving still reaches the box in either dimension. Example:
        // 4000x3000 into 1000x1000 stops at sample 4, giving 1000x750.
        while (scaleToFit && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture cut to its visible (not fully transparent) content; null when nothing is visible. */
    public static Bitmap process(Bitmap bitmap) {
        // min starts past the last pixel and max at -1, so maxX still below 0 after the scan means
        // no pixel had any alpha.
        int minX = bitmap.getWidth(), minY = bitmap.getHeight(), maxX = -1, maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The top byte of an ARGB colour is alpha. >>> avoids sign extension.
                if (bitmap.getPixel(x, y) >>> 24 != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // Visible pixels at x 10 to 19 give a width of 19 - 10 + 1 = 10.
        return maxX < 0 ? null : Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
