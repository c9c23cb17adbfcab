/*
 * Robolectric tests for the frame collage flow. StyleChooserActivity shows a grid of frames, and
 * picking one starts StickerActivityPath, whose StickerViewPath holds the photo slots. slot() maps
 * points in the frame's 300-unit coordinates to view pixels through frameRect. fill() taps a slot,
 * checks that ImagePickerActivity was started, and feeds back a photo path as its result. The
 * tests cover filling slots, saving, text, freehand drawing, emptying a slot and switching frames
 * with the photos kept. They also cover a five-circle template built in code and what happens with
 * no network or unknown frame art.
 */
package com.km.ghostcamera.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.km.ghostcamera.Photos;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.Touch;
import com.km.ghostcamera.customgallery.ImagePickerActivity;
import com.km.ghostcamera.data.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    /**
     * This is the colour of the first frame's art at the corner point, outside both slots.
     */
    static final int FRAME_1 = Color.rgb(0x6a, 0x1b, 0x9a);

    @Before
    public void startServer() throws Exception {
        // The stub file server is started from stubs/server before every test.
        stubserver.StaticFileServer.start(new File("stubs/server"));
    }

    private StickerActivityPath open(Intent intent) throws Exception {
        StickerActivityPath editor = Robolectric.buildActivity(StickerActivityPath.class, intent).setup().get();
        // A longer settle than elsewhere gives the editor time to load its frame before slot
        // geometry is used.
        Photos.settle(1500);
        return editor;
    }

    private float[] slot(StickerViewPath view, int x, int y) {
        // The frame is centred with equal side margins, so its on-screen width is the view width
        // minus twice frameRect.left. Example: in a 720-pixel view with left 60, scale is 600 /
        // 300 = 2, and frame point (150,110) maps to (360, frameRect.top + 220).
        float scale = (view.getWidth() - 2 * view.frameRect.left) / 300f;
        return new float[]{x * scale + view.frameRect.left, y * scale + view.frameRect.top};
    }

    private void fill(StickerActivityPath editor, float[] at, String photo) throws Exception {
        StickerViewPath view = editor.findViewById(R.id.sticker);
        // A tap with no movement on an empty slot must start the picker. receiveResult then
        // returns the photo under "path" as if the user had chosen it.
        Touch.send(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Touch.send(view, MotionEvent.ACTION_UP, at[0], at[1]);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo));
        Photos.settle(500);
    }


    @Test
    public void putsPhotosInFrameSlotsAndSavesTheCollage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String red = Photos.write(new File(pictures, "red.png"), 200, 200, Color.RED, 1000).getPath();
        String blue = Photos.write(new File(pictures, "blue.png"), 200, 200, Color.BLUE, 2000).getPath();
        Photos.clear(new File(AppConstants.OUTPUT_IMAGE_FOLDER));

        StyleChooserActivity chooser = Robolectric.buildActivity(StyleChooserActivity.class).setup().get();
        GridView grid = chooser.findViewById(R.id.gridView_frames);
        // Exactly two frames are expected. The settle lets their thumbnails load before the
        // screenshot.
        assertEquals(2, grid.getAdapter().getCount());
        Photos.settle(1000);
        Screens.shot(chooser, "frames-chooser");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The intent the chooser started is fed straight into the editor.
        StickerActivityPath editor = open(shadowOf(chooser).getNextStartedActivity());
        StickerViewPath view = editor.findViewById(R.id.sticker);
        // top and bottom are inside the two slots, and corner is on the frame art.
        float[] top = slot(view, 150, 110), bottom = slot(view, 150, 290), corner = slot(view, 80, 40);
        assertEquals(2, view.getNumberOfRectInFrame());
        assertEquals(FRAME_1, Screens.render(view).getPixel((int) corner[0], (int) corner[1]));

        fill(editor, top, red);
        assertTrue(view.isSlotFilled(0));
        Bitmap now = Screens.render(view);
        assertEquals(Color.RED, now.getPixel((int) top[0], (int) top[1]));
        assertEquals(FRAME_1, now.getPixel((int) corner[0], (int) corner[1]));
        editor.findViewById(R.id.imageViewSave).performClick();
        // Saving with one of the two slots still empty is refused with toast_msg_save_clicked.
        assertEquals(editor.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

        fill(editor, bottom, blue);
        editor.findViewById(R.id.layoutViewAddText).performClick();
        assertTrue(editor.findViewById(R.id.view_add_text).isShown());
        ((EditText) editor.findViewById(R.id.editText_add_text)).setText("Boo");
        editor.findViewById(R.id.imageView_next).performClick();
        editor.findViewById(R.id.layoutViewDrawFreehand).performClick();
        View options = editor.findViewById(R.id.linearLayout_edit_option);
        assertTrue(editor.findViewById(R.id.layouttopBarFreeHand).isShown() && options.isShown());
        // Two calls to onClickEditNotch must leave the edit options shown.
        editor.onClickEditNotch(null);
        editor.onClickEditNotch(null);
        assertTrue(options.isShown());
        Photos.settle(0);
        view.setDrawColor(Color.GREEN);
        Touch.drag(view, top[0] - 60, top[1] + 20, top[0] + 60, top[1] + 20);
        Screens.shot(editor, "frames-editor");
        editor.findViewById(R.id.imageViewSave).performClick();
        // The latest toast is still msg_text_added from the text step until the save's toast
        // appears, so the loop waits up to 60 settles of 50.
        for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast().equals(editor.getString(R.string.msg_text_added)); i++) Photos.settle(50);
        assertEquals(editor.getString(R.string.saved_msg), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(new File(AppConstants.OUTPUT_IMAGE_FOLDER).listFiles()[0].getPath());
        // The saved image is the frame alone, without the view's margins, so view points shift by
        // dx and dy.
        float dx = view.frameRect.left, dy = view.frameRect.top;
        assertEquals(view.getWidth() - 2 * dx, saved.getWidth(), 1);
        assertEquals(view.getHeight() - 2 * dy, saved.getHeight(), 1);
        assertEquals(FRAME_1, saved.getPixel((int) (corner[0] - dx), (int) (corner[1] - dy)));
        assertEquals(Color.BLUE, saved.getPixel((int) (bottom[0] - dx), (int) (bottom[1] - dy)));
        // The green stroke crossed the top slot 20 pixels below its centre, while 30 above the
        // centre the red photo still shows. More than 20 white pixels come from the "Boo" text.
        assertEquals(Color.GREEN, saved.getPixel((int) (top[0] - dx), (int) (top[1] + 20 - dy)));
        assertEquals(Color.RED, saved.getPixel((int) (top[0] - dx), (int) (top[1] - 30 - dy)));
        assertTrue(Photos.count(saved, Color.WHITE) > 20);

        // A one-second hold is a long press in the top slot. Item 0 of its dialog empties slot 0
        // and must leave slot 1 filled.
        Touch.send(view, MotionEvent.ACTION_DOWN, top[0], top[1] - 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Touch.send(view, MotionEvent.ACTION_UP, top[0], top[1] - 40);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(!view.isSlotFilled(0) && view.isSlotFilled(1));
        assertNotEquals(Color.RED, Screens.render(view).getPixel((int) top[0], (int) top[1]));

        fill(editor, top, red);
        // The frames button restarts the chooser. The second frame is then chosen, and the new
        // editor must keep both photos: blue in its rectangle slot at (40,40) and red in its
        // triangle at (150,260).
        editor.findViewById(R.id.layoutViewFrames).performClick();
        Intent back = shadowOf(editor).getNextStartedActivity();
        StyleChooserActivity again = Robolectric.buildActivity(StyleChooserActivity.class, back).setup().get();
        GridView grid2 = again.findViewById(R.id.gridView_frames);
        grid2.performItemClick(grid2.getChildAt(1), 1, 1);
        StickerActivityPath second = open(shadowOf(again).getNextStartedActivity());
        StickerViewPath view2 = second.findViewById(R.id.sticker);
        assertTrue(view2.isSlotFilled(0) && view2.isSlotFilled(1));
        float[] rect = slot(view2, 40, 40), triangle = slot(view2, 150, 260);
        assertEquals(Color.BLUE, Screens.render(view2).getPixel((int) rect[0], (int) rect[1]));
        assertEquals(Color.RED, Screens.render(view2).getPixel((int) triangle[0], (int) triangle[1]));
    }

    @Test
    public void aFrameWithFiveRoundSlotsTakesAPhotoInTheFifth() throws Exception {
        // This template has five circles of radius 25 centred at x 30, 90, 150, 210 and 270 on y
        // 150. The photo goes into the fifth circle, at x 270, so slot index 4 must be filled.
        Template round = new Template();
        round.frameId = "ghostframe1";
        round.stickerList = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) {
            FrameInfo slot = new FrameInfo();
            slot.shape = "circle";
            slot.radius = "25";
            slot.center = (30 + 60 * i) + " 150";
            round.stickerList.add(slot);
        }
        StickerActivityPath editor = open(new Intent().putExtra("frame", round));
        StickerViewPath view = editor.findViewById(R.id.sticker);
        assertEquals(5, view.getNumberOfRectInFrame());
        String red = Photos.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.png"), 200, 200, Color.RED, 1000).getPath();
        fill(editor, slot(view, 270, 150), red);
        assertTrue(view.isSlotFilled(4));

        OverlayItem overlay = new OverlayItem(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), 200, 200);
        // A 100x60 overlay placed at (200,200) must contain (245,225) but not (120,150).
        assertTrue(overlay.containsPoint(245, 225) && !overlay.containsPoint(120, 150));
    }

    @Test
    public void withoutNetworkAFrameNeverSeenCannotOpenAndMissingArtClosesTheEditor() throws Exception {
        // The disk cache is cleared and the active network removed. Tapping the first frame must
        // then start nothing and show check_ntwrk.
        ImageLoader.getInstance().clearDiskCache();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        StyleChooserActivity chooser = Robolectric.buildActivity(StyleChooserActivity.class).setup().get();
        GridView grid = chooser.findViewById(R.id.gridView_frames);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());

        Template missing = new Template();
        missing.frameId = "nosuchframe";
        missing.stickerList = new java.util.ArrayList<>();
        // An editor opened on an unknown frameId with no slots must show the same toast and
        // finish.
        StickerActivityPath editor = open(new Intent().putExtra("frame", missing));
        assertEquals(editor.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
