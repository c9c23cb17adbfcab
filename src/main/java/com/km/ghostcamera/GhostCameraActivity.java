/*
 * Runs a two-shot camera. The camera for cameraId is opened in onResume and released in onPause,
 * and the preview goes to the surface holder. Each shot is decoded and saved through
 * ImageCache.renderToFile under a millisecond-stamped name. The first shot's path is kept, and its
 * rendered bitmap is shown over the preview at the seek bar's alpha. The second shot starts
 * OverlayActivity with both paths, the alpha and the last orientation angle, then finishes this
 * activity.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.util.ImageCache;
import com.km.ghostcamera.util.VerticalSeekBar;

/**
 * The double-exposure camera: the first shot is shown translucent over the live preview so the
 * second can be lined up; after the second, the blend editor opens on both.
 */
public class GhostCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private SurfaceHolder holder;
    private ImageView ghostView;
    /**
     * Null until the first shot is saved; onPictureTaken uses it to tell a first shot from a
     * second.
     */
    private String firstPath;
    /**
     * Ghost opacity from 0 to 255, matching the seek bar's max and setImageAlpha's range; it
     * starts at 128, about half.
     */
    private int alpha = 128;
    /**
     * The last bucketed device rotation. It stays 0 if the sensor cannot detect orientation.
     */
    private int angle;
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghost_camera);
        ghostView = (ImageView) findViewById(R.id.imageView_ghost);
        holder = ((SurfaceView) findViewById(R.id.surfaceView_preview)).getHolder();
        holder.addCallback(this);
        VerticalSeekBar transparency = (VerticalSeekBar) findViewById(R.id.seekbar_transparancy);
        // A max of 255 lets the progress go straight into setImageAlpha with no scaling.
        transparency.setMax(255);
        transparency.setProgress(alpha);
        transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alpha = progress;
                ghostView.setImageAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The switch button is hidden when the device has only one camera.
        findViewById(R.id.button_switch_camera).setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // Worked values: rotation 100 gives (145 / 90) * 90 = 90, so the angle is 270.
            // Rotation 350 gives 360, so the angle is 0. The unknown reading -1 gives 0, so the
            // angle is also 0.
            @Override
            public void onOrientationChanged(int rotation) {
                // The same four buckets as OverlayActivity: upright 0, upside down 180, turned 90 or 270.
                angle = (360 - (rotation + 45) / 90 * 90) % 360;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new camera is opened on every resume, so onPause must release it to keep the pairing
        // balanced.
        camera = Camera.open(cameraId);
        startPreview();
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        orientationListener.disable();
        // The camera is nulled after release so that surfaceCreated will not use a released camera
        // while paused.
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    /**
     * Also called after each shot, because the platform camera stops its preview after
     * takePicture. A failure is only printed, and the preview stays off.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // onResume can run before the surface exists, so the preview is started again once it
        // does.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public void onCapture(View v) {
        camera.takePicture(null, null, this);
    }

    public void onSwitchCamera(View v) {
        // The current camera is released through onPause, the facing is flipped, and onResume
        // opens the other camera.
        onPause();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        onResume();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // Null or undecodable data shows a toast and restarts the preview; firstPath is unchanged,
        // so the next shot still counts as the same step.
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture == null) {
            Toast.makeText(this, R.string.unable_to_load, Toast.LENGTH_SHORT).show();
            startPreview();
            return;
        }
        String path = AppConstants.STORAGE_DIR + System.currentTimeMillis() + ".jpg";
        // The second argument is 1 for the front camera and 0 otherwise; the returned bitmap is
        // what the ghost view shows.
        Bitmap ghost = new ImageCache(this).renderToFile(picture, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0,
                path, 255);
        if (firstPath == null) {
            firstPath = path;
            ghostView.setImageBitmap(ghost);
            ghostView.setImageAlpha(alpha);
            startPreview();
        } else {
            // The editor draws path2 over path1 at the alpha: the ghost over the scene, as previewed.
            startActivity(new Intent(this, OverlayActivity.class).putExtra("path1", path)
                    .putExtra("path2", firstPath).putExtra("alpha", alpha).putExtra("angle", angle));
            // Finishing here means going back from the editor does not return to a camera that
            // already holds a first shot.
            finish();
        }
    }
}
