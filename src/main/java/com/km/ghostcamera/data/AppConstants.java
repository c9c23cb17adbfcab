package com.km.ghostcamera.data;

import android.os.Environment;

/**
 * Folders and settings shared by the screens.
 */
public class AppConstants {
    /** Where the savers write creations: the storage root plus the string image_path. */
    public static final String OUTPUT_IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/GhostCamera/";

    /** The camera's temporary folder, holding just the two pictures of one double exposure. */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/GhostCameraTemp/";
}
