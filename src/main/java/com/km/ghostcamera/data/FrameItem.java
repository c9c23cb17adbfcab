package com.km.ghostcamera.data;

/**
 * One wallpaper set in the settings pager: its preview picture.
 */
public class FrameItem {
    /**
     * The preview's drawable resource id; 0 until it is set.
     */
    private int resourceId;

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
