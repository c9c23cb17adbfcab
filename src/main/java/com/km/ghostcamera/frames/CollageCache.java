/*
 * Static state shared across screens: the chosen template, a cache folder path and a list of
 * recent paths.
 */
package com.km.ghostcamera.frames;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class CollageCache { 
    public static Template selectedFrame = new Template(); 
    /**
     * Built once at class load and ends in a separator, so file names can be appended directly.
     */
    public static final String cacheDirectory = Environment.getExternalStorageDirectory() + File.separator + "snapmedia" + File.separator + "collagephoto" + File.separator + "cache"+ File.separator;
    public static ArrayList<String> recentPaths = new ArrayList<String>();
}
