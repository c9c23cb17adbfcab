package com.km.ghostcamera.cutpaste.util.utils;

import android.graphics.Bitmap;

/**
 * Bitmap steps of the cut-paste editors.
 */
public class BitmapProcessor {

    /** The picture cut to its visible (not fully transparent) content; null when nothing is visible. */
    public static Bitmap process(Bitmap bitmap) {
        int minX = bitmap.getWidth(), minY = bitmap.getHeight(), maxX = -1, maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) >>> 24 != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return maxX < 0 ? null : Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
