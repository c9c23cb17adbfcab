package com.km.ghostcamera.pinchtozoom;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into sticker moves: one finger drags the sticker under it, two fingers pinch
 * (scale) and turn (angle, in radians) it about their midpoint. A touch that stays put reports a
 * tap when it ends, or a long press once it has been held long enough.
 */
public class MultiTouchController {

    /** The view whose stickers are moved. */
    public interface StickerCanvas {
        /** The topmost sticker under the point, or null. */
        Object getStickerAt(float x, float y);

        /** Where the sticker is now. */
        PositionAndScale createSnapshot(Object sticker);

        /** Puts the sticker at the new position. */
        void moveSticker(Object sticker, PositionAndScale position);

        /**
         * The sticker is null when the tap was on empty canvas.
         */
        void stickerTapped(Object sticker, PointInfo point);

        /**
         * Runs on the main thread after the long-press timeout; the sticker may be null.
         */
        void stickerLongPressed(Object sticker, PointInfo point);
    }

    /** A sticker's centre, scale and turn (radians). */
    public static class PositionAndScale {
        private final float x, y, scale, scaleX, scaleY, angle;

        public PositionAndScale(float x, float y, float scale, float angle) {
            this(x, y, scale, scale, scale, angle);
        }

        public PositionAndScale(float x, float y, float scale, float scaleX, float scaleY, float angle) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }

        public float getX() { return x; }

        public float getY() { return y; }

        public float getScale() { return scale; }

        public float getScaleX() { return scaleX; }

        public float getScaleY() { return scaleY; }

        public float getAngle() { return angle; }
    }

    /** The touch: where it is and how many fingers are down. */
    public static class PointInfo {
        private final float x, y;
        private final int pointerCount;

        public PointInfo(float x, float y, int pointerCount) {
            this.x = x;
            this.y = y;
            this.pointerCount = pointerCount;
        }

        public float getX() { return x; }

        public float getY() { return y; }

        public int getPointerCount() { return pointerCount; }
    }

    /**
     * The lower bound keeps a pinch from shrinking a sticker to zero or flipping it.
     */
    private static final float MIN_SCALE = 0.1f;

    private final StickerCanvas canvas;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private Object sticker;
    private PositionAndScale start;
    private float downX, downY;
    private float startMidX, startMidY, startDistance, startFingerAngle;
    private int pointers;
    private boolean stayedPut;
    private boolean longPressed;
    private PointInfo pressPoint;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            canvas.stickerLongPressed(sticker, pressPoint);
        }
    };

    public MultiTouchController(StickerCanvas canvas, int touchSlop) {
        this.canvas = canvas;
        this.touchSlop = touchSlop;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The sticker is chosen once, at the first touch; later fingers only move it.
                sticker = canvas.getStickerAt(downX, downY);
                stayedPut = true;
                longPressed = false;
                pressPoint = new PointInfo(downX, downY, 1);
                // Fires after the system long-press timeout unless the finger passes the slop, a
                // second finger lands, or the touch ends.
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // -1 skips no finger, so every pointer down is counted.
                anchor(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rules out a tap or a long press for the rest of the gesture.
                stayedPut = false;
                handler.removeCallbacks(longPress);
                anchor(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting finger is still in this event, so it is skipped by index; the move
                // restarts from the fingers left, so the sticker does not jump.
                anchor(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within touchSlop still count as staying put, so small jitter neither
                // cancels a tap nor drags.
                if (stayedPut && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    stayedPut = false;
                    handler.removeCallbacks(longPress);
                }
                // Nothing moves until the slop is passed, and only once a sticker has been
                // anchored.
                if (sticker != null && start != null && !stayedPut) {
                    canvas.moveSticker(sticker, follow(event));
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                // A touch that has already reported a long press does not also report a tap.
                if (stayedPut && !longPressed) {
                    canvas.stickerTapped(sticker, new PointInfo(event.getX(), event.getY(), 1));
                }
                sticker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                sticker = null;
                break;
        }
        return true;
    }

    /** Takes the sticker's position and the fingers' now as the start of a move, leaving out one lifted finger. */
    private void anchor(MotionEvent event, int lifted) {
        // With no sticker under the first touch there is nothing to anchor, and start keeps its
        // old value.
        if (sticker == null) {
            return;
        }
        start = canvas.createSnapshot(sticker);
        pointers = 0;
        float[] xs = new float[2], ys = new float[2];
        // At most two fingers are used; any further fingers are ignored.
        for (int i = 0; i < event.getPointerCount() && pointers < 2; i++) {
            if (i != lifted) {
                xs[pointers] = event.getX(i);
                ys[pointers] = event.getY(i);
                pointers++;
            }
        }
        // With one finger, the midpoint is that finger.
        startMidX = pointers == 2 ? (xs[0] + xs[1]) / 2 : xs[0];
        startMidY = pointers == 2 ? (ys[0] + ys[1]) / 2 : ys[0];
        // With one finger the second slots stay 0, so distance and angle mean nothing; follow does
        // not read them then.
        startDistance = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        startFingerAngle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
    }

    /** The position the fingers now ask for: the start moved by the midpoint, scaled and turned by the second finger. */
    private PositionAndScale follow(MotionEvent event) {
        // Fewer than two fingers, anchored or now: a plain drag that keeps scale and angle.
        if (pointers < 2 || event.getPointerCount() < 2) {
            return new PositionAndScale(start.getX() + event.getX() - startMidX, start.getY() + event.getY() - startMidY,
                    start.getScale(), start.getScaleX(), start.getScaleY(), start.getAngle());
        }
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        // Fingers 100 px apart at the start and 150 px now give 1.5 times the start scale; a zero
        // start distance leaves the scale as it was.
        float factor = startDistance > 0 ? (float) Math.hypot(x1 - x0, y1 - y0) / startDistance : 1;
        // The change in the fingers' line angle, added to the start angle and not wrapped to any
        // range.
        float turn = (float) Math.atan2(y1 - y0, x1 - x0) - startFingerAngle;
        return new PositionAndScale(start.getX() + (x0 + x1) / 2 - startMidX, start.getY() + (y0 + y1) / 2 - startMidY,
                Math.max(MIN_SCALE, start.getScale() * factor), Math.max(MIN_SCALE, start.getScaleX() * factor),
                Math.max(MIN_SCALE, start.getScaleY() * factor), start.getAngle() + turn);
    }
}
