/*
 * Saves an edited image to external storage on a background thread while a modal spinner is shown.
 * onPreExecute shows the dialog on the UI thread. doInBackground trims the transparent border from
 * the bitmap, writes it as a timestamped PNG, and records success in a field. onPostExecute then
 * dismisses the dialog and shows an ad if one is ready, otherwise a success or failure toast. The
 * dialog is built in the constructor, so the task must be created on the UI thread.
 */
package com.km.ghostcamera.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.rennero.adclient.AdManager;
import com.km.ghostcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Integer, Void> {
    private Bitmap bitmap;
    private Activity activity;
    /**
     * This flag is set in doInBackground and read in onPostExecute. AsyncTask makes the background
     * result visible on the UI thread.
     */
    private boolean saved;
    private ProgressDialog progressDialog;

    public SaveImageTask(Activity act, Bitmap bmp) {
        activity = act;
        bitmap = bmp;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.msg_saveprogress));
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
    }

    // Crops away the fully transparent border around the image content
    private Bitmap trimBitmap(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;
        // Every pixel is read with getPixel, so the cost grows with width times height.
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    minX = minX > i ? i : minX;
                    minY = minY > j ? j : minY;
                    maxX = maxX < i ? i : maxX;
                    maxY = maxY < j ? j : maxY;
                }
            }
        }
        // The bounds are inclusive: a 10x10 block at 0..9 yields a 10x10 crop. A bitmap with no
        // opaque pixel gives no positive size, and then the untouched bitmap is returned.
        int w = maxX - minX + 1;
        int h = maxY - minY + 1;
        if (w > 0 && h > 0) {
            return Bitmap.createBitmap(bitmap, minX, minY, w, h);
        }
        return bitmap;
    }

    public static String generateFileName() {
        // The name is fourteen digits, from year down to seconds, plus .png. Two saves within the
        // same second get the same name, so the second write replaces the first file.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
    }

    private boolean saveBitmap() {
        boolean saved;
        bitmap = trimBitmap(bitmap);
        // The path is the external storage root, then the image_path string resource, then the
        // generated name. All three are joined without added separators.
        String filePath = Environment.getExternalStorageDirectory().toString() + activity.getString(R.string.image_path) + generateFileName();
        File file = new File(filePath);
        // Missing parent folders are created before the stream is opened, so a first save does not
        // fail for a missing directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        // When trimming returned the original bitmap, this recycles the caller's bitmap as well.
        // The caller must not draw it after starting the task.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return saved;
    }

    @Override
    protected Void doInBackground(Void... params) {
        saved = saveBitmap();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressDialog.dismiss();
        if (saved) {
            // A successful save shows an ad when one is ready. The saved toast appears only when
            // no ad is ready.
            if (AdManager.isAdReady(activity.getApplication())) {
                AdManager.showAd();
            }else {
                Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
        super.onPreExecute();
    }
}
