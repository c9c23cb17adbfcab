/*
 * Checks ImagePickerActivity against the files in external storage. An instance opened before any
 * images exist shows msg_nophotos as the first child of layoutGalleryPhoto. Once images are
 * written under DCIM (including a Camera subfolder) and Pictures, next to a text file, a new
 * instance shows a GridView of just those images. Tapping an image returns RESULT_OK with its
 * "path", and Back returns RESULT_CANCELED.
 */
package com.km.ghostcamera.customgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.ghostcamera.Photos;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Test
    public void showsTheDevicesPhotosNewestFirstAndReturnsTheTappedOne() throws Exception {
        // This instance must be built before the files are written, because each picker reads
        // storage when it is set up.
        ImagePickerActivity empty = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        LinearLayout layout = empty.findViewById(R.id.layoutGalleryPhoto);
        assertEquals(empty.getString(R.string.msg_nophotos), ((TextView) layout.getChildAt(0)).getText().toString());

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File oldest = Photos.write(new File(dcim, "Camera/a.jpg"), 60, 60, Color.RED, 1_000_000L);
        File newest = Photos.write(new File(pictures, "b.png"), 60, 60, Color.GREEN, 3_000_000L);
        File middle = Photos.write(new File(dcim, "c.jpeg"), 60, 60, Color.BLUE, 2_000_000L);
        // The .txt file must not be listed, so the count stays at three.
        new File(dcim, "notes.txt").createNewFile();

        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class).setup();
        ImagePickerActivity picker = controller.get();
        GridView grid = (GridView) ((LinearLayout) picker.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
        // The expected order is descending by the last argument given to Photos.write: b.png
        // (3,000,000), then c.jpeg, then a.jpg.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest.getPath(), grid.getAdapter().getItem(0));
        assertEquals(middle.getPath(), grid.getAdapter().getItem(1));
        assertEquals(oldest.getPath(), grid.getAdapter().getItem(2));
        Photos.settle(1000);
        Screens.shot(picker, "picker");

        // Position 1 is c.jpeg, so its path is the one returned.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(middle.getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));

        // A fresh picker closed with Back sets no result.
        ImagePickerActivity backed = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        backed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }
}
