/*
 * Robolectric tests for DrawTextScreen and BitmapLoader. The main scenario loads a blue 200x200
 * PNG through "inputpath", then draws a red stroke and undoes and redoes it. It adds a text
 * sticker, changes its font and colour, drags it, and saves over the input file, cropped to the
 * photo's clipping rect. A long press then removes the text. The second test expects
 * loadScaledBitmap to return null for a MediaStore id the provider does not hold. waitForToast
 * polls for toasts that come after saving.
 */
package com.km.ghostcamera.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.Touch;
import com.km.ghostcamera.pinchtozoom.TextOverlay;
import com.km.ghostcamera.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawTextScreenTest {

    @Test
    public void drawsStrokesAndTextAndSavesThemOverTheInputFile() throws Exception {
        File input = new File(Environment.getExternalStorageDirectory(), "edit.png");
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawTextScreen screen = Robolectric.buildActivity(DrawTextScreen.class,
                new Intent().putExtra("inputpath", input.getPath())).setup().get();
        // Idling the main looper runs posted work before the clipping rect is read.
        shadowOf(Looper.getMainLooper()).idle();
        StickerViewPath view = screen.findViewById(R.id.drawview);
        RectF photoRect = view.getClippingRect();
        // The square photo is expected to fill the view's width. cy, its vertical centre, anchors
        // the stroke 60 pixels below it.
        assertEquals(view.getWidth(), photoRect.width(), 1);
        float cy = photoRect.centerY();

        // draw mode: a red stroke, undone and redone
        screen.findViewById(R.id.imageView_draw).performClick();
        view.setDrawColor(Color.RED);
        Touch.drag(view, 40, cy + 60, 280, cy + 60);
        // The stroke runs from x 40 to 280, so x 160 is on it. After undo the view's bitmap shows
        // blue there again, so that bitmap holds the photo under the strokes.
        assertEquals(Color.RED, view.getBitmap().getPixel(160, (int) cy + 60));
        screen.findViewById(R.id.imageView_Undo).performClick();
        assertEquals(Color.BLUE, view.getBitmap().getPixel(160, (int) cy + 60));
        screen.findViewById(R.id.imageView_Redo).performClick();
        assertEquals(Color.RED, view.getBitmap().getPixel(160, (int) cy + 60));
        screen.findViewById(R.id.imageView_draw_done).performClick();

        // text: empty text is refused, typed text becomes a sticker in the first font
        screen.findViewById(R.id.imageView_text).performClick();
        // Pressing next with empty text adds no sticker and shows msg_empty_text.
        screen.findViewById(R.id.imageView_next).performClick();
        assertEquals(screen.getString(R.string.msg_empty_text), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText_add_text)).setText("Boo");
        screen.findViewById(R.id.imageView_next).performClick();
        assertEquals(screen.getString(R.string.msg_text_added), ShadowToast.getTextOfLatestToast());
        TextOverlay text = (TextOverlay) view.getImages().get(0);
        // The typed text is expected to become overlay 0 in the first font.
        assertEquals("fonts/AlexBrush-Regular.ttf", text.getFontPath());

        // a style changes the font where the text stands
        float x = text.getAnchorX(), y = text.getAnchorY();
        ((LinearLayout) screen.findViewById(R.id.linearLayout_text_styles)).getChildAt(2).performClick();
        // The overlay is read again from the view after the style change rather than reused. Its
        // anchor must stay within 0.5 of where it was.
        text = (TextOverlay) view.getImages().get(0);
        assertEquals("fonts/KaushanScript-Regular.otf", text.getFontPath());
        assertEquals(x, text.getAnchorX(), 0.5);
        assertEquals(y, text.getAnchorY(), 0.5);

        // a picked colour recolours it
        screen.findViewById(R.id.imageView_back).performClick();
        screen.findViewById(R.id.imageView_color).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The swatch is found by a tag equal to Color.GREEN. The positive button applies it, and
        // idling lets the result reach the overlay.
        picker.getWindow().getDecorView().findViewWithTag(Color.GREEN).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text = (TextOverlay) view.getImages().get(0);
        assertEquals(Color.GREEN, text.getColor());
        // The first back press only hides the text panel; the activity must not finish until the
        // second press further down.
        screen.onBackPressed();
        assertTrue(!screen.findViewById(R.id.view_add_text).isShown() && !screen.isFinishing());

        // a drag moves it
        x = text.getAnchorX();
        y = text.getAnchorY();
        Touch.drag(view, x, y, x + 30, y + 20);
        assertEquals(x + 30, text.getAnchorX(), 0.5);
        assertEquals(y + 20, text.getAnchorY(), 0.5);
        Screens.shot(screen, "draw-text");

        // save writes photo, stroke and text, cut to the photo
        screen.findViewById(R.id.imgViewSave).performClick();
        // The save's toast is polled instead of read at once.
        waitForToast(screen.getString(R.string.msg_saved));
        Bitmap saved = BitmapFactory.decodeFile(input.getPath());
        // The saved file is cropped to photoRect, so view y values shift by photoRect.top. x needs
        // no shift because the rect spans the full width from 0.
        assertEquals((int) photoRect.width(), saved.getWidth());
        assertEquals((int) photoRect.height(), saved.getHeight());
        int strokeY = (int) (cy + 60 - photoRect.top);
        assertEquals(Color.RED, saved.getPixel(160, strokeY));
        assertEquals(Color.BLUE, saved.getPixel(5, 5));
        // More than 20 green pixels show that the text was drawn into the saved file.
        assertTrue(com.km.ghostcamera.Photos.count(saved, Color.GREEN) > 20);

        // a long press offers removal, and remove takes the text away
        Touch.send(view, MotionEvent.ACTION_DOWN, text.getAnchorX(), text.getAnchorY());
        // Holding for one simulated second before lifting makes this a long press. Item 0 of the
        // dialog that follows removes the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.send(view, MotionEvent.ACTION_UP, text.getAnchorX(), text.getAnchorY());
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(0);
        assertEquals(0, view.getImages().size());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPictureThatTheGalleryNoLongerHoldsLoadsAsNothing() {
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "12345");
        assertNull(BitmapLoader.loadScaledBitmap(RuntimeEnvironment.getApplication(), 100, 100, true, gone, null));
    }

    /**
     * The check runs up to 100 times, 50 ms apart, for about 5 seconds, idling the looper each
     * time so posted toasts appear. The final assert reports the last toast if the text never
     * came.
     */
    static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
