/*
 * Draws the frame editor's collage. The frame art is scaled to fit the view and centred, and its
 * insets are kept in frameRect. Slot anchors given in art pixels are mapped into view coordinates
 * with the same scale and insets, so setFrameBitmap must run, after the view has a size, before
 * setPlaceholders. slotCentres and filled share one 0-based index per slot. A photo in a slot is
 * clipped to its path and drawn under the frame, while free stickers and strokes go on top. A tap
 * on an empty slot's placeholder is reported as a 1-based slot number.
 */
package com.km.ghostcamera.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.km.ghostcamera.pinchtozoom.MultiTouchController;
import com.km.ghostcamera.pinchtozoom.StickerView;

import java.util.ArrayList;

/**
 * The frame editor's canvas: slot photos clipped to their slots, the frame art over them (fitted
 * in the view, centred), a placeholder on each empty slot, then text stickers and freehand strokes.
 */
public class StickerViewPath extends StickerView {

    public interface OnStickerTapListener {
        /** An empty slot was tapped; slots are numbered from 1. */
        void onStickerTap(int slotNumber);
    }

    public interface OnButtonClickListener {
        void onStickerLongPress(Object sticker, MultiTouchController.PointInfo point, int stickerCount);
    }

    /** The fitted frame's insets from the view's edges: left, top, right, bottom. */
    public final RectF frameRect = new RectF();
    /** While set, placeholders are not drawn, so a capture holds only the collage. */
    public boolean isSaving;
    /**
     * Both must be set before drawing with slots or hit-testing empty slots, since placeholder's
     * size is read for every empty slot.
     */
    private Bitmap frame, placeholder;
    private final ArrayList<PointF> slotCentres = new ArrayList<PointF>();
    /**
     * This array always has as many entries as slotCentres. Its entries start false, meaning
     * empty.
     */
    private boolean[] filled = new boolean[0];
    private OnStickerTapListener tapListener;
    private OnButtonClickListener buttonListener;

    public StickerViewPath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapListener(OnStickerTapListener listener) {
        tapListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setFrameBitmap(Bitmap frame) {
        this.frame = frame;
        float scale = frameScale();
        // For a 1080x1920 view and 540x540 art, the scale is min(2, 3.56) = 2, giving a drawn size
        // of 1080x1080, insetX 0 and insetY (1920-1080)/2 = 420. Centring makes the right and
        // bottom insets equal to the left and top ones, hence set(0, 420, 0, 420).
        float insetX = (getWidth() - frame.getWidth() * scale) / 2, insetY = (getHeight() - frame.getHeight() * scale) / 2;
        frameRect.set(insetX, insetY, insetX, insetY);
    }

    /** The frame art. */
    public Bitmap getBitmap() {
        return frame;
    }

    private float frameScale() {
        // Taking the smaller ratio keeps the whole frame inside the view on both axes.
        return Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
    }

    /** Puts the placeholder on each slot anchor (in frame art pixels); every slot starts empty. */
    public void setPlaceholders(Bitmap placeholder, Point canvasSize, ArrayList<Point> anchors) {
        this.placeholder = placeholder;
        slotCentres.clear();
        for (Point anchor : anchors) {
            // Continuing the example, anchor (100, 200) maps to (100*2+0, 200*2+420) = (200, 820).
            slotCentres.add(new PointF(anchor.x * frameScale() + frameRect.left, anchor.y * frameScale() + frameRect.top));
        }
        // Replacing the array marks every slot empty and sizes it to the anchor count.
        filled = new boolean[anchors.size()];
    }

    /** Gives the photo added last its slot: clipped to the path, scaled to cover it. */
    public void addSlotPath(Context context, RectF rect, Path path) {
        // The last item in images must be the StickerData added just before this call, or the cast
        // fails.
        StickerData photo = (StickerData) images.get(images.size() - 1);
        photo.clipPath = path;
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The larger ratio makes the photo cover the slot's bounds on both axes. Bounds of 300x200
        // with a 600x600 photo give max(0.5, 0.33) = 0.5, so the photo is drawn 300x300.
        float cover = Math.max(bounds.width() / photo.getBitmap().getWidth(), bounds.height() / photo.getBitmap().getHeight());
        // The photo is centred on the slot's bounds, unrotated.
        photo.bindSource(new MultiTouchController.PositionAndScale(bounds.centerX(), bounds.centerY(), cover, 0));
    }

    public void setSlotFilled(int slot) {
        // Slots are 0-based here. An index outside the slots from the last setPlaceholders throws
        // ArrayIndexOutOfBoundsException.
        filled[slot] = true;
    }

    public void setSlotEmpty(int slot) {
        filled[slot] = false;
    }

    public boolean isSlotFilled(int slot) {
        return filled[slot];
    }

    public int getNumberOfRectInFrame() {
        return filled.length;
    }

    /** Empties the canvas: no photos, text, strokes or slots. */
    public void reset() {
        // The frame art, placeholder and frameRect are kept, so only setPlaceholders is needed to
        // add slots again.
        images.clear();
        strokes.clear();
        strokePaints.clear();
        slotCentres.clear();
        filled = new boolean[0];
        invalidate();
    }

    /** The empty slot whose placeholder holds the point, or -1. */
    int emptySlotAt(float x, float y) {
        // When placeholders overlap, the lowest-numbered matching slot wins.
        for (int i = 0; i < slotCentres.size(); i++) {
            PointF c = slotCentres.get(i);
            // The hit box is the placeholder's rectangle centred on the slot centre. Filled slots
            // are skipped, even if their placeholder area is touched.
            if (!filled[i] && Math.abs(x - c.x) <= placeholder.getWidth() / 2f && Math.abs(y - c.y) <= placeholder.getHeight() / 2f) {
                return i;
            }
        }
        return -1;
    }

    private static boolean inSlot(StickerData photo) {
        // A free sticker, or one never given a clip path, is drawn and hit-tested like any
        // ordinary sticker.
        return !photo.isFreeSticker() && photo.clipPath != null;
    }

    @Override
    protected boolean hits(Object sticker, float x, float y) {
        // A slot photo counts as touched only inside its slot's shape, not anywhere in its
        // picture's bounds. The path is turned into a region clipped to its bounding box, and the
        // touch is truncated to ints.
        if (sticker instanceof StickerData && inSlot((StickerData) sticker)) {
            RectF bounds = new RectF();
            Path clip = ((StickerData) sticker).clipPath;
            clip.computeBounds(bounds, true);
            Region region = new Region();
            region.setPath(clip, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            return region.contains((int) x, (int) y);
        }
        return super.hits(sticker, x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Object sticker : images) {
            if (sticker instanceof StickerData && inSlot((StickerData) sticker)) {
                // save and restore keep each photo's clip from affecting the photos, frame and
                // stickers drawn after it.
                canvas.save();
                canvas.clipPath(((StickerData) sticker).clipPath);
                drawSticker(canvas, sticker);
                canvas.restore();
            }
        }
        // Slot photos are drawn first, so the frame art on top covers their edges.
        if (frame != null) {
            float scale = frameScale();
            canvas.drawBitmap(frame, null, new RectF(frameRect.left, frameRect.top,
                    frameRect.left + frame.getWidth() * scale, frameRect.top + frame.getHeight() * scale), null);
        }
        // While isSaving is set, the loop stops at once and no placeholder is drawn.
        for (int i = 0; i < slotCentres.size() && !isSaving; i++) {
            if (!filled[i]) {
                PointF c = slotCentres.get(i);
                canvas.drawBitmap(placeholder, c.x - placeholder.getWidth() / 2f, c.y - placeholder.getHeight() / 2f, null);
            }
        }
        // Free stickers and other items go above the frame, and strokes are drawn last over
        // everything.
        for (Object sticker : images) {
            if (!(sticker instanceof StickerData && inSlot((StickerData) sticker))) {
                drawSticker(canvas, sticker);
            }
        }
        drawStrokes(canvas);
    }

    @Override
    public void stickerTapped(Object sticker, MultiTouchController.PointInfo point) {
        int slot = emptySlotAt(point.getX(), point.getY());
        // A tap is reported only when no sticker is under the touch and the touch lies on an empty
        // slot's placeholder. The 0-based index is shifted to the 1-based number the listener
        // expects.
        if (sticker == null && slot >= 0 && tapListener != null) {
            tapListener.onStickerTap(slot + 1);
        }
    }

    @Override
    public void stickerLongPressed(Object sticker, MultiTouchController.PointInfo point) {
        if (buttonListener != null) {
            // The current item count goes with the long-pressed sticker.
            buttonListener.onStickerLongPress(sticker, point, images.size());
        }
    }
}
