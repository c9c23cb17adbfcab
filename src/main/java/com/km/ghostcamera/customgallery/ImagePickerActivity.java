/*
 * GalleryGridLoader fills the layout with the device's photos and calls onResult with the tapped
 * one. The path goes back to the caller with RESULT_OK, and the picker closes.
 */
package com.km.ghostcamera.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.km.ghostcamera.R;
import com.km.ghostcamera.cutpaste.util.utils.callback.GalleryGridLoader;
import com.km.ghostcamera.cutpaste.util.utils.callback.StringCallback;

/**
 * Photo picker: shows the device's photos and returns the tapped one's path in the extra "path".
 */
public class ImagePickerActivity extends Activity implements StringCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        // The activity serves as both the context and the callback; no reference to the loader is
        // kept.
        new GalleryGridLoader(this, (LinearLayout) findViewById(R.id.layoutGalleryPhoto), this);
    }

    @Override
    public void onResult(String path) {
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        finish();
    }
}
