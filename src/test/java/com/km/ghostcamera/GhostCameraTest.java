/*
 * Robolectric tests for capture and blending. A shadow camera hands queued JPEG bytes to the
 * picture callback. The tests cover a failed capture, the ghost overlay's alpha coming from the
 * seekbar, and a second shot opening OverlayActivity. They also cover the editor's blend, swap,
 * save and sensor-listener lifecycle, and the mirroring done by ImageCache.renderToFile.
 */
package com.km.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.util.ImageCache;
import com.km.ghostcamera.util.VerticalSeekBar;
import com.km.ghostcamera.view.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GhostCameraTest.FeedingCamera.class)
public class GhostCameraTest {

    /** The shadow camera, handing over the pictures a test queues. */
    @Implements(Camera.class)
    public static class FeedingCamera extends ShadowCamera {
        /**
         * Static and shared by all tests. Each takePicture polls the next entry in queue order and
         * passes null when the queue is empty.
         */
        static final ArrayDeque<byte[]> pictures = new ArrayDeque<>();
        /**
         * Set to the camera that most recently started its preview, so tests can check its preview
         * state.
         */
        static FeedingCamera last;
        @RealObject Camera camera;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            last = this;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback jpeg) {
            // Stopping the preview before delivering the picture means isPreviewing afterwards
            // shows whether the activity restarted it.
            stopPreview();
            // Only the JPEG callback is called; the shutter and raw callbacks are never invoked.
            jpeg.onPictureTaken(pictures.poll(), camera);
        }
    }

    @org.junit.Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    static byte[] jpeg(int colour) {
        // An 80x60 solid picture. JPEG is lossy, which is why assertColour allows a tolerance.
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static void assertColour(int r, int g, int b, int pixel) {
        // The tolerance of 6 per channel absorbs JPEG rounding.
        assertEquals(r, Color.red(pixel), 6);
        assertEquals(g, Color.green(pixel), 6);
        assertEquals(b, Color.blue(pixel), 6);
    }

    @Test
    public void twoShotsOpenTheBlendEditorWithTheFirstShownTranslucent() throws Exception {
        GhostCameraActivity camera = Robolectric.buildActivity(GhostCameraActivity.class).setup().get();
        assertTrue(FeedingCamera.last.isPreviewing());
        // The empty array is taken first, so the first capture must fail with unable_to_load and
        // the preview must resume.
        FeedingCamera.pictures.add(new byte[0]);
        FeedingCamera.pictures.add(jpeg(Color.RED));
        FeedingCamera.pictures.add(jpeg(Color.BLUE));

        camera.onCapture(null);
        assertEquals(camera.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(FeedingCamera.last.isPreviewing());

        SeekBar bar = camera.findViewById(R.id.seekbar_transparancy);
        // The seekbar sets the ghost ImageView's alpha, while the ghost bitmap's own pixels stay
        // opaque (255).
        bar.setProgress(64);
        camera.onCapture(null);
        ImageView ghost = camera.findViewById(R.id.imageView_ghost);
        assertEquals(255, Color.alpha(((BitmapDrawable) ghost.getDrawable()).getBitmap().getPixel(40, 30)));
        assertEquals(64, ghost.getImageAlpha());
        assertTrue(FeedingCamera.last.isPreviewing());
        Screens.shot(camera, "camera");

        // Moving the bar after a capture must update the ghost's alpha immediately.
        bar.setProgress(200);
        assertEquals(200, ghost.getImageAlpha());
        camera.onCapture(null);
        Intent blend = shadowOf(camera).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), blend.getComponent().getClassName());
        OverlayActivity editor = Robolectric.buildActivity(OverlayActivity.class, blend).setup().get();
        Photos.settle(500);
        OverlayView view = editor.findViewById(R.id.overlay_view);
        // The red first shot is drawn at alpha 200 over the blue one: red 255·200/255 = 200 and
        // blue 255·55/255 = 55.
        assertColour(200, 0, 55, view.getBitmap().getPixel(view.getWidth() / 2, view.getHeight() / 2));
        assertEquals(0, blend.getIntExtra("angle", -1));
    }

    @Test
    public void theBlendEditorBlendsSwapsAndSavesTheBlendCroppedToThePictures() throws Exception {
        File temp = new File(AppConstants.STORAGE_DIR);
        Photos.clear(temp);
        Photos.clear(new File(AppConstants.OUTPUT_IMAGE_FOLDER));
        File first = Photos.write(new File(temp, "1.jpg"), 80, 60, Color.RED, 1000);
        File second = Photos.write(new File(temp, "2.jpg"), 80, 60, Color.BLUE, 2000);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the editor has a sensor to listen to. It must register one
        // listener and remove it on pause.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<OverlayActivity> controller = Robolectric.buildActivity(OverlayActivity.class, new Intent()
                .putExtra("path1", first.getPath()).putExtra("path2", second.getPath()).putExtra("alpha", 128)).setup();
        OverlayActivity editor = controller.get();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        Photos.settle(500);
        OverlayView view = editor.findViewById(R.id.overlay_view);
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        // Blue at alpha 128 over red gives red 255·127/255 = 127 and blue 128.
        assertColour(127, 0, 128, view.getBitmap().getPixel(cx, cy));
        Screens.shot(editor, "overlay");
        ((SeekBar) editor.findViewById(R.id.seekbar_transparancy)).setProgress(255);
        // At 255 the top picture fully hides the bottom one.
        assertColour(0, 0, 255, view.getBitmap().getPixel(cx, cy));
        editor.onSwapeClicked(null);
        // After swapping, red is on top, at the same alpha of 255.
        assertColour(255, 0, 0, view.getBitmap().getPixel(cx, cy));
        editor.onSwapeClicked(null);
        ((SeekBar) editor.findViewById(R.id.seekbar_transparancy)).setProgress(128);
        VerticalSeekBar bar = editor.findViewById(R.id.seekbar_transparancy);
        int[] stopped = {-1};
        bar.setSeekBarStopListener(position -> stopped[0] = position);
        // A release 40 px below the bar's bottom edge must report position 0 to the stop listener.
        Touch.send(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() + 40);
        assertEquals(0, stopped[0]);
        bar.setProgress(128);

        editor.onSaveClicked(null);
        // Saving runs off the main thread, so the test polls up to 100 times at 50 ms each until a
        // toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) Photos.settle(50);
        assertEquals(editor.getString(R.string.saved_msg), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(AppConstants.OUTPUT_IMAGE_FOLDER).listFiles();
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view.getWidth(), png.getWidth());
        // The saved PNG is cropped to the pictures' fitted rect: it is as wide as the view and
        // 60/80 of that in height, within 1 px. For example, a 480 px view gives 360. Blended
        // colour at both corners shows the crop leaves no empty margin.
        assertEquals(view.getWidth() * 60 / 80, png.getHeight(), 1);
        assertColour(127, 0, 128, png.getPixel(0, 0));
        assertColour(127, 0, 128, png.getPixel(png.getWidth() - 1, png.getHeight() - 1));
        // The two inputs and their temporary folder must all be gone after saving.
        assertFalse(first.exists() || second.exists() || temp.exists());

        // Without path extras the editor must warn and finish.
        OverlayActivity missing = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        assertEquals(missing.getString(R.string.saved_warning_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void aFrontPictureIsSavedMirroredAndItsCopyDrawnAtTheAlpha() throws Exception {
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int x = 40; x < 80; x++) for (int y = 0; y < 60; y++) picture.setPixel(x, y, Color.BLUE);
        String path = AppConstants.STORAGE_DIR + "front.jpg";
        // The left half of the source is red, so the returned copy reading blue at (10, 30) shows
        // it is mirrored. Its pixel alpha is 100.
        Bitmap copy = new ImageCache(Robolectric.buildActivity(GhostCameraActivity.class).get())
                .renderToFile(picture, 1, path, 100);
        assertEquals(100, Color.alpha(copy.getPixel(10, 30)));
        // Forcing the alpha byte to opaque compares only the colour.
        assertEquals(Color.BLUE, copy.getPixel(10, 30) | 0xFF000000);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertColour(0, 0, 255, saved.getPixel(10, 30));
        assertColour(255, 0, 0, saved.getPixel(70, 30));
    }
}
