/*
 * Checks EditActivity, the erase editor, on cut images made by cut(). The first test erases a band
 * with touches, checks the view's pixel (60,60) during and after the stroke, and undoes and redoes
 * the band. It then drags in zoom mode, which changes the rendering without erasing, and saves
 * with "result return". The saved file is overwritten in place with a 60x60 image, the size of the
 * red square rather than the 100x100 source. The second test checks three cases that show
 * msg_unable_to_save or msg_select_photo and write nothing: a fully erased cut, a path that can no
 * longer be written, and no path at all.
 */
package com.km.ghostcamera.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.km.ghostcamera.Photos;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.Touch;
import com.km.ghostcamera.cutpaste.util.utils.EditActivity;
import com.km.ghostcamera.cutpaste.util.utils.EraseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /** A cut: an opaque red square (size x size, centred) on a transparent 100x100 picture. */
    static File cut(String name, int size) throws Exception {
        // from centres the square. For size 60, from is 20 and the square covers 20..79 on both
        // axes; for size 10 it covers 45..54. An odd size such as 5 gives from 48, because of
        // integer division, so it covers 48..52. The name may include a subfolder, which must
        // already exist.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        int from = 50 - size / 2;
        for (int x = from; x < from + size; x++) for (int y = from; y < from + size; y++) b.setPixel(x, y, Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }


    @Test
    public void erasesUndoesRedoesZoomsAndSavesTheCutOverItsFile() throws Exception {
        File file = cut("cut.png", 60);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("editimagepath", file.getPath()).putExtra("result return", true)).setup().get();
        EraseView view = editor.findViewById(R.id.sticker);
        // fit and the centre turn picture pixels into view pixels, assuming the 100-pixel picture
        // fills the smaller view side and is centred. For a view 480 wide that is narrower than it
        // is tall, fit is 4.8, so cx - 45 * fit falls on picture x 5.
        float fit = Math.min(view.getWidth(), view.getHeight()) / 100f, cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        assertEquals(Color.RED, view.getErasedBitmap().getPixel(50, 50));

        Touch.send(view, MotionEvent.ACTION_DOWN, cx - 45 * fit, cy);
        Touch.send(view, MotionEvent.ACTION_MOVE, cx, cy);
        // While the finger is down, the view's pixel (60,60) is opaque; after UP it is transparent
        // again.
        assertEquals(255, Color.alpha(Screens.render(view).getPixel(60, 60)));
        Screens.shot(editor, "erase-magnifier");
        Touch.send(view, MotionEvent.ACTION_MOVE, cx + 45 * fit, cy);
        Touch.send(view, MotionEvent.ACTION_UP, cx + 45 * fit, cy);
        assertEquals(0, Color.alpha(Screens.render(view).getPixel(60, 60)));
        Bitmap erased = view.getErasedBitmap();
        // The stroke runs along picture row 50 from x 5 to x 95. It clears (50,50) and (25,50),
        // but the brush does not reach (50,25).
        assertEquals(0, Color.alpha(erased.getPixel(50, 50)));
        assertEquals(0, Color.alpha(erased.getPixel(25, 50)));
        assertEquals(Color.RED, erased.getPixel(50, 25));
        editor.onUndoClick(null);
        assertEquals(Color.RED, view.getErasedBitmap().getPixel(50, 50));
        editor.onRedoClick(null);
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(50, 50)));

        // After onZoomClick, a drag along picture row 30 leaves (50,30) red while changing what is
        // drawn, so in this mode touches move the view instead of erasing.
        editor.onZoomClick(null);
        Bitmap before = Screens.render(view);
        Touch.drag(view, cx, cy - 20 * fit, cx + 40, cy - 20 * fit);
        assertEquals(Color.RED, view.getErasedBitmap().getPixel(50, 30));
        assertFalse(before.sameAs(Screens.render(view)));
        editor.onDeleteClick(null);

        // In the saved 60x60 image, (30,30) is source (50,50) in the erased band, and (30,2) is
        // source (50,22), still red.
        editor.findViewById(R.id.imageButtonIcDone).performClick();
        Photos.settle(300);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(file.getPath(), shadowOf(editor).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(30, 30)));
        assertEquals(Color.RED, saved.getPixel(30, 2));
    }

    @Test
    public void aCutErasedWholeOrUnwritableOrNoCutAtAllIsNotSaved() throws Exception {
        File file = cut("small.png", 10);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("editimagepath", file.getPath())).setup().get();
        EraseView view = editor.findViewById(R.id.sticker);
        ((SeekBar) editor.findViewById(R.id.seekBarBrushSize)).setProgress(100);
        Touch.drag(view, view.getWidth() / 2f - 60, view.getHeight() / 2f, view.getWidth() / 2f + 60, view.getHeight() / 2f);
        editor.findViewById(R.id.imageButtonIcDone).performClick();
        Photos.settle(300);
        assertEquals(editor.getString(R.string.msg_unable_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, BitmapFactory.decodeFile(file.getPath()).getPixel(50, 50));

        File folder = new File(Environment.getExternalStorageDirectory(), "gone");
        folder.mkdirs();
        File lost = cut("gone/lost.png", 60);
        EditActivity unwritable = Robolectric.buildActivity(EditActivity.class, new Intent()
                .putExtra("editimagepath", lost.getPath()).putExtra("result return", true)).setup().get();
        // After the editor has opened, the cut and its folder are deleted and a plain file takes
        // the folder's name, so the save cannot write there. The plain file is deleted after the
        // check.
        assertTrue(lost.delete() && folder.delete() && folder.createNewFile());
        unwritable.findViewById(R.id.imageButtonIcDone).performClick();
        Photos.settle(300);
        folder.delete();
        assertEquals(editor.getString(R.string.msg_unable_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());

        // Without "editimagepath", the editor finishes at once and asks for a photo with
        // msg_select_photo.
        EditActivity none = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertTrue(ShadowToast.showedToast(none.getString(R.string.msg_select_photo)));
    }
}
