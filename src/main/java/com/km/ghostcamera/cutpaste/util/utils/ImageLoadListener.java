package com.km.ghostcamera.cutpaste.util.utils;

/**
 * Told by the erase view once it has its size, so that the picture can be handed to it.
 */
public interface ImageLoadListener {
    /**
     * Called once, when the view is first sized from zero.
     */
    void onImageLoaded();
}
