/*
 * Keeps text and bitmap stickers together as plain Objects. Each helper (drawSticker, hits,
 * createSnapshot, moveSticker) picks the type with an instanceof TextOverlay check and treats
 * anything else as a StickerItem. Touches go either to the MultiTouchController, which calls back
 * into getStickerAt, createSnapshot, moveSticker and stickerTapped, or, in freehand mode, into new
 * strokes. Strokes and their paints live in parallel lists, and undo and redo move matching pairs
 * between the live and undone lists. Each frame paints the photo first, then the strokes, then the
 * stickers in list order.
 */
package com.km.ghostcamera.pinchtozoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * The sticker canvas: a photo fitted in the view (aspect kept, centred), stickers (TextOverlay and
 * StickerItem, the last added on top) moved by fingers through the MultiTouchController, and a
 * freehand mode in which a finger draws strokes that can be undone and redone.
 */
public class StickerView extends View implements MultiTouchController.StickerCanvas {

    public interface TapListener {
        void onTap(Object sticker, MultiTouchController.PointInfo point);
    }

    protected Bitmap bitmap;
    protected final RectF imageRect = new RectF();
    /**
     * List order is drawing order, so a later entry is drawn over earlier ones, and getStickerAt
     * scans from the end to find the topmost.
     */
    protected final ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Kept parallel with strokePaints: path i is drawn with paint i, so every add or remove must
     * touch both lists at the same index.
     */
    protected final ArrayList<Path> strokes = new ArrayList<Path>();
    protected final ArrayList<Paint> strokePaints = new ArrayList<Paint>();
    /**
     * Undone strokes act as a stack: the most recently undone stroke is the first to be redone.
     * Both undone lists are cleared whenever a new stroke begins.
     */
    private final ArrayList<Path> undoneStrokes = new ArrayList<Path>();
    private final ArrayList<Paint> undonePaints = new ArrayList<Paint>();
    private final MultiTouchController touchController;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean freeHandMode;
    private int drawColor = 0xFFFFFFFF;
    private float brushSize = 10;
    private TapListener tapListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hands the controller the platform's scaled touch slop for this context.
        touchController = new MultiTouchController(this, ViewConfiguration.get(context).getScaledTouchSlop());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getImages() {
        return images;
    }

    public void addSticker(Object sticker) {
        images.add(sticker);
    }

    /** Places the sticker added last in the rectangle. */
    public void applyToSticker(Context context, RectF rect) {
        // Needs at least one sticker already added: on an empty list the index is -1 and get
        // throws.
        Object sticker = images.get(images.size() - 1);
        if (sticker instanceof TextOverlay) {
            ((TextOverlay) sticker).fitToRect(getResources(), rect);
        } else {
            ((StickerItem) sticker).fitToRect(rect);
        }
    }

    /** Places the sticker added last with its centre on the point, at its own size. */
    public void applyToStickers(Context context, boolean atPoint, int[] point) {
        // The cast requires that the sticker added last is a StickerItem. A scale of 1 draws it at
        // its own pixel size, centred on point[0], point[1].
        StickerItem sticker = (StickerItem) images.get(images.size() - 1);
        sticker.bindSource(new MultiTouchController.PositionAndScale(point[0], point[1], 1, 0));
    }

    public void removeSticker(Object sticker) {
        images.remove(sticker);
    }

    /**
     * Same effect as removeSticker.
     */
    public void deleteSticker(Object sticker) {
        removeSticker(sticker);
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setDrawColor(int color) {
        drawColor = color;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setFreHandDrawMode(boolean freeHand) {
        freeHandMode = freeHand;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Removes the newest stroke and moves it together with its paint, so the parallel
            // lists stay aligned.
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            undonePaints.add(strokePaints.remove(strokePaints.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            strokePaints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
    }

    /** The photo's rectangle: fitted in the view with its aspect kept, centred. */
    protected RectF fitImage() {
        if (bitmap == null) {
            // With no photo the rect is emptied. The same imageRect object is reused and returned
            // on every call.
            imageRect.setEmpty();
        } else {
            // For example, a 400x300 photo in an 800x800 view gets min(2, 2.67) = 2, giving an
            // 800x600 rect from y = 100 to 700 and x = 0 to 800.
            float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * fit, h = bitmap.getHeight() * fit;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        return imageRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, fitImage(), bitmapPaint);
        }
        // Strokes are in view coordinates, drawn over the photo and under every sticker.
        drawStrokes(canvas);
        for (Object sticker : images) {
            drawSticker(canvas, sticker);
        }
    }

    protected void drawStrokes(Canvas canvas) {
        for (int i = 0; i < strokes.size(); i++) {
            canvas.drawPath(strokes.get(i), strokePaints.get(i));
        }
    }

    protected void drawSticker(Canvas canvas, Object sticker) {
        if (sticker instanceof TextOverlay) {
            ((TextOverlay) sticker).draw(canvas);
        } else {
            ((StickerItem) sticker).draw(canvas);
        }
    }

    /** Whether the point is on the sticker. */
    protected boolean hits(Object sticker, float x, float y) {
        return sticker instanceof TextOverlay ? ((TextOverlay) sticker).contains(x, y) : ((StickerItem) sticker).contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside freehand mode every event goes to the controller and is reported as consumed.
        if (!freeHandMode) {
            touchController.onTouchEvent(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Paint that takes the current colour and brush size.
                // Later calls to setDrawColor or setBrushSize therefore leave earlier strokes
                // unchanged.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(drawColor);
                paint.setStrokeWidth(brushSize);
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                strokes.add(path);
                strokePaints.add(paint);
                // Starting a new stroke discards the redo history.
                undoneStrokes.clear();
                undonePaints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // Extends the newest path, which relies on ACTION_DOWN having added it. Other
                // actions such as ACTION_UP add nothing but still cause a redraw.
                strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public Object getStickerAt(float x, float y) {
        // Scans from the top of the stack down and returns null when no sticker contains the
        // point.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (hits(images.get(i), x, y)) {
                return images.get(i);
            }
        }
        return null;
    }

    @Override
    public MultiTouchController.PositionAndScale createSnapshot(Object sticker) {
        if (sticker instanceof TextOverlay) {
            TextOverlay text = (TextOverlay) sticker;
            // fitToRect leaves the scale at 0, which stands for the text's own size.
            float scale = text.getScaleX() == 0 ? 1 : text.getScaleX();
            return new MultiTouchController.PositionAndScale(text.getAnchorX(), text.getAnchorY(), scale, text.getRotation());
        }
        StickerItem item = (StickerItem) sticker;
        // Reuses the last bound position. An item that was never bound starts at the view's
        // centre, at scale 1, unturned.
        return item.getSource() != null ? item.getSource()
                : new MultiTouchController.PositionAndScale(getWidth() / 2f, getHeight() / 2f, 1, 0);
    }

    @Override
    public void moveSticker(Object sticker, MultiTouchController.PositionAndScale position) {
        if (sticker instanceof TextOverlay) {
            ((TextOverlay) sticker).bindSource(position);
        } else {
            ((StickerItem) sticker).bindSource(position);
        }
        // Redraws after every move the controller reports.
        invalidate();
    }

    @Override
    public void stickerTapped(Object sticker, MultiTouchController.PointInfo point) {
        // Taps are dropped when no listener is set.
        if (tapListener != null) {
            tapListener.onTap(sticker, point);
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void stickerLongPressed(Object sticker, MultiTouchController.PointInfo point) {
    }
}
