package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;

import com.km.ghostcamera.data.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Saves a camera bitmap as a JPEG file and returns an alpha-blended copy of it.
 */
public class ImageCache {
    public static HashMap<String, WeakReference<Bitmap>> weakBitmapCache = new HashMap<String, WeakReference<Bitmap>>();
    private List<String> savedPaths;
    File lastFile = null;
    private Context context;
    private File cacheDir;

    public ImageCache(Context context) {
        this.context = context;
        // Uses the shared storage directory when external media is mounted, and otherwise the
        // app's private cache.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(AppConstants.STORAGE_DIR);
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public Bitmap renderToFile(Bitmap tbp, int mirror, Point imageSize, Camera.Size pictureSize, String MediaFileURL, int alpha) {

        InputStream inputStream = null;
        Bitmap merge = null;
        // These sizes are computed but never read afterward, so the scaling step has no effect on
        // the output.
        int imageW = imageSize.x / 2;
        int imageH = Math.min(imageSize.x, imageSize.y) / 2;
        int newHeight;
        int newWidth;
        if (imageW < imageH) {
            float aspecRatio = (float) tbp.getHeight() / (float) tbp.getWidth();
            newHeight = Math.round(imageW * aspecRatio);
            newWidth = imageW;
        } else if (imageH < imageW) {
            float aspecRatio = (float) tbp.getWidth() / (float) tbp.getHeight();
            newWidth = Math.round(imageH * aspecRatio);
            newHeight = imageH;


        }

        // The bitmap is copied as mutable so that mirroring and drawing never change the caller's
        // bitmap.
        Bitmap tbp1 = tbp.copy(tbp.getConfig(), true);

        savedPaths = new ArrayList<String>();
        // Both ratios are computed and never used.
        float previewRatio = pictureSize.width * 1.0f / pictureSize.height
                * 1.0f;
        float thumbnailRatio = tbp1.getWidth() * 1.0f / tbp1.getHeight()
                * 1.0f;

        File file = new File(MediaFileURL);
        // Any existing file at the path is removed first, so the new JPEG replaces it.
        if (file.exists()) {
            file.delete();
        }
        savedPaths.add(file.getAbsolutePath());
        if (tbp1 != null) {

            try {

                if (mirror == 1) {
                    // Flip horizontally
                    Matrix mirrorY = new Matrix();
                    // A 3x3 matrix that negates x, giving a horizontal mirror; createBitmap shifts
                    // the result back into positive coordinates.
                    float[] mirrorY2 = {-1, 0, 0, 0, 1, 0, 0, 0, 1};

                    mirrorY.setValues(mirrorY2);
                    Matrix matrix = new Matrix();
                    matrix.postConcat(mirrorY);

                    tbp1 = Bitmap.createBitmap(tbp1, 0, 0,
                            tbp1.getWidth(), tbp1.getHeight(), matrix, true);

                }


                merge = Bitmap.createBitmap(tbp1.getWidth(), tbp1.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(merge);
                Paint tpaint = new Paint();
                tpaint.setFilterBitmap(true);
                // The alpha applies only to the returned merge bitmap. The file gets tbp1 at full
                // opacity.
                tpaint.setAlpha(alpha);
                canvas.drawBitmap(tbp1, 0, 0, tpaint);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The JPEG is encoded into memory first and then copied to the file, so the whole
                // encoding is held in memory at once.
                tbp1.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                inputStream = new ByteArrayInputStream(
                        stream.toByteArray());

                OutputStream fout = new FileOutputStream(file);
                copyStream(inputStream, fout);
                ;

                // On failure the file stream is not closed. After an I/O error the partially drawn
                // merge bitmap is still returned, but any other exception gives null.
                fout.close();
            } catch (OutOfMemoryError e) {

                e.printStackTrace();
                System.gc();
            } catch (ConnectTimeoutException e) {

            } catch (IOException e) {

            } catch (Exception e) {

                e.printStackTrace();
                merge = null;

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return merge;
    }

    /**
     * Copies in 1 KB chunks. Read and write errors are swallowed, so a short copy looks the same
     * as a full one.
     */
    public void copyStream(InputStream input, OutputStream output) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
        }
    }

}
