package com.km.ghostcamera.data;

import android.graphics.Bitmap;

/**
 * One sticker of the sticker strip, as listed in the stickers asset.
 */
public class StickerInfo {
    public String stickerId;
    /** The full picture, once the strip has downloaded it. */
    public Bitmap bitmap;
}
