/*
 * Holds one bitmap sticker's placement, copied from a MultiTouchController.PositionAndScale.
 * bindSource copies the centre, scale and angle and derives an axis-aligned box from them.
 * contains tests points against that box, and draw uses it as the destination rectangle after
 * turning the canvas about the centre. fitToRect builds such a position so the sticker fits a
 * given rectangle. Alpha is kept on the paint, so it applies to every later draw.
 */
package com.km.ghostcamera.pinchtozoom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap sticker placed by its centre, with a scale, a turn (radians) and an alpha. Like
 * TextOverlay it is hit-tested on its unturned box and drawn turned about its centre.
 */
public class StickerItem {
    protected Bitmap bitmap;
    protected final Resources resources;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Before the first bindSource the scale is 1 and the angle 0, but the box fields below are
     * still all 0, so contains and draw only make sense after binding.
     */
    protected float centerX, centerY, scale = 1, angle;
    protected float minX, minY, maxX, maxY;
    private MultiTouchController.PositionAndScale source;

    public StickerItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        this.resources = resources;
    }

    /** Centres the sticker in the rectangle, scaled to fit it, unturned. */
    public void fitToRect(RectF rect) {
        // The smaller ratio wins, so the aspect is kept. For example, a 200x100 bitmap fitted to a
        // 100x100 rect gets min(0.5, 1) = 0.5 and becomes a 100x50 box centred in the rect.
        float fit = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        bindSource(new MultiTouchController.PositionAndScale(rect.centerX(), rect.centerY(), fit, 0));
    }

    public boolean bindSource(MultiTouchController.PositionAndScale source) {
        this.source = source;
        centerX = source.getX();
        centerY = source.getY();
        scale = source.getScale();
        angle = source.getAngle();
        // For example, a 100x50 bitmap bound at scale 2 around (300, 200) gives the box 200..400
        // across and 150..250 down.
        float halfWidth = bitmap.getWidth() * scale / 2, halfHeight = bitmap.getHeight() * scale / 2;
        minX = centerX - halfWidth;
        maxX = centerX + halfWidth;
        minY = centerY - halfHeight;
        maxY = centerY + halfHeight;
        // Always returns true.
        return true;
    }

    public MultiTouchController.PositionAndScale getSource() {
        return source;
    }

    public boolean contains(float x, float y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        // The angle is kept in radians but Canvas.rotate takes degrees, hence 180/π: π/2 becomes
        // 90. save and restore keep the turn from reaching later draws on the same canvas.
        canvas.rotate(angle * 180 / (float) Math.PI, centerX, centerY);
        canvas.drawBitmap(bitmap, null, new RectF(minX, minY, maxX, maxY), paint);
        canvas.restore();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}
