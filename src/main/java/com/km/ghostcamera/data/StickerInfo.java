package com.km.ghostcamera.data;

/**
 * One sticker of the sticker strip, as listed in the stickers asset.
 */
public class StickerInfo {
    public String stickerId;
}
