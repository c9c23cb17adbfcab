package com.km.ghostcamera.cutpaste.util.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.km.ghostcamera.pinchtozoom.StickerItem;

/**
 * A pasted cut: a bitmap sticker that knows its file and the strength of its halo.
 */
public class StickerImage extends StickerItem {
    private String path;
    /**
     * Stays 0 until set.
     */
    private float shadowLevel;

    public StickerImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public float getShadowLevel() {
        return shadowLevel;
    }

    public void setShadowLevel(float shadowLevel) {
        this.shadowLevel = shadowLevel;
    }

    /** Swaps the picture, keeping the sticker's centre, scale and turn. */
    public void setBitmap(Bitmap bitmap) {
        // Without a source there is nothing to lay out yet, so the bitmap is only stored.
        this.bitmap = bitmap;
        if (getSource() != null) {
            bindSource(getSource());
        }
    }

    /**
     * These getters expose StickerItem's fields to code outside the pinch-to-zoom package.
     */
    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getAngle() {
        return angle;
    }

    public Paint getPaint() {
        return paint;
    }
}
