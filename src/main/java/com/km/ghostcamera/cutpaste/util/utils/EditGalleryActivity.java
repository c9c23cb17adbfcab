/*
 * GalleryGridLoader lists the files in the cuts folder. A tapped cut's path opens in EditActivity
 * under the extra "editimagepath". The grid stays open, so going back shows it again.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.km.ghostcamera.R;
import com.km.ghostcamera.cutpaste.util.utils.callback.GalleryGridLoader;
import com.km.ghostcamera.cutpaste.util.utils.callback.StringCallback;

import java.io.File;

/**
 * The saved cuts as a grid; a tapped cut opens in the erase editor.
 */
public class EditGalleryActivity extends Activity implements StringCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        // The last argument gives the folder to list.
        new GalleryGridLoader(this, (LinearLayout) findViewById(R.id.layoutGalleryPhoto), this, new File(CutPaths.cutDirectory));
    }

    @Override
    public void onResult(String path) {
        startActivity(new Intent(this, EditActivity.class).putExtra("editimagepath", path));
    }
}
