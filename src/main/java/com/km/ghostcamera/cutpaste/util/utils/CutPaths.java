package com.km.ghostcamera.cutpaste.util.utils;

import android.os.Environment;

/**
 * Where saved cuts are kept.
 */
public class CutPaths {
    /** The cuts folder under the storage root. */
    public static final String cutDirectory = Environment.getExternalStorageDirectory() + "/GhostCameraCuts";
}
