/*
 * Builds a picture collage from a downloaded frame template, letting the user fill each slot with
 * a photo, draw freehand, add text and save the result as a PNG. After the view is laid out,
 * loadFrame parses the template into anchor points, circle radii and polygon paths, downloads the
 * frame image and may refill slots from CollageCache.recentPaths. Tapping a slot opens the image
 * picker, and the picked image becomes a sticker clipped to a path built by mapRect and the stored
 * scale factors. mapRect writes scaleX and scaleY, so it has to run before any code that reads
 * them. Saving checks that every slot is filled, renders the view into a bitmap, then crops and
 * writes it in the background.
 */
package com.km.ghostcamera.frames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.rennero.adclient.AdClient;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.R;
import com.km.ghostcamera.customgallery.ImagePickerActivity;
import com.km.ghostcamera.pinchtozoom.MultiTouchController.PointInfo;
import com.km.ghostcamera.util.BitmapLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StickerActivityPath extends Activity implements View.OnClickListener, StickerViewPath.OnStickerTapListener, StickerViewPath.OnButtonClickListener {

    /**
     * The collage view that holds the frame, the stickers, the slot paths and the drawing; every
     * edit in this activity goes through it.
     */
    private StickerViewPath st;
    private static final int PICK_IMAGE = 100;
    /**
     * Filled only when the picker returns a list instead of a single "path" extra; only its first
     * entry is used.
     */
    ArrayList<String> imagePaths;
    /**
     * Slot index from the last tap; addStickerFromImage subtracts one from it, so it is treated as
     * one-based.
     */
    private int selectedIndex;
    /**
     * Shown in SaveCollageTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog savingDialog;

    /**
     * View size in pixels, written in place by onGlobalLayout; it sets the sticker bitmap sizes
     * and is the view size that mapRect scales into.
     */
    private Point canvasSize = new Point();

    // controller
    private TextStickerPanel defaultClickHandler;
    private View addTextView;
    private RelativeLayout addTextLayout;
    /**
     * Template whose stickerList gives one element per slot; it comes from CollageCache or from
     * the launching intent.
     */
    private Template frame;

    private Toast networkErrorToast;
    private View topBarLayout;
    private ImageLoader imageLoader;
    private ProgressDialog collageDialog = null;
    //path points
    private ArrayList<ArrayList<Point>> pathPoints = new ArrayList<ArrayList<Point>>();
    /**
     * One anchor per template element, in template pixel coordinates; a slot's index is its
     * position in this list.
     */
    private ArrayList<Point> anchorPoints = new ArrayList<Point>();
    /**
     * Resized by loadFrame to the element count; only circle elements get a non-zero radius.
     */
    private int[] radii = new int[4];
    private ArrayList<FrameInfo> dstelements = new ArrayList<FrameInfo>();
    /**
     * Template-to-view scale factors, written as a side effect of mapRect and read by the
     * path-building code and selectStickerInRegion.
     */
    private float scaleX;
    private float scaleY;

    /**
     * Brush width from the seek bar, held at 10 or more.
     */
    private int brushSize;
    private Intent intent;
    private int frameNumber;
    private boolean launchedFromChooser;
    private View addTextMainLayout;
    private View addTextFontLayout;
    private ImageView addTextButton;
    private ImageView drawFreehandButton;
    private LinearLayout editOptionLayout;
    private RelativeLayout editOptionsRoot;
    private Bitmap placeholderBitmap;
    private ImageView notchButton;
    private SeekBar brushSizeSeekBar;
    private ProgressDialog loadingDialog;
    boolean isProcessing = false;

    /**
     * Decodes a drawable into an RGB_565 bitmap, which has no alpha channel; returns null if
     * decoding throws.
     */
    private Bitmap loadResourceBitmap(int resourceId, boolean scale) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // With inScaled the decoder scales the image to the screen density; without it the
            // pixel size of the resource is kept.
            if (scale)
                options.inScaled = true;
            else
                options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId,
                    options);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Builds a PNG name from the current time down to the second, 14 digits plus ".png"; two saves
     * within the same second get the same name, and the second file overwrites the first.
     */
    public static String createFileName() {
        Date m_date = new Date();
        String date_string = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(m_date);
        date_string = date_string + ".png";
        return date_string;
    }

    private void saveCollage(Bitmap collageBitmap) throws FileNotFoundException {
        new SaveCollageTask(collageBitmap).execute();
    }

    /**
     * Writes a captured collage to external storage off the UI thread, then reports the outcome
     * and recycles the bitmap it holds.
     */
    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

        Bitmap collageBitmap;
        /**
         * The path is fixed when the task is constructed on the UI thread: external storage root,
         * then the configured folder string, then the timestamp name.
         */
        String outputPath = Environment.getExternalStorageDirectory()
                .toString()
                + getString(R.string.image_path)
                + createFileName();
        File outputFile = new File(outputPath);
        /**
         * Stays false unless the PNG write finishes, so a recycled input bitmap or any I/O error
         * leads to the warning toast.
         */
        boolean success = false;

        public SaveCollageTask(Bitmap bmp) {
            this.collageBitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        protected Void doInBackground(Void... params) {
            // A bitmap that was already recycled is skipped entirely, and no file is written.
            if (!collageBitmap.isRecycled()) {
                // Cropping drops the transparent margin around the frame before encoding.
                collageBitmap = cropToContent(collageBitmap);
                // Creates the target folder on first save; the output stream would fail if the
                // folder were missing.
                outputFile.getParentFile().mkdirs();
                try {
                    // try-with-resources closes the stream even when compress or flush throws; the
                    // exception is then caught below.
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        collageBitmap
                                .compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                    }
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

            }
            return null;
        }

        /**
         * Runs on the UI thread after the write, so it can dismiss the dialog and show toasts.
         */
        protected void onPostExecute(Void s) {
            savingDialog.dismiss();
            if (success) {
                // On success an ad is shown if AdClient reports one loaded; the saved toast
                // appears only when there is no ad.
                if (AdClient.isAdLoaded(getApplication())) {
                    AdClient.showAd();
                } else {
                    Toast.makeText(StickerActivityPath.this,
                            getString(R.string.saved_msg), Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                Toast.makeText(StickerActivityPath.this,
                        getString(R.string.saved_warning_msg), Toast.LENGTH_LONG)
                        .show();
            }
            // Recycles the bitmap this task now holds, which is the cropped copy when cropping
            // made a new one.
            if (collageBitmap != null) {
                collageBitmap.recycle();
                collageBitmap = null;
            }
            super.onPostExecute(s);

        }

    }

    // Marks the first slot whose anchor lies inside the given path as empty again.
    private void selectStickerInRegion(PointInfo ss,
            Path path) {
        // The region is the filled path clipped to its own bounds, truncated to whole pixels, so
        // contains() tests points against the slot's shape.
        Region r = new Region();
        RectF rectf1 = new RectF();
        path.computeBounds(rectf1, true);
        r.setPath(path, new Region((int) rectf1.left, (int) rectf1.top, (int) rectf1.right, (int) rectf1.bottom));

        for (int i = 0; i < anchorPoints.size(); i++) {
            float x = anchorPoints.get(i).x;

            float y = anchorPoints.get(i).y;
            // Anchors are in template coordinates, so they get the same scale and frameRect offset
            // as the clip paths, using whatever scaleX and scaleY the last mapRect call left.
            if (r.contains((int) (x * scaleX + st.frameRect.left), (int) (y * scaleY + st.frameRect.top))) {
                st.setSlotEmpty(i);
                break;
            }

        }
    }

    /**
     * Turns the picked image into a sticker for the tapped slot and marks the slot filled. It runs
     * on a background thread from onActivityResult and needs selectedIndex of at least 1 and a
     * frame already loaded, since mapRect reads the view's bitmap.
     */
    private void addStickerFromImage(String imagePath) {
        Path p = new Path();

        float x = anchorPoints.get(selectedIndex - 1).x;

        float y = anchorPoints.get(selectedIndex - 1).y;
        // The picked image is loaded at no more than half the canvas size in each direction.
        Bitmap op = BitmapLoader.loadScaledBitmap(this, canvasSize.x / 2, canvasSize.y / 2, true, null, imagePath);
        // A non-empty pathPoints means the template has polygon slots; otherwise every slot is
        // handled as a circle.
        if (pathPoints.size() > 0) {
            RectF rectf = new RectF(x, y, x, y);
            // Called before the vertex loop because it sets scaleX and scaleY, which the loop
            // uses; a zero-size rect is enough because only that side effect and the mapped corner
            // are needed.
            RectF rectf1 = mapRect(canvasSize, rectf);
            ArrayList<Point> obj = pathPoints.get(selectedIndex - 1);
            boolean isfirst = true;
            for (int i = 0; i < obj.size(); i++) {
                if (isfirst) {
                    isfirst = !isfirst;
                    // Vertices map to view space as template value times scale plus the frame
                    // offset; for example x = 100 with scaleX = 2 and frameRect.left = 20 gives
                    // 220.
                    float x1 = obj.get(i).x * scaleX;

                    float y1 = obj.get(i).y * scaleY;
                    // The first vertex starts the outline and each later one adds a straight edge;
                    // the path is not closed, but a filled path or Region still closes it.
                    p.moveTo(x1 + st.frameRect.left, y1 + st.frameRect.top);

                } else {

                    float x1 = obj.get(i).x * scaleX;

                    float y1 = obj.get(i).y * scaleY;
                    p.lineTo(x1 + st.frameRect.left, y1 + st.frameRect.top);

                }
            }
            Resources mResources = getResources();
            StickerData stickerData = new StickerData(op, mResources);
            // The sticker gets the unmapped zero-size anchor rect, while the slot path gets the
            // mapped rect and the view-space outline.
            stickerData.setRect(rectf);
            stickerData.setImagePath(imagePath);
            stickerData.setFreeSticker(false);
            st.addSticker(stickerData);
            st.addSlotPath(getBaseContext(), rectf1, p);
            st.setSlotFilled(selectedIndex - 1);
        } else {
            // Circle slots pack the centre into left and top and the radius into right and bottom,
            // and mapRect scales the rect as it is.
            RectF rectf = new RectF(anchorPoints.get(selectedIndex - 1).x, anchorPoints.get(selectedIndex - 1).y, radii[selectedIndex - 1], radii[selectedIndex - 1]);
            RectF rectf1 = mapRect(canvasSize, rectf);
            // The centre is the mapped left and top; for example anchor (100, 80) with both ratios
            // 2 and frameRect.left/top of 10 and 20 gives centre (210, 180).
            p.addCircle(rectf1.left, rectf1.top, rectf1.bottom, Path.Direction.CW);
            Resources mResources = getResources();
            StickerData stickerData = new StickerData(op, mResources);
            stickerData.setRect(rectf1);
            stickerData.setImagePath(imagePath);
            stickerData.setFreeSticker(false);
            st.addSticker(stickerData);
            st.addSlotPath(getBaseContext(), rectf1, p);
            st.setSlotFilled(selectedIndex - 1);
        }
    }

    /**
     * Same geometry as addStickerFromImage but with a zero-based slot index given by the caller;
     * it does not mark the slot filled, because loadStickerImages does that on the UI thread after
     * all stickers are added.
     */
    private void addStickerAt(String imgPath, int slotIndex) {
        Path p = new Path();

        float x = anchorPoints.get(slotIndex).x;

        float y = anchorPoints.get(slotIndex).y;
        Bitmap op = BitmapLoader.loadScaledBitmap(this, canvasSize.x / 2, canvasSize.y / 2, true, null, imgPath);
        if (pathPoints.size() > 0) {
            RectF rectf = new RectF(x, y, x, y);
            RectF rectf1 = mapRect(canvasSize, rectf);
            ArrayList<Point> obj = pathPoints.get(slotIndex);
            boolean isfirst = true;
            for (int i = 0; i < obj.size(); i++) {
                if (isfirst) {
                    isfirst = !isfirst;
                    float x1 = obj.get(i).x * scaleX;

                    float y1 = obj.get(i).y * scaleY;
                    p.moveTo(x1 + st.frameRect.left, y1 + st.frameRect.top);

                } else {

                    float x1 = obj.get(i).x * scaleX;

                    float y1 = obj.get(i).y * scaleY;
                    p.lineTo(x1 + st.frameRect.left, y1 + st.frameRect.top);

                }
            }
            Resources mResources = getResources();
            StickerData stickerData = new StickerData(op, mResources);
            stickerData.setRect(rectf);
            stickerData.setImagePath(imgPath);
            stickerData.setFreeSticker(false);
            st.addSticker(stickerData);
            st.addSlotPath(getBaseContext(), rectf1, p);
        } else {
            RectF rectf = new RectF(anchorPoints.get(slotIndex).x, anchorPoints.get(slotIndex).y, radii[slotIndex], radii[slotIndex]);
            RectF rectf1 = mapRect(canvasSize, rectf);
            p.addCircle(rectf1.left, rectf1.top, rectf1.bottom, Path.Direction.CW);
            Resources mResources = getResources();
            StickerData stickerData = new StickerData(op, mResources);
            stickerData.setRect(rectf1);
            stickerData.setImagePath(imgPath);
            stickerData.setFreeSticker(false);
            st.addSticker(stickerData);
            st.addSlotPath(getBaseContext(), rectf1, p);
        }
    }

    // Crops the bitmap to the bounds of its non-transparent pixels.
    private Bitmap cropToContent(Bitmap bitmap) {
        // Scans every pixel with getPixel, so the cost grows with width times height; it runs
        // inside the save task, off the UI thread.
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        // The bounds start inverted so the first content pixel sets all four; for example, if only
        // pixel (3, 5) is not transparent, the result is a 1x1 crop at (3, 5).
        int left = mWidth, right = 0, top = mHeight, bottom = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Color.TRANSPARENT is 0, so only pixels whose whole ARGB value is 0 count as
                // empty.
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
            }
        }

        // Right and bottom are inclusive indices. A fully transparent bitmap leaves left > right,
        // giving a non-positive size, and the original bitmap is returned uncropped.
        mWidth = right - left + 1;
        mHeight = bottom - top + 1;

        if (mWidth > 0 && mHeight > 0) {
            bitmap = Bitmap.createBitmap(bitmap, left, top, mWidth, mHeight);
        }
        return bitmap;
    }

    @SuppressLint("ShowToast")
    private Toast createNetworkToast() {
        Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     * Puts the images saved in CollageCache.recentPaths back into the first slots in order, with a
     * progress dialog shown while it works.
     */
    private void loadStickerImages() {
        new AsyncTask<String, String, Bitmap>() {
            ProgressDialog dialog;
            int count = 0;

            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(StickerActivityPath.this);
                dialog.setMessage(getString(R.string.msg_loadingpicsinframe));
                dialog.setCancelable(false);
                count = 0;
                dialog.show();
            }

            @Override
            protected Bitmap doInBackground(String... strings) {
                // Fills at most as many slots as the template has; for example 5 saved paths and 3
                // slots give count = 3, and 2 paths with 3 slots give 2.
                if (CollageCache.recentPaths.size() > frame.stickerList.size()) {
                    count = frame.stickerList.size();
                } else {
                    count = CollageCache.recentPaths.size();
                }
                for (int i = 0; i < count; i++) {
                    // Stickers are built on the background thread; each call adds a sticker and
                    // its clip path to the view.
                    addStickerAt(CollageCache.recentPaths.get(i), i);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                dialog.dismiss();
                // Slots are marked filled on the UI thread, only after every sticker has been
                // added.
                for (int i = 0; i < count; i++) {
                    st.setSlotFilled(i);
                }
                st.invalidate();
            }

        }.execute();
    }

    /**
     * Rebuilds slot geometry from the template. Each element's center is "x y" for the anchor; a
     * "circle" shape takes its radius from radius, otherwise path holds comma-separated "{x y}"
     * points.
     */
    private void loadFrame() {
        // With no frame, the slot geometry and the download are skipped, but the text panel and
        // the collage dialog below are still reset.
        if (frame != null) {
            anchorPoints.clear();
            pathPoints.clear();
            dstelements.clear();
            dstelements = frame.stickerList;

            // radii is replaced on each load, so its length always equals the element count of the
            // current template.
            radii = new int[dstelements.size()];
            for (int i = 0; i < dstelements.size(); i++) {
                // The centre is split on a single space; a malformed number throws
                // NumberFormatException, which is not caught here.
                String[] center = dstelements.get(i).center.split(" ");
                Point p = new Point();
                p.x = Integer.valueOf(center[0]);
                p.y = Integer.valueOf(center[1]);
                anchorPoints.add(p);
                // The shape is compared ignoring case; any other shape value falls into the
                // polygon branch.
                if (dstelements.get(i).shape.equalsIgnoreCase("circle")) {
                    radii[i] = Integer.valueOf(dstelements.get(i).radius);
                } else {
                    String sd = dstelements.get(i).path;
                    String[] points = sd.split(",");
                    ArrayList<Point> lp = new ArrayList<Point>();
                    for (int j = 0; j < points.length; j++) {
                        // For example "{10 20}, {30 40}" splits on commas into "{10 20}" and " {30
                        // 40}", and trimming and stripping braces gives points (10, 20) and (30,
                        // 40).
                        String[] sd1 = points[j].trim().replace("{", "").replace("}", "").split(" ");
                        Point p1 = new Point();
                        p1.x = Integer.valueOf(sd1[0]);
                        p1.y = Integer.valueOf(sd1[1]);
                        lp.add(p1);
                    }
                    // A list is added only for non-circle elements, so pathPoints is indexed in
                    // the order of the polygon elements.
                    pathPoints.add(lp);
                }

            }
            // The frame image is fetched by the template's frameId through ImageLoader, and the
            // listener below drives the rest of the setup.
            imageLoader.loadImage("http://backgrounds.example/ghost/" + frame.frameId + ".png",
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            loadingDialog.show();
                        }

                        @Override
                        public void onLoadingComplete(String s,
                                View view,
                                Bitmap bitmap) {
                            loadingDialog.dismiss();
                            // The frame bitmap is handed to the view first; the stickers loaded
                            // below go through mapRect, which reads the view's bitmap size.
                            st.setFrameBitmap(bitmap);
                            st.setPlaceholders(placeholderBitmap, canvasSize, anchorPoints);
                            st.invalidate();
                            // Saved images are restored only when the activity came from the
                            // chooser; otherwise the slots start empty.
                            if (launchedFromChooser) {
                                loadStickerImages();
                            }

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loadingDialog.dismiss();
                            networkErrorToast.show();
                            // Without its frame image the collage cannot be built, so the activity
                            // closes after the network toast.
                            finish();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            loadingDialog.dismiss();
                        }
                    });
        }
        st.invalidate();
        // Any open text panel is hidden whenever a frame is loaded or reloaded.
        addTextLayout = (RelativeLayout) findViewById(R.id.view_add_text);
        addTextLayout.setVisibility(View.GONE);

        collageDialog = new ProgressDialog(this);
        collageDialog.setTitle(getString(R.string.msg_loading));
        collageDialog.setCancelable(false);
        collageDialog.setMessage(getString(R.string.msg_creatingcollage));
    }

    private void pickImage() {
        // The picker reports back through onActivityResult with PICK_IMAGE, giving either a "path"
        // string or an "image_list" array.
        Intent intent = new Intent(this, ImagePickerActivity.class);
        startActivityForResult(intent, PICK_IMAGE);
    }

    private Bitmap captureCollage() {
        // Draws the view at its current size into an ARGB_8888 bitmap, so areas outside the frame
        // stay transparent for cropToContent to trim.
        Bitmap bitmap = Bitmap.createBitmap(st.getWidth(), st.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        st.draw(c);
        return bitmap;

    }

    /**
     * Back closes one layer at a time: first the text panel, then the freehand toolbar, and only
     * when neither is shown does it clear the image cache and close the activity.
     */
    private void handleBack() {
        st.setFreHandDrawMode(false);
        addTextButton.setImageResource(R.drawable.btn_addtext_normal);
        drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);
        st.setFreHandDrawMode(false);
        if (addTextLayout.isShown()) {
            addTextLayout.setVisibility(View.GONE);
            addTextFontLayout.setVisibility(View.GONE);
            addTextMainLayout.setVisibility(View.GONE);
            editOptionsRoot.setVisibility(View.GONE);
        } else if (topBarLayout.isShown()) {
            topBarLayout.setVisibility(View.GONE);
            editOptionsRoot.setVisibility(View.GONE);
        } else {
            // Clears the collage cache folder before leaving; onCreate creates it again on the
            // next launch.
            deleteRecursive(new File(CollageCache.cacheDirectory));
            if (AdClient.isAdLoaded(getApplication())) {
                AdClient.showAd();
            }
            finish();
        }
    }

    private void initDrawController() {
        // Text editing clicks are handed to this panel, which gets the add-text view and the
        // sticker view.
        defaultClickHandler = new TextStickerPanel(this, st, addTextView, getScreenSize());
    }

    private Point getScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Replaces canvasSize with the display size; onGlobalLayout later writes the view's own
        // width and height into this same object.
        canvasSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return canvasSize;
    }

    /**
     * Maps a rect from template pixels to view pixels, assuming the frame is centred with margins
     * of frameRect.left and frameRect.top on each side, and stores the scale factors in scaleX and
     * scaleY. For example, a 1080x1920 view, frameRect.left 40, top 160 and a 500x800 frame bitmap
     * give fitWidth 1000 and fitHeight 1600, both ratios 2.0, and the point (100, 50) maps to
     * (240, 260).
     */
    public RectF mapRect(Point ps, RectF rectF) {
        RectF rectF1 = new RectF();
        Bitmap frameBitmap = st.getBitmap();
        float viewWidth = ps.x;
        float viewHeight = ps.y;
        int frameHeight = frameBitmap.getHeight();
        int frameWidth = frameBitmap.getWidth();
        int fitHeight = (int) (viewHeight - st.frameRect.top * 2);
        int fitWidth = (int) (viewWidth - st.frameRect.left * 2);
        float heightRatio = fitHeight * 1.0f / frameHeight;
        float widthRatio = fitWidth * 1.0f / frameWidth;
        scaleX = widthRatio;
        scaleY = heightRatio;

        // Left and right are scaled as x values, top and bottom as y values, matching how callers
        // pack a point or centre-plus-radius into the rect.
        float left = rectF.left;
        float right = rectF.right;
        float top = rectF.top;
        float bottom = rectF.bottom;
        float l = left * widthRatio + st.frameRect.left;
        float r = right * widthRatio + st.frameRect.right;
        float t = top * heightRatio + st.frameRect.top;
        float bt = bottom * heightRatio + st.frameRect.bottom;
        rectF1.set(l, t, r, bt);
        return rectF1;
    }

    @Override
    public void onStickerTap(int index) {
        // The tapped index is stored here because the picker result arrives later in
        // onActivityResult.
        selectedIndex = index;
        addTextLayout.setVisibility(View.GONE);
        topBarLayout.setVisibility(View.GONE);
        editOptionsRoot.setVisibility(View.GONE);
        // Any open panel and the draw mode are closed before the picker opens, so the user returns
        // to a plain collage.
        st.setFreHandDrawMode(false);
        addTextButton.setImageResource(R.drawable.btn_addtext_normal);
        drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);
        pickImage();

    }

    /**
     * Deletes children before their parent, because File.delete does not remove a directory that
     * still has files in it.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void onStickerLongPress(final Object sticker, final PointInfo selection, int stickerCount) {
        // A null sticker means nothing was under the press, so no dialog is shown.
        if (sticker != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_chooseoptions);
            // Slot stickers (StickerData not marked free) get a removal that also frees their
            // slot; any other object is only removed.
            if ((sticker instanceof StickerData) && !((StickerData) sticker).isFreeSticker()) {
                // The clip path is read before the dialog opens, so the slot's outline is still
                // known after the sticker is removed.
                final Path pth = ((StickerData) sticker).getClipPath();

                builder.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            st.removeSticker(sticker);
                            if (sticker instanceof StickerData) {
                                // Frees the first slot whose anchor lies inside the removed
                                // sticker's clip path, so the view treats that slot as empty
                                // again.
                                selectStickerInRegion(selection, pth);
                            }
                            st.invalidate();
                        }
                    }
                });
            } else {
                builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            st.removeSticker(sticker);
                            st.invalidate();
                        }
                    }
                });
            }
            builder.create().show();

        }
    }

    /**
     * Opens a colour picker that starts from the last saved colour, white by default; OK stores
     * the choice under "color_1" and applies it to the drawing, and Cancel does nothing.
     */
    public void openColorPicker() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int lastColor = prefs.getInt("color_1", Color.WHITE);

        final ColorPickerDialog picker = new ColorPickerDialog(this, lastColor);
        picker.setTitle(getString(R.string.dialog_pick_color));
        picker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("color_1", picker.getColor());
                // commit writes the preference synchronously, so onCreate of a later launch reads
                // the new colour.
                editor.commit();
                st.setDrawColor(picker.getColor());
            }
        });
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        picker.show();

    }

    public void hideAddTextPanels() {
        addTextMainLayout.setVisibility(View.GONE);
        addTextFontLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Stores the result intent in the shared field, which onGlobalLayout also writes.
            intent = data;
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case PICK_IMAGE:
                        if (resultCode == Activity.RESULT_OK && null != data) {
                            // A single "path" extra takes priority; the "image_list" array is used
                            // only when it is missing.
                            String pickedPath = data.getStringExtra("path");

                            if (pickedPath == null) {
                                imagePaths = data.getStringArrayListExtra("image_list");
                                if (imagePaths != null) {
                                    pickedPath = imagePaths.get(0);
                                }
                            }

                            if (pickedPath != null) {
                                // The sticker is built off the UI thread with a non-cancelable
                                // dialog, and the view redraws only after it is done.
                                new AsyncTask<String, String, Bitmap>() {
                                    ProgressDialog dialog;

                                    @Override
                                    protected void onPreExecute() {
                                        dialog = new ProgressDialog(StickerActivityPath.this);
                                        dialog.setMessage(getString(R.string.msg_loadingpicsinframe));
                                        dialog.setCancelable(false);

                                        dialog.show();
                                    }

                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        addStickerFromImage(strings[0]);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        dialog.dismiss();
                                        st.invalidate();
                                    }
                                }.execute(pickedPath);
                            }
                        }
                        break;
                    // This result code resets the view and rebuilds the slots from the current
                    // frame.
                    case 3987:
                        st.reset();
                        loadFrame();
                        break;
                    default:
                        break;
                }
            } else {
                // Any result other than RESULT_OK only marks this activity's own result as
                // cancelled; no slot changes.
                setResult(RESULT_CANCELED);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // An ad is shown on every back press when one is loaded, even when back only closes a
        // panel.
        if (AdClient.isAdLoaded(getApplication())) {
            AdClient.showAd();
        }
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutViewFrames: {
                // Saves the image paths of the current photo stickers in order; loadStickerImages
                // reads this list back when a later instance is launched from the chooser.
                CollageCache.recentPaths.clear();
                for (int i = 0; i < st.getImages().size(); i++) {
                    Object obj1 = st.getImages().get(i);
                    if (obj1 instanceof StickerData) {
                        CollageCache.recentPaths.add(((StickerData) obj1).getImagePath());
                    }
                }

                Intent filterIntent = new Intent(this, StyleChooserActivity.class);
                filterIntent.putExtra("frame_number", frameNumber);
                filterIntent.putExtra("called_from_collage_activity", true);
                startActivity(filterIntent);
                // The activity closes after launching the chooser, so the collage is rebuilt by
                // the new instance.
                finish();
                break;
            }
            case R.id.layoutViewAddText: {

                st.setFreHandDrawMode(false);

                editOptionsRoot.setVisibility(View.GONE);

                addTextMainLayout.setVisibility(View.VISIBLE);
                addTextLayout.setVisibility(View.VISIBLE);
                addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                addTextButton.setImageResource(R.drawable.btn_addtext_selected);
                drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);

                break;
            }
            case R.id.layoutViewDrawFreehand: {

                addTextLayout.setVisibility(View.GONE);
                editOptionsRoot.setVisibility(View.VISIBLE);
                topBarLayout.setVisibility(View.VISIBLE);
                topBarLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandButton.setImageResource(R.drawable.btn_draw_selected);
                st.setFreHandDrawMode(true);
            }
            break;

            case R.id.imageViewSave: {

                topBarLayout.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);
                // Stays false when the frame has no slots, so saving needs at least one slot and
                // every slot filled; for example with 3 slots and slot 1 empty, the loop stops at
                // i = 1 with false.
                boolean isAllImagesInFrameSet = false;

                for (int i = 0; i < st.getNumberOfRectInFrame(); i++) {
                    if (!st.isSlotFilled(i)) {
                        isAllImagesInFrameSet = false;
                        break;
                    }
                    isAllImagesInFrameSet = true;
                }

                if (isAllImagesInFrameSet) {

                    st.setFreHandDrawMode(false);
                    // isSaving is on only while the view is drawn into the bitmap, then turned off
                    // again before saving starts.
                    st.isSaving = true;
                    Bitmap bitmap = captureCollage();
                    st.isSaving = false;
                    try {
                        // The captured bitmap now belongs to the save task, which recycles it when
                        // done.
                        saveCollage(bitmap);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, R.string.msg_unabletosavecollage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.imageViewBrushSize: {
                // The brush size, colour, undo and redo buttons all switch the view into freehand
                // mode before they act.
                st.setFreHandDrawMode(true);
                break;
            }
            case R.id.imageViewColorbtn: {

                st.setFreHandDrawMode(true);
                openColorPicker();
                break;
            }

            case R.id.imageViewUndoClick: {
                st.setFreHandDrawMode(true);
                st.undo();
                break;
            }
            case R.id.imageViewRedoClick: {
                st.setFreHandDrawMode(true);
                st.redo();
                break;
            }
            case R.id.imageViewDoneClick: {

                st.setFreHandDrawMode(false);
                if (topBarLayout.isShown()) {
                    editOptionsRoot.setVisibility(View.GONE);
                    topBarLayout.setVisibility(View.GONE);
                }
                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);
                break;
            }

            // The next button and any unlisted view id are handed to the text panel handler.
            case R.id.imageView_next:
                defaultClickHandler.onClick(v);
                break;
            case R.id.imageView_back:
                // Going back within the text panel swaps the font options for the main text
                // options.
                addTextMainLayout.setVisibility(View.VISIBLE);
                addTextFontLayout.setVisibility(View.GONE);
                break;
            case R.id.imageView_done_text: {

                st.setFreHandDrawMode(false);
                addTextLayout.setVisibility(View.GONE);
                addTextFontLayout.setVisibility(View.GONE);
                addTextMainLayout.setVisibility(View.GONE);

                addTextLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));
                addTextButton.setImageResource(R.drawable.btn_addtext_normal);
                drawFreehandButton.setImageResource(R.drawable.btn_draw_normal);
                editOptionsRoot.setVisibility(View.GONE);

                break;
            }
            default:
                defaultClickHandler.onClick(v);
                break;
        }

    }

    public void onClickBack(View view) {
        handleBack();
    }

    /**
     * Toggles the edit-option strip with a slide animation and swaps the notch icon to match.
     */
    public void onClickEditNotch(View v) {
        if (editOptionLayout.isShown()) {
            editOptionLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left_seekbar));
            editOptionLayout.setVisibility(View.GONE);
            notchButton.setImageResource(R.drawable.selector_notch_drag_out);
        } else {
            editOptionLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_to_left));
            editOptionLayout.setVisibility(View.VISIBLE);
            notchButton.setImageResource(R.drawable.selector_notch_drag_in);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the dialogs, views and seek bar; the frame itself is loaded only after the first
        // layout pass, when the view's size is known.
        setContentView(R.layout.activity_sticker_path);
        networkErrorToast = createNetworkToast();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.msg_loading));
        loadingDialog.setCancelable(false);
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.msg_Saving));
        savingDialog.setCancelable(false);
        addTextMainLayout = findViewById(R.id.layout_add_text_main);
        addTextFontLayout = findViewById(R.id.layout_add_text_font);

        imageLoader = ImageLoader.getInstance();
        addTextButton = (ImageView) findViewById(R.id.imageViewAddText);
        drawFreehandButton = (ImageView) findViewById(R.id.imageViewDrawFreehand);
        editOptionLayout = (LinearLayout) findViewById(R.id.linearLayout_edit_option);
        editOptionsRoot = (RelativeLayout) findViewById(R.id.linearLayout_root_edit_options);
        topBarLayout = findViewById(R.id.layouttopBarFreeHand);
        notchButton = (ImageView) findViewById(R.id.imageView_notch);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // The seek bar runs from 0 to 50, but values below 10 are raised to 10 before reaching the
        // view.
        brushSizeSeekBar.setMax(50);
        brushSizeSeekBar.setProgress(10);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 10) {
                    i = 10;
                }
                brushSize = i;
                st.setBrushSize(brushSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ArrayList<String> fontSizeVals = new ArrayList<String>();

        String fontSizeStringArr[] = getResources().getStringArray(R.array.fontSize);
        for (int i = 0; i < fontSizeStringArr.length; i++) {
            fontSizeVals.add(fontSizeStringArr[i]);
        }

        collageDialog = new ProgressDialog(this);
        collageDialog.setTitle(getString(R.string.msg_loading));
        collageDialog.setCancelable(false);
        collageDialog.setMessage(getString(R.string.msg_creatingcollage));
        addTextButton = (ImageView) findViewById(R.id.imageViewAddText);
        drawFreehandButton = (ImageView) findViewById(R.id.imageViewDrawFreehand);
        editOptionLayout = (LinearLayout) findViewById(R.id.linearLayout_edit_option);
        editOptionsRoot = (RelativeLayout) findViewById(R.id.linearLayout_root_edit_options);
        topBarLayout = findViewById(R.id.layouttopBarFreeHand);
        notchButton = (ImageView) findViewById(R.id.imageView_notch);
        addTextView = findViewById(R.id.view_add_text);
        addTextMainLayout = findViewById(R.id.layout_add_text_main);
        addTextFontLayout = findViewById(R.id.layout_add_text_font);
        // Creates the collage cache folder that handleBack deletes when the activity is closed.
        File dir = new File(CollageCache.cacheDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Loaded without density scaling and handed to the view as the placeholder for empty
        // slots.
        placeholderBitmap = loadResourceBitmap(R.drawable.ic_addphoto_normal, false);
        st = (StickerViewPath) findViewById(R.id.sticker);
        st.setOnTapListener(this);
        st.setOnButtonClickListener(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int lastColor = prefs.getInt("color_1", Color.WHITE);
        // Restores the last drawing colour that openColorPicker saved.
        st.setDrawColor(lastColor);
        final ViewTreeObserver observer = st.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the frame loads only once, on the first layout
                // pass.
                st.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // canvasSize has to be the laid-out view size before loadFrame runs, because
                // mapRect scales into it.
                canvasSize.x = st.getWidth();
                canvasSize.y = st.getHeight();
                intent = getIntent();
                launchedFromChooser = intent.getBooleanExtra("launched_from_chooser_activity", false);
                frameNumber = intent.getIntExtra("frame_number", -1);

                // From the chooser the template comes from CollageCache.selectedFrame; otherwise
                // it is a serializable "frame" extra of the launching intent.
                if (launchedFromChooser) {
                    frame = CollageCache.selectedFrame;
                    loadFrame();
                } else {
                    frame = (Template) intent.getSerializableExtra("frame");
                    loadFrame();
                }
                st.invalidate();

            }
        });

        initDrawController();
        if (AdClient.isAdLoaded(getApplication())) {
            AdClient.showAd();
        }
    }

    @Override
    protected void onStop() {
        // Cancels the network toast so it does not stay on screen after the activity stops.
        networkErrorToast.cancel();
        super.onStop();
    }

}
