/*
 * Holds a saved cut's file path and last-modified time, which ModifiedDateComparator sorts on;
 * they are null and 0 until set.
 */
package com.km.ghostcamera.cutpaste.util.utils;

/**
 * A saved cut in the paste list.
 */
public class PasteItem {
    private String path;
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
