/*
 * Walks the saved-creations flow end to end. It writes three PNGs with distinct modified times,
 * opens the grid and checks the order and the date label. It then opens the newest picture and
 * checks its share and edit intents, cancels and then confirms a delete, and finally checks that
 * the list closes itself once the folder is empty.
 */
package com.km.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.draw.DrawTextScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    @Test
    public void listsCreationsNewestFirstAndSharesEditsAndDeletesOne() throws Exception {
        File folder = new File(AppConstants.OUTPUT_IMAGE_FOLDER);
        Photos.clear(folder);
        // The files are written out of name order, so only their modified times can put 3.png
        // first.
        File old = Photos.write(new File(folder, "1.png"), 40, 40, Color.RED, 1_500_000_000_000L);
        File newest = Photos.write(new File(folder, "3.png"), 40, 40, Color.GREEN, 1_700_000_000_000L);
        Photos.write(new File(folder, "2.png"), 40, 40, Color.BLUE, 1_600_000_000_000L);

        ActivityController<ViewCreations> list = Robolectric.buildActivity(ViewCreations.class).setup();
        GridView grid = list.get().findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Gives background loading time to post its results to the main looper before the cells
        // are read.
        Photos.settle(800);
        Screens.shot(list.get(), "creations");
        // The label is expected in this exact pattern, a 12-hour clock with an am/pm marker, for
        // the newest file's time.
        String date = new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(newest.lastModified()));
        assertEquals(date, ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(newest.getAbsolutePath(), open.getStringExtra("imgPath"));

        ImageDisplayScreen display = Robolectric.buildActivity(ImageDisplayScreen.class, open).setup().get();
        Photos.settle(800);
        ImageView shown = display.findViewById(R.id.imageview_showimage);
        // (20, 20) is the centre of the 40x40 green picture.
        assertEquals(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 20));
        Screens.shot(display, "creation");

        display.onShare(null);
        Intent chooser = shadowOf(display).getNextStartedActivity();
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the real send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));

        display.onEdit(null);
        Intent edit = shadowOf(display).getNextStartedActivity();
        assertEquals(DrawTextScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), edit.getStringExtra("inputpath"));

        display.onDelete(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must leave both the file and the screen in place. Confirming must delete the
        // file, show a toast and finish the screen.
        Photos.settle(0);
        assertTrue(newest.exists());
        assertFalse(display.isFinishing());
        display.onDelete(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.settle(0);
        assertFalse(newest.exists());
        assertEquals(display.getString(R.string.msg_imagedeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(display.isFinishing());

        Photos.clear(folder);
        // With the folder emptied, a pause and resume is enough to make the list finish.
        list.pause().resume();
        assertTrue(list.get().isFinishing());
    }
}
