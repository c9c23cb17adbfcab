package com.km.ghostcamera.frames;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.ghostcamera.pinchtozoom.StickerItem;

/**
 * A photo in the frame: either put into a slot, clipped to the slot's shape, or free.
 */
public class StickerData extends StickerItem {
    private RectF rect;
    private String imagePath;
    private boolean freeSticker;
    /** The slot's shape in view coordinates; set by the view when the photo is put in its slot. */
    Path clipPath;

    public StickerData(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * A free sticker is drawn unclipped above the frame even if it has a clip path.
     */
    public void setFreeSticker(boolean freeSticker) {
        this.freeSticker = freeSticker;
    }

    public boolean isFreeSticker() {
        return freeSticker;
    }

    /**
     * Null until the photo is given a slot.
     */
    public Path getClipPath() {
        return clipPath;
    }
}
