package com.km.ghostcamera.model;

/**
 * One saved creation: its date as shown and its file path.
 */
public class ImageItem {
    /**
     * Both fields are final; an item is never changed after it is built.
     */
    private final String date;
    private final String path;

    public ImageItem(String date, String path) {
        this.date = date;
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }
}
