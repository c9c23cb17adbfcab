/*
 * Robolectric tests for StickerActivityCP in both of its modes. With "iscut" true, a closed finger
 * path on the photo is cut out, shown in a confirm dialog and saved into CutPaths.cutDirectory.
 * With "iscut" false, the saved cuts are listed, pasted with a halo, moved, resized and saved over
 * the photo into AppConstants.OUTPUT_IMAGE_FOLDER. The helpers work together: photo() writes a
 * 200x300 image whose left half is red and right half blue, open() launches the screen on it, and
 * at() turns photo pixels into view coordinates through imageBounds. The last test checks the
 * private rotateRect by reflection, along with trimTransparent and fadeEdges.
 */
package com.km.ghostcamera.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.ghostcamera.Photos;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.Touch;
import com.km.ghostcamera.cutpaste.util.utils.CutPaths;
import com.km.ghostcamera.cutpaste.util.utils.StickerActivityCP;
import com.km.ghostcamera.cutpaste.util.utils.StickerImage;
import com.km.ghostcamera.cutpaste.util.utils.StickerView;
import com.km.ghostcamera.data.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityCPTest {

    /** A 200x300 photo: red left half, blue right half. */
    static File photo() throws Exception {
        File f = Photos.write(new File(Environment.getExternalStorageDirectory(), "photo.png"), 200, 300, Color.RED, 1000);
        // decodeFile gives an immutable bitmap, and setPixel on it would throw, so a mutable
        // ARGB_8888 copy is made first.
        Bitmap b = BitmapFactory.decodeFile(f.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // Columns 100 to 199 turn blue, so any photo pixel with x below 100 stays red and the rest
        // are blue.
        for (int x = 100; x < 200; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // PNG is lossless, so the exact red and blue survive for the later getPixel equality
            // checks; the quality value of 100 has no effect on PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The three extras select the photo, the mode, and whether a result is returned. settle(300)
     * runs before the caller reads view geometry such as imageBounds.
     */
    static StickerActivityCP open(File photo, boolean cut) throws Exception {
        StickerActivityCP screen = Robolectric.buildActivity(StickerActivityCP.class, new Intent()
                .putExtra("url", photo.getPath()).putExtra("iscut", cut).putExtra("result return", true)).setup().get();
        Photos.settle(300);
        return screen;
    }

    static float[] at(StickerView view, float x, float y) {
        // One scale factor serves both axes, because the photo keeps its proportions on screen.
        // Example: if imageBounds is 400 wide with left 40, then s = 2 and photo x 60 maps to 40 +
        // 60 * 2 = 160.
        float s = view.imageBounds.width() / 200f;
        return new float[]{view.imageBounds.left + x * s, view.imageBounds.top + y * s};
    }

    @Test
    public void aPathDrawnRoundPartOfAPhotoIsCutAndSavedAfterConfirmation() throws Exception {
        Photos.clear(new File(CutPaths.cutDirectory));
        StickerActivityCP screen = open(photo(), true);
        StickerView view = screen.findViewById(R.id.sticker);

        // The points (60,100), (140,100) and (60,200) make a right triangle. Its bounding box is
        // 80x100, and it straddles the red/blue border at x = 100.
        float[] a = at(view, 60, 100), b = at(view, 140, 100), c = at(view, 60, 200);
        Touch.send(view, MotionEvent.ACTION_DOWN, a[0], a[1]);
        Touch.send(view, MotionEvent.ACTION_MOVE, b[0], b[1]);
        // This screenshot is taken while the finger is still down, before the path is closed.
        Screens.shot(screen, "cut-magnifier");
        Touch.send(view, MotionEvent.ACTION_MOVE, c[0], c[1]);
        // Lifting the finger at the starting point closes the triangle.
        Touch.send(view, MotionEvent.ACTION_UP, a[0], a[1]);
        Photos.settle(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        Bitmap preview = ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.imageView_cropped)).getDrawable()).getBitmap();
        // Preview pixel (5,5) is photo (65,105), which lies inside the triangle and left of x =
        // 100, so it is red.
        assertEquals(Color.RED, preview.getPixel(5, 5));
        Screens.shot(screen, "cut-confirm");

        // Closing the dialog drops this cut. The tap that follows has no movement, so its path
        // encloses no area, and the msg_areatoosamll toast is expected instead of a dialog.
        confirm.findViewById(R.id.button_close).performClick();
        assertTrue(!confirm.isShowing());
        Touch.send(view, MotionEvent.ACTION_DOWN, a[0], a[1]);
        Touch.send(view, MotionEvent.ACTION_UP, a[0], a[1]);
        Photos.settle(300);
        assertEquals(screen.getString(R.string.msg_areatoosamll), ShadowToast.getTextOfLatestToast());

        Touch.send(view, MotionEvent.ACTION_DOWN, a[0], a[1]);
        Touch.send(view, MotionEvent.ACTION_MOVE, b[0], b[1]);
        Touch.send(view, MotionEvent.ACTION_MOVE, c[0], c[1]);
        Touch.send(view, MotionEvent.ACTION_UP, a[0], a[1]);
        Photos.settle(300);
        // The same triangle is drawn again, and this time done is pressed in its dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        Photos.settle(300);
        assertEquals(screen.getString(R.string.msg_cutphotosaved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        File[] cuts = new File(CutPaths.cutDirectory).listFiles();
        // The directory was cleared at the start, so exactly one file means this save wrote one
        // cut. The result intent must carry that file's path under "path".
        assertEquals(1, cuts.length);
        assertEquals(cuts[0].getPath(), shadowOf(screen).getResultIntent().getStringExtra("path"));
        Bitmap cut = BitmapFactory.decodeFile(cuts[0].getPath());
        // The expected size is 140 - 60 = 80 by 200 - 100 = 100, with 2 pixels of slack.
        assertEquals(80, cut.getWidth(), 2);
        assertEquals(100, cut.getHeight(), 2);
        // In cut coordinates the hypotenuse runs from (80,0) to (0,100), so a point is inside when
        // x/80 + y/100 <= 1. (10,10) is photo (70,110), giving 0.225, so it is red. (60,10) gives
        // 0.85 and is photo (120,110), so it is blue. (70,90) gives 1.775, which is outside, so it
        // is transparent.
        assertEquals(Color.RED, cut.getPixel(10, 10));
        assertEquals(Color.BLUE, cut.getPixel(60, 10));
        assertEquals(0, Color.alpha(cut.getPixel(70, 90)));
    }

    @Test
    public void aCutDrawnPastThePhotosEdgeKeepsOnlyThePhotoInsideTheLine() throws Exception {
        Photos.clear(new File(CutPaths.cutDirectory));
        // This photo is all red and 100x300, so the scale below divides by 100.
        StickerActivityCP screen = open(Photos.write(new File(Environment.getExternalStorageDirectory(), "tall.png"), 100, 300, Color.RED, 1000), true);
        StickerView view = screen.findViewById(R.id.sticker);
        float s = view.imageBounds.width() / 100f, x = view.imageBounds.left, y = view.imageBounds.top;
        // In photo coordinates the path runs (-20,100), (80,100), (80,200), so its first corner
        // lies 20 pixels left of the photo.
        Touch.send(view, MotionEvent.ACTION_DOWN, x - 20 * s, y + 100 * s);
        Touch.send(view, MotionEvent.ACTION_MOVE, x + 80 * s, y + 100 * s);
        Touch.send(view, MotionEvent.ACTION_MOVE, x + 80 * s, y + 200 * s);
        Touch.send(view, MotionEvent.ACTION_UP, x - 20 * s, y + 100 * s);
        Photos.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        Photos.settle(300);
        Bitmap cut = BitmapFactory.decodeFile(new File(CutPaths.cutDirectory).listFiles()[0].getPath());
        // Only x 0 to 80 lies on the photo, so the width is 80.
        assertEquals(80, cut.getWidth(), 2);
        // The hypotenuse is y = x + 120, so at x = 0 the inside spans y 100 to 120, a height of
        // 20. At x = 80 the height is 100. That gives a trapezoid of area 80 * (20 + 100) / 2 =
        // 4800 red pixels, within 200.
        assertEquals(80 * (20 + 100) / 2, Photos.count(cut, Color.RED), 200);
        // Cut pixel (10,50) is photo (10,150), which lies below the hypotenuse at y = 130, so it
        // must be transparent.
        assertEquals(0, Color.alpha(cut.getPixel(10, 50)));
    }

    /** The cut's yellow under its translucent halo. */
    static boolean yellowish(int c) {
        // The pixel must be fully opaque, with red and green high and blue low. This allows for
        // blending while still rejecting the halo and the photo's red and blue.
        return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 150;
    }

    @Test
    public void savedCutsArePastedOnAPhotoWithAHaloAndSaved() throws Exception {
        File cuts = new File(CutPaths.cutDirectory);
        Photos.clear(cuts);
        Photos.clear(new File(AppConstants.OUTPUT_IMAGE_FOLDER));
        // Each of the two cut files is a 120x120 plain square. The list's children carry file
        // paths as tags and must show 2.png first.
        File older = Photos.write(new File(cuts, "1.png"), 120, 120, Color.GREEN, 1000);
        File newer = Photos.write(new File(cuts, "2.png"), 120, 120, Color.YELLOW, 2000);
        StickerActivityCP screen = open(photo(), false);
        StickerView view = screen.findViewById(R.id.sticker);
        LinearLayout list = screen.findViewById(R.id.containerCategory);
        assertEquals(newer.getPath(), list.getChildAt(0).getTag());
        assertEquals(older.getPath(), list.getChildAt(1).getTag());

        screen.findViewById(R.id.imageButtonIcSave).performClick();
        // Saving with nothing pasted is refused with the msg_pls_add_sticker toast.
        assertEquals(screen.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());

        // Tapping the first entry pastes the yellow cut, which is expected to sit at the
        // horizontal centre of the view.
        list.getChildAt(0).performClick();
        Photos.settle(500);
        StickerImage sticker = (StickerImage) view.getImages().get(0);
        assertEquals(view.getWidth() / 2f, sticker.getSource().getX(), 1);
        Bitmap pasted = sticker.getBitmap();
        // The pasted bitmap is wider than the 120-pixel cut because of the halo around it. Its
        // left edge at mid-height is almost transparent, while its centre stays yellow.
        assertTrue(pasted.getWidth() > 120);
        assertTrue(Color.alpha(pasted.getPixel(0, pasted.getHeight() / 2)) < 40);
        assertTrue(yellowish(pasted.getPixel(pasted.getWidth() / 2, pasted.getHeight() / 2)));

        float x = sticker.getSource().getX(), y = sticker.getSource().getY();
        Touch.drag(view, x, y, x - 60, y + 40);
        assertEquals(x - 60, sticker.getSource().getX(), 1);
        Screens.shot(screen, "paste");

        // A tap without movement on the moved sticker opens the halo dialog.
        Touch.send(view, MotionEvent.ACTION_DOWN, x - 60, y + 40);
        Touch.send(view, MotionEvent.ACTION_UP, x - 60, y + 40);
        Dialog halo = ShadowDialog.getLatestDialog();
        SeekBar bar = halo.findViewById(R.id.seekbar_brushsize);
        bar.setProgress(100);
        // setProgress does not fire onStopTrackingTouch, so the listener is called directly. A
        // larger halo must widen the bitmap without moving the sticker.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Photos.settle(500);
        assertTrue(sticker.getBitmap().getWidth() > pasted.getWidth());
        assertEquals(x - 60, sticker.getSource().getX(), 1);

        File output = new File(AppConstants.OUTPUT_IMAGE_FOLDER);
        // The output folder, emptied earlier, is replaced by a plain file so that this save fails
        // with msg_unable_to_save. The file is removed afterwards so that the second save
        // succeeds.
        output.delete();
        assertTrue(output.createNewFile());
        screen.findViewById(R.id.imageButtonIcSave).performClick();
        Photos.settle(500);
        output.delete();
        assertEquals(screen.getString(R.string.msg_unable_to_save), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageButtonIcSave).performClick();
        Photos.settle(500);
        assertEquals(screen.getString(R.string.saved_msg), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(new File(AppConstants.OUTPUT_IMAGE_FOLDER).listFiles()[0].getPath());
        // This is the inverse of at(): view offsets times 200 / displayed width give photo pixels.
        // The saved image is at photo resolution, so (190,10) is still the photo's blue.
        float s = 200f / view.imageBounds.width();
        assertTrue(yellowish(saved.getPixel((int) ((x - 60 - view.imageBounds.left) * s), (int) ((y + 40 - view.imageBounds.top) * s))));
        assertEquals(Color.BLUE, saved.getPixel(190, 10));

        // The halo dialog reference is still held, and its delete button removes the only pasted
        // sticker.
        halo.findViewById(R.id.imageView_delete).performClick();
        assertEquals(0, view.getImages().size());
    }

    @Test
    public void theRulesTheCutAndPasteRestOn() throws Exception {
        StickerActivityCP screen = open(photo(), false);
        // rotateRect is private, so it is reached by reflection. Its arguments are the rect, the
        // degrees, and then 400 and 300.
        Method rotate = StickerActivityCP.class.getDeclaredMethod("rotateRect", RectF.class, int.class, int.class, int.class);
        rotate.setAccessible(true);
        RectF r = new RectF(10, 20, 110, 70);
        // At 180 degrees, (10,20,110,70) becomes (400-110, 300-70, 400-10, 300-20). At 90, left
        // takes the old top 20, top is 400 - right = 290, right takes the old bottom 70, and
        // bottom is 400 - left = 390. At 270, left is 300 - bottom = 230, top takes the old left
        // 10, right is 300 - top = 280, and bottom takes the old right 110.
        assertEquals(new RectF(290, 230, 390, 280), rotate.invoke(screen, r, 180, 400, 300));
        assertEquals(new RectF(20, 290, 70, 390), rotate.invoke(screen, r, 90, 400, 300));
        assertEquals(new RectF(230, 10, 280, 110), rotate.invoke(screen, r, 270, 400, 300));
        assertEquals(r, rotate.invoke(screen, r, 0, 400, 300));

        Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // The red block covers x 10 to 29 and y 5 to 44, so trimming must leave 20x40. A fresh
        // ARGB_8888 bitmap is fully transparent, so the 5x5 one trims to null.
        for (int x = 10; x < 30; x++) for (int y = 5; y < 45; y++) b.setPixel(x, y, Color.RED);
        Bitmap trimmed = screen.trimTransparent(b);
        assertEquals(20, trimmed.getWidth());
        assertEquals(40, trimmed.getHeight());
        assertNull(screen.trimTransparent(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));

        Bitmap faded = screen.fadeEdges(trimmed);
        // The faded edges have alpha 0, and alpha rises inward, so x 3 has less alpha than x 6.
        // The OR forces alpha to 255, so the centre check compares only the colour channels with
        // red.
        assertEquals(0, Color.alpha(faded.getPixel(0, 20)));
        assertEquals(0, Color.alpha(faded.getPixel(10, 0)));
        assertTrue(Color.alpha(faded.getPixel(3, 20)) < Color.alpha(faded.getPixel(6, 20)));
        assertEquals(Color.RED, faded.getPixel(10, 20) | 0xFF000000);
    }
}
