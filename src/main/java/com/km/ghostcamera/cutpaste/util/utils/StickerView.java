/*
 * Extends the pinchtozoom sticker view with a cut mode. In cut mode, onTouchEvent records a finger
 * path and its points and onDraw shows the line. On release, the closed path, its bounds and the
 * points go to the listener. In paste mode, touches go to the base class, and a tapped sticker
 * goes to the listener. fitImage is overridden so that imageBounds and contentRect follow the base
 * fit whenever the bitmap or size changes.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.km.ghostcamera.pinchtozoom.MultiTouchController;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut-paste canvas. In cut mode a finger draws round a part of the photo (in the settings'
 * line colour, with a magnifier while the cut magnifier setting is on) and on release the cut is
 * reported. In paste mode cuts are stickers that move, pinch and turn; a tap selects one.
 */
public class StickerView extends com.km.ghostcamera.pinchtozoom.StickerView {
    /**
     * Must be set before any cut is finished or sticker tapped; neither call checks it for null.
     */
    public interface OnActionListener {
        void onCutFinished(RectF region, Path path, List<Point> points);

        void onStickerSelected(StickerImage sticker, MultiTouchController.PointInfo point);
    }

    /** Where the photo is drawn. */
    public final Rect imageBounds = new Rect();
    /** The fitted photo's insets from the view's edges: left, top, right, bottom. */
    public final RectF contentRect = new RectF();
    /**
     * Kept for callers; this view does not read it when cutting or drawing.
     */
    private StickerActivityCP.CutMode cutShape;
    private boolean cutting;
    private OnActionListener actionListener;
    private Path cutPath;
    /**
     * Finger points in view coordinates, one per touch event of the current cut.
     */
    private final List<Point> cutPoints = new ArrayList<Point>();
    private boolean touching;
    private float fingerX, fingerY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCutMode(StickerActivityCP.CutMode shape) {
        cutShape = shape;
    }

    public StickerActivityCP.CutMode getCutMode() {
        return cutShape;
    }

    /** Cut mode when set, else paste mode. */
    public void setMode(boolean cut) {
        cutting = cut;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasStickers() {
        return !images.isEmpty();
    }

    /** What the view shows. */
    public Bitmap getTextureBitmap() {
        // Renders everything the view draws, stickers and cut line included, at the current size;
        // a view with zero size cannot make the bitmap.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(shown));
        return shown;
    }

    /** Drops the cut drawn so far. */
    public void resetCut() {
        cutPath = null;
        cutPoints.clear();
        invalidate();
    }

    @Override
    protected RectF fitImage() {
        RectF fitted = super.fitImage();
        fitted.round(imageBounds);
        // Insets example: in a 1080 wide view, a fit from 40 to 1040 gives a left inset of 40 and
        // a right inset of 1080 - 1040 = 40.
        contentRect.set(fitted.left, fitted.top, getWidth() - fitted.right, getHeight() - fitted.bottom);
        return fitted;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cutPath != null) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(4);
            // Read on every draw, so a colour change shows at the next frame.
            line.setColor(SettingPrefs.getColor(getContext()));
            canvas.drawPath(cutPath, line);
            if (touching && SettingPrefs.isCutMagnify(getContext())) {
                Magnifier.begin(canvas, fingerX, fingerY);
                // Inside the magnifier, the photo is drawn again into the base class's imageRect,
                // then the line on top, so both are enlarged together.
                canvas.drawBitmap(bitmap, null, imageRect, null);
                canvas.drawPath(cutPath, line);
                Magnifier.end(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cutting) {
            return super.onTouchEvent(event);
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous cut.
                resetCut();
                cutPath = new Path();
                cutPath.moveTo(fingerX, fingerY);
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                cutPath.lineTo(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                cutPath.lineTo(fingerX, fingerY);
                // Closing joins the release point back to the first point of the cut.
                cutPath.close();
                touching = false;
                RectF region = new RectF();
                cutPath.computeBounds(region, true);
                // The release point is added here, before the callback, and the check below adds
                // every other event's point, so the list ends with one point per event.
                cutPoints.add(new Point((int) fingerX, (int) fingerY));
                actionListener.onCutFinished(region, cutPath, cutPoints);
                break;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            cutPoints.add(new Point((int) fingerX, (int) fingerY));
        }
        invalidate();
        return true;
    }

    @Override
    public void stickerTapped(Object sticker, MultiTouchController.PointInfo point) {
        // A tap on empty space arrives with a null sticker and is ignored.
        if (sticker != null) {
            actionListener.onStickerSelected((StickerImage) sticker, point);
        }
    }
}
