package com.km.ghostcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Blends two pictures: the first drawn opaque, the second over it at the chosen alpha (swapped: the
 * other way round), each fitted in the view with its aspect kept and centred.
 */
public class OverlayView extends View {
    private Bitmap bitmap1, bitmap2;
    private int alpha = 255;
    private boolean swapped;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap1(Bitmap bitmap) {
        bitmap1 = bitmap;
        invalidate();
    }

    public void setBitmap2(Bitmap bitmap) {
        bitmap2 = bitmap;
        invalidate();
    }

    public void setAlphaValueOnBitmap(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setSwapped(boolean swapped) {
        this.swapped = swapped;
        invalidate();
    }

    /** What the view shows, transparent outside the pictures; null before both are loaded. */
    public Bitmap getBitmap() {
        if (bitmap1 == null || bitmap2 == null) {
            return null;
        }
        // The snapshot is the size of the view; pixels outside the fitted pictures stay
        // transparent.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawPictures(new Canvas(shown));
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPictures(canvas);
    }

    private void drawPictures(Canvas canvas) {
        Bitmap bottom = swapped ? bitmap2 : bitmap1;
        Bitmap top = swapped ? bitmap1 : bitmap2;
        if (bottom != null) {
            // The paint is shared, so alpha is reset here; otherwise the top picture's alpha would
            // carry over to the bottom one.
            paint.setAlpha(255);
            canvas.drawBitmap(bottom, null, fit(bottom), paint);
        }
        if (top != null) {
            // Only the top picture takes the chosen alpha, so 255 hides the bottom one wherever
            // the two overlap.
            paint.setAlpha(alpha);
            canvas.drawBitmap(top, null, fit(top), paint);
        }
    }

    private RectF fit(Bitmap bitmap) {
        // For example, an 80x60 picture in a 400x600 view gets min(5, 10) = 5, giving 400x300
        // centred vertically.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }
}
