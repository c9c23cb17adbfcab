/*
 * Static accessors read and write one private preferences file. Each getter has a default: both
 * magnifiers on and a red line. Each setter commits its single value at once.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The cut-paste settings, kept in shared preferences: the magnifier while cutting, the magnifier
 * in advanced edit, and the colour of the cut line.
 */
public class SettingPrefs {
    /**
     * Renaming this file or the keys below loses saved settings, and the defaults apply again.
     */
    private static final String FILE = "cutpaste_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isCutMagnify(Context context) {
        return prefs(context).getBoolean("cut_magnify", true);
    }

    public static void setCutMagnify(Context context, boolean on) {
        // commit writes to disk on the calling thread before returning.
        prefs(context).edit().putBoolean("cut_magnify", on).commit();
    }

    public static boolean isAdvancedEdit(Context context) {
        return prefs(context).getBoolean("advanced_edit_magnify", true);
    }

    public static void setAdvancedEdit(Context context, boolean on) {
        prefs(context).edit().putBoolean("advanced_edit_magnify", on).commit();
    }

    public static int getColor(Context context) {
        // Red until a colour is saved.
        return prefs(context).getInt("line_color", Color.RED);
    }

    public static void setColor(Context context, int color) {
        prefs(context).edit().putInt("line_color", color).commit();
    }
}
