/*
 * Drives StickerActivity over a generated photo. The first test goes through the whole editing
 * path: stickers loaded from the static file server, the alpha and delete dialog that opens when a
 * sticker is tapped, a text overlay with a font and a colour, a brush stroke with undo and redo,
 * saving with a pixel check of the output file, removing every item, and a sticker tap once the
 * server and the ImageLoader caches are gone. The second test opens the screen with no active
 * network. Both tests build the screen through open(). The first test clears
 * AppConstants.OUTPUT_IMAGE_FOLDER beforehand, because it later reads the first file listed there.
 */
package com.km.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.pinchtozoom.StickerItem;
import com.km.ghostcamera.pinchtozoom.StickerView;
import com.km.ghostcamera.pinchtozoom.TextOverlay;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    /**
     * Writes a 300x400 blue photo to the external storage root and opens the screen on it through
     * the "imguri" and "isGallery" extras.
     */
    private StickerActivity open() throws Exception {
        File photo = Photos.write(new File(Environment.getExternalStorageDirectory(), "ghost.png"), 300, 400, Color.BLUE, 1000);
        StickerActivity screen = Robolectric.buildActivity(StickerActivity.class, new Intent()
                .putExtra("imguri", photo.getPath()).putExtra("isGallery", true)).setup().get();
        Photos.settle(800);
        return screen;
    }

    @Test
    public void addsGhostStickersTextAndStrokesToAPhotoAndSavesIt() throws Exception {
        stubserver.StaticFileServer.start(new File("stubs/server"));
        // Emptying the output folder makes listFiles()[0], read after the save, the file this test
        // wrote.
        Photos.clear(new File(AppConstants.OUTPUT_IMAGE_FOLDER));
        StickerActivity screen = open();
        StickerView view = screen.findViewById(R.id.photoView);
        LinearLayout strip = screen.findViewById(R.id.sticker_container);
        // Three strip entries are expected; children 1 and 2 are used as the two stickers below.
        assertEquals(3, strip.getChildCount());

        // Done hides the sticker menu, and the third button in the second row of
        // linearLayout_btn_ps shows the strip again.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.stickerMenuLayout).getVisibility());
        LinearLayout buttons = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.linearLayout_btn_ps)).getChildAt(1);
        buttons.getChildAt(2).performClick();
        assertTrue(strip.isShown());
        strip.getChildAt(1).performClick();
        Photos.settle(500);
        // A newly added sticker is expected at the view's centre, within one pixel on each axis.
        StickerItem ghost = (StickerItem) view.getImages().get(0);
        assertEquals(view.getWidth() / 2f, ghost.getSource().getX(), 1);
        assertEquals(view.getHeight() / 2f, ghost.getSource().getY(), 1);
        // A tap at the centre lands on the sticker and opens its dialog.
        Touch.send(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        Touch.send(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        Dialog alpha = ShadowDialog.getLatestDialog();
        SeekBar bar = alpha.findViewById(R.id.seekbar_brushsize);
        bar.setProgress(120);
        // setProgress alone does not trigger a touch, so the listener's onStopTrackingTouch is
        // called directly; the alpha takes the bar's progress, which here is 120.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(120, ghost.getAlpha());
        alpha.findViewById(R.id.imageView_done).performClick();
        strip.getChildAt(2).performClick();
        Photos.settle(500);
        // The second sticker lies on top at the centre, so this tap opens its dialog. Its bar is
        // left unmoved, which leaves the alpha at full 255.
        Touch.send(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        Touch.send(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        Dialog other = ShadowDialog.getLatestDialog();
        SeekBar otherBar = other.findViewById(R.id.seekbar_brushsize);
        shadowOf(otherBar).getOnSeekBarChangeListener().onStopTrackingTouch(otherBar);
        assertEquals(255, ((StickerItem) view.getImages().get(1)).getAlpha());
        // Delete removes only the tapped sticker, which leaves the first one.
        other.findViewById(R.id.imageView_delete).performClick();
        assertEquals(1, view.getImages().size());

        EditText field = screen.findViewById(R.id.editText);
        // The layout checks are that the text field is at least half the view's width and shorter
        // than two button rows, and that the fourth button ends at the view's right edge.
        assertTrue(field.getWidth() >= view.getWidth() / 2 && field.getHeight() < 2 * buttons.getHeight());
        assertEquals(view.getWidth(), buttons.getChildAt(3).getRight());
        field.setText("Boo");
        // Confirming the typed text adds a TextOverlay at index 1, in AlexBrush by default; the
        // fourth style entry then switches it to Nobile.
        screen.onClickDialogDone(null);
        TextOverlay text = (TextOverlay) view.getImages().get(1);
        assertEquals("fonts/AlexBrush-Regular.ttf", text.getFontPath());
        ((LinearLayout) screen.findViewById(R.id.containerText_style)).getChildAt(3).performClick();
        screen.onClickTextColor(null);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // The picker's swatches carry their colour int as the view tag, so Color.GREEN finds the
        // green one.
        picker.getWindow().getDecorView().findViewWithTag(Color.GREEN).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.settle(0);
        text = (TextOverlay) view.getImages().get(1);
        assertEquals("fonts/Nobile-Regular.ttf", text.getFontPath());
        assertEquals(Color.GREEN, text.getColor());
        // Back while the text style panel is open only closes the panel; the activity keeps
        // running.
        screen.onBackPressed();
        assertTrue(!screen.findViewById(R.id.textStyle_option).isShown() && !screen.isFinishing());

        screen.findViewById(R.id.imageViewBrushSize).performClick();
        // In brush mode this drags a stroke across the photo; undo followed by redo leaves the
        // stroke in place before done.
        Touch.drag(view, 20, 30, 300, 30);
        screen.findViewById(R.id.imageViewUndoClick).performClick();
        screen.findViewById(R.id.imageViewRedoClick).performClick();
        screen.findViewById(R.id.imageViewDoneClick).performClick();
        Screens.shot(screen, "ghost-stickers");

        screen.findViewById(R.id.imgViewSave).performClick();
        // The save has not finished when the click returns, so the loop checks the latest toast up
        // to 60 times.
        for (int i = 0; i < 60 && !screen.getString(R.string.msg_saved).equals(ShadowToast.getTextOfLatestToast()); i++) Photos.settle(50);
        assertEquals(screen.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(new File(AppConstants.OUTPUT_IMAGE_FOLDER).listFiles()[0].getPath());
        // The pixel counts show that the photo's blue and the drawn white and green content are in
        // the saved file. The centre pixel is expected to have red above 50 and more blue than
        // red.
        assertTrue(Photos.count(saved, Color.BLUE) > 1000);
        assertTrue(Photos.count(saved, Color.WHITE) > 100);
        assertTrue(Photos.count(saved, Color.GREEN) > 20);
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(centre) > 50 && Color.blue(centre) > Color.red(centre));

        // A tap on the text's anchor opens a list dialog; item 0 removes the text and leaves the
        // one sticker.
        Touch.send(view, MotionEvent.ACTION_DOWN, text.getAnchorX(), text.getAnchorY());
        Touch.send(view, MotionEvent.ACTION_UP, text.getAnchorX(), text.getAnchorY());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, view.getImages().size());
        Touch.send(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        Touch.send(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView_delete).performClick();
        assertEquals(0, view.getImages().size());

        // With the server stopped and both ImageLoader caches cleared, the sticker image can come
        // from neither the server nor a cache. The tap therefore gives the check_ntwrk toast and
        // adds nothing.
        stubserver.StaticFileServer.stop();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        ((LinearLayout) screen.findViewById(R.id.sticker_container)).getChildAt(2).performClick();
        Photos.settle(500);
        assertEquals(screen.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertEquals(0, view.getImages().size());
    }

    @Test
    public void withoutNetworkTheScreenSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        StickerActivity screen = open();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.check_ntwrk)));
    }
}
