/*
 * Shows the cut-and-paste help layout; it does nothing beyond setting the content view.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.app.Activity;
import android.os.Bundle;

import com.km.ghostcamera.R;

/**
 * How cut and paste is used.
 */
public class Help extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
