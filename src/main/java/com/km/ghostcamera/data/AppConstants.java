package com.km.ghostcamera.data;

import android.os.Environment;

import com.km.ghostcamera.R;

/**
 * Folders and settings shared by the screens.
 */
public class AppConstants {
    /** Where the savers write creations: the storage root plus the string image_path. */
    public static final String OUTPUT_IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/GhostCamera/";

    /** The camera's temporary folder, holding just the two pictures of one double exposure. */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/GhostCameraTemp/";

    /** The wallpaper sets' previews, in the order of the choice stored as background_wallpaper (1-based). */
    public static final int[] WALLPAPER_FRAMES = {R.drawable.wallpaper_frame1, R.drawable.wallpaper_frame2, R.drawable.wallpaper_frame3};

    /** The ghosts of each wallpaper set. */
    public static final int[] wallpapers1 = {R.drawable.ghost1_1, R.drawable.ghost1_2};
    /**
     * Like wallpapers1, each of these sets holds exactly two ghost drawables.
     */
    public static final int[] wallpapers2 = {R.drawable.ghost2_1, R.drawable.ghost2_2};
    public static final int[] wallpapers3 = {R.drawable.ghost3_1, R.drawable.ghost3_2};

    /** The wallpaper surface's orientation in degrees: 0 upright, 90 landscape. */
    public static int orientation = 0;
}
