/*
 * Writes a photo to a given path as a JPEG, optionally flipped left-to-right first. It also
 * returns a separate ARGB copy drawn at a chosen alpha for use on screen. The constructor picks
 * and creates a storage directory: the app's storage folder when external storage is mounted,
 * otherwise the context's cache directory. renderToFile works on a mutable copy, so the caller's
 * bitmap is not changed. It writes the compressed bytes through copyStream, which pumps one stream
 * into the other.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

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

public class ImageCache {
    /**
     * This map is static, so it is shared by all instances. The weak references let the garbage
     * collector reclaim the bitmaps whenever nothing else holds them.
     */
    public static HashMap<String, WeakReference<Bitmap>> weakBitmapCache = new HashMap<String, WeakReference<Bitmap>>();
    private List<String> savedPaths;
    File lastFile = null;
    private Context context;
    private File cacheDir;

    public ImageCache(Context context) {
        this.context = context;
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

    /**
     * The caller gets the alpha-blended bitmap back. It is null when the copy fails or when a
     * general exception is caught. An out-of-memory error or an IOException keeps whatever merge
     * held at that point.
     */
    public Bitmap renderToFile(Bitmap picture, int mirror, String filePath, int alpha) {

        InputStream inputStream = null;
        Bitmap merge = null;

        Bitmap copy = picture.copy(picture.getConfig(), true);

        // A new list is made on each call, so it only ever holds the latest path.
        savedPaths = new ArrayList<String>();

        File file = new File(filePath);
        // Any existing file is removed first, so the new JPEG replaces it instead of being
        // appended to it.
        if (file.exists()) {
            file.delete();
        }
        savedPaths.add(file.getAbsolutePath());
        if (copy != null) {

            try {

                // Only the value 1 flips the image; any other value leaves it unmirrored.
                if (mirror == 1) {
                    // Flip horizontally
                    Matrix mirrorY = new Matrix();
                    // This 3x3 matrix scales x by -1 and leaves y unchanged, which flips the image
                    // horizontally. Bitmap.createBitmap then shifts the result back into positive
                    // coordinates.
                    float[] mirrorValues = {-1, 0, 0, 0, 1, 0, 0, 0, 1};

                    mirrorY.setValues(mirrorValues);
                    Matrix matrix = new Matrix();
                    matrix.postConcat(mirrorY);

                    copy = Bitmap.createBitmap(copy, 0, 0,
                            copy.getWidth(), copy.getHeight(), matrix, true);

                }


                merge = Bitmap.createBitmap(copy.getWidth(), copy.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(merge);
                Paint tpaint = new Paint();
                tpaint.setFilterBitmap(true);
                // The alpha applies only to the returned merge bitmap. The file gets the copy at
                // full opacity.
                tpaint.setAlpha(alpha);
                canvas.drawBitmap(copy, 0, 0, tpaint);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The file gets JPEG quality 85 from the copy, not from merge. The bytes are
                // buffered in memory and then copied to the file.
                copy.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                inputStream = new ByteArrayInputStream(
                        stream.toByteArray());

                OutputStream fout = new FileOutputStream(file);
                copyStream(inputStream, fout);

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
     * Copies in 1024-byte chunks until read returns -1 at end of stream. Neither stream is closed
     * here; the caller closes both.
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
