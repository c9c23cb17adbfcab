/*
 * Keeps the untouched original and a working copy, erased, plus parallel lists of stroke paths and
 * paints. render rebuilds erased from a fresh copy of the original with every stroke applied,
 * while a moving finger draws straight onto erased. pictureMatrix fits the picture in the view,
 * times zoomScale, around centerX and centerY. Touches are mapped back through its inverse, so
 * strokes are stored in bitmap pixels and stay put at any zoom. In zoom mode, touches go to
 * MultiTouchController, which reads and writes the centre and scale through createSnapshot and
 * moveSticker.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.ghostcamera.pinchtozoom.MultiTouchController;

import java.util.ArrayList;

/**
 * The erase editor's view: a cut picture fitted in the view, on which a finger erases with a round
 * brush (in effect mode it paints the picture back instead). Strokes can be undone and redone. In
 * zoom mode fingers move and pinch the picture instead. While erasing, the magnifier setting of
 * advanced edit shows the area under the finger enlarged in a circle.
 */
public class EraseView extends View implements MultiTouchController.StickerCanvas {
    /**
     * Called once the view first gets a size; the picture should be set only after that, because
     * its centre depends on the size.
     */
    private ImageLoadListener loadListener;
    private Bitmap original, erased;
    /**
     * strokes and strokePaints are parallel: paint i draws path i. undone and undonePaints are the
     * redo stack; move keeps each pair in step.
     */
    private final ArrayList<Path> strokes = new ArrayList<Path>(), undone = new ArrayList<Path>();
    private final ArrayList<Paint> strokePaints = new ArrayList<Paint>(), undonePaints = new ArrayList<Paint>();
    private final MultiTouchController zoomController;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * brushSize is in view pixels; centerX and centerY are the view point under the picture's
     * centre; zoomScale multiplies the fit scale; touchX and touchY are the last finger position,
     * used by the magnifier.
     */
    private float brushSize = 50, centerX, centerY, zoomScale = 1, touchX, touchY;
    private boolean zoom, effectMode, touching;

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomController = new MultiTouchController(this, ViewConfiguration.get(context).getScaledTouchSlop());
    }

    public void setLoadListener(ImageLoadListener listener) {
        loadListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old size of 0 by 0 means the first layout, so the listener fires once the view has
        // real dimensions.
        if (oldw == 0 && oldh == 0 && loadListener != null) {
            loadListener.onImageLoaded();
        }
    }

    /**
     * Uses getWidth and getHeight, so the view must already be laid out. Applied strokes are
     * dropped; the redo lists are left as they are until the next stroke clears them.
     */
    public void setPickedBitmap(Bitmap bitmap) {
        original = bitmap;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        zoomScale = 1;
        strokes.clear();
        strokePaints.clear();
        render();
    }

    public Bitmap getErasedBitmap() {
        // Returns the working bitmap itself: null before a picture is set or after clearCanvas,
        // and recycled by release.
        return erased;
    }

    public void clearCanvas() {
        strokes.clear();
        strokePaints.clear();
        undone.clear();
        undonePaints.clear();
        original = null;
        erased = null;
        invalidate();
    }

    public void release() {
        // Only the working copy is recycled; the original is left to its owner.
        if (erased != null) {
            erased.recycle();
            erased = null;
        }
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /**
     * True paints the original back; false erases to transparency.
     */
    public void setEffectMode(boolean restore) {
        effectMode = restore;
    }

    public void undo() {
        move(strokes, strokePaints, undone, undonePaints);
    }

    public void redo() {
        move(undone, undonePaints, strokes, strokePaints);
    }

    /**
     * Moves the last entry of both lists and re-renders; an empty source list does nothing. For
     * example, with 3 strokes, undo leaves 2 strokes and 1 undone, and the picture is redrawn with
     * 2.
     */
    private void move(ArrayList<Path> from, ArrayList<Paint> fromPaints, ArrayList<Path> to, ArrayList<Paint> toPaints) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            toPaints.add(fromPaints.remove(fromPaints.size() - 1));
            render();
        }
    }

    /** The picture with every stroke applied. */
    private void render() {
        if (original != null) {
            // A fresh copy is taken each time so that undone strokes vanish; the work grows with
            // the number of strokes.
            erased = original.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(erased);
            for (int i = 0; i < strokes.size(); i++) {
                canvas.drawPath(strokes.get(i), strokePaints.get(i));
            }
        }
        invalidate();
    }

    private Matrix pictureMatrix() {
        // Fit example: a 1080 x 1920 view and a 540 x 960 picture give min(2, 2) = 2. The
        // picture's centre is moved to the origin, scaled by 2 × zoomScale, then placed at the
        // centre point.
        float fit = Math.min((float) getWidth() / erased.getWidth(), (float) getHeight() / erased.getHeight());
        matrix.setTranslate(-erased.getWidth() / 2f, -erased.getHeight() / 2f);
        matrix.postScale(fit * zoomScale, fit * zoomScale);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (erased == null) {
            return;
        }
        canvas.drawBitmap(erased, pictureMatrix(), bitmapPaint);
        // The magnifier redraws erased with the matrix field, which pictureMatrix filled just
        // above, inside the enlarged circle.
        if (touching && !zoom && SettingPrefs.isAdvancedEdit(getContext())) {
            Magnifier.begin(canvas, touchX, touchY);
            canvas.drawBitmap(erased, matrix, bitmapPaint);
            Magnifier.end(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (erased == null) {
            // Touches are consumed even with no picture, so nothing below the view gets them.
            return true;
        }
        if (zoom) {
            return zoomController.onTouchEvent(event);
        }
        Matrix toPicture = new Matrix();
        // The inverse turns finger coordinates into bitmap coordinates.
        pictureMatrix().invert(toPicture);
        float[] at = {event.getX(), event.getY()};
        toPicture.mapPoints(at);
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // mapRadius turns the brush width into picture pixels: a fit of 2 at zoom 1 turns
                // a 50 px brush into 25.
                paint.setStrokeWidth(toPicture.mapRadius(brushSize));
                if (effectMode) {
                    // The shader paints the original's own pixels, and SRC replaces what is in
                    // erased, bringing back erased areas.
                    paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                } else {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                Path path = new Path();
                path.moveTo(at[0], at[1]);
                strokes.add(path);
                strokePaints.add(paint);
                // A new stroke empties the redo stack.
                undone.clear();
                undonePaints.clear();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                strokes.get(strokes.size() - 1).lineTo(at[0], at[1]);
                // The whole path so far is drawn straight onto erased so the stroke shows at once;
                // render rebuilds from the lists on undo or redo.
                new Canvas(erased).drawPath(strokes.get(strokes.size() - 1), strokePaints.get(strokePaints.size() - 1));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public Object getStickerAt(float x, float y) {
        // Every point returns the picture, so any touch in zoom mode grabs it.
        return erased;
    }

    @Override
    public MultiTouchController.PositionAndScale createSnapshot(Object picture) {
        // The angle is fixed at 0, and moveSticker keeps only position and scale, so the picture
        // never turns.
        return new MultiTouchController.PositionAndScale(centerX, centerY, zoomScale, 0);
    }

    @Override
    public void moveSticker(Object picture, MultiTouchController.PositionAndScale position) {
        centerX = position.getX();
        centerY = position.getY();
        zoomScale = position.getScale();
        invalidate();
    }

    @Override
    public void stickerTapped(Object picture, MultiTouchController.PointInfo point) {
    }

    @Override
    public void stickerLongPressed(Object picture, MultiTouchController.PointInfo point) {
    }
}
