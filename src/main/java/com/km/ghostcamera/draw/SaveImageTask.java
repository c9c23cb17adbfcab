/*
 * Saves an edited picture as a PNG in the background. A non-cancelable progress dialog shows
 * before the work starts. In the background, the rectangle is cut out of the bitmap and compressed
 * to the first path given to execute. Back on the UI thread, the dialog is dismissed and a toast
 * reports success or failure. Execute must be given at least one path.
 */
package com.km.ghostcamera.draw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.Toast;

import com.km.ghostcamera.R;

import java.io.FileOutputStream;

/**
 * Writes the edited picture, cut to the photo's rectangle, as a PNG over the path it is executed
 * with, behind a progress dialog, then says with a toast whether it was saved.
 */
public class SaveImageTask extends AsyncTask<String, Void, Boolean> {
    private final Activity activity;
    private final Bitmap bitmap;
    private final RectF rect;
    private final ProgressDialog progressDialog;

    public SaveImageTask(Activity activity, Bitmap bitmap, RectF rect) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.rect = rect;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.msg_saveprogress));
        // Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. Try-with-resources closes the stream even when cutting or
        // compressing fails.
        try (FileOutputStream out = new FileOutputStream(paths[0])) {
            // The rectangle's float edges are truncated to ints. A rectangle reaching outside the
            // bitmap makes createBitmap throw, and the catch below turns that into a failure.
            Bitmap cut = Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
            // PNG is lossless, so the quality value 100 has no effect on the output. compress
            // returns false when writing fails.
            return cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes false, which shows the save-failed toast.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        progressDialog.dismiss();
        Toast.makeText(activity, saved ? R.string.msg_saved : R.string.msg_savefailed, Toast.LENGTH_SHORT).show();
    }
}
