package com.km.ghostcamera.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.km.ghostcamera.pinchtozoom.MultiTouchController;
import com.km.ghostcamera.pinchtozoom.StickerView;

/**
 * The draw editor's canvas: the sticker canvas with a brush size, the photo's rectangle, the
 * picture as shown, and a long-press listener.
 */
public class StickerViewPath extends StickerView {

    public interface StickerActionListener {
        void onItemLongPress(Object item, MultiTouchController.PointInfo point, int stickerCount);
    }

    private StickerActionListener actionListener;

    public StickerViewPath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapListener(StickerActionListener listener) {
        actionListener = listener;
    }

    /** The rectangle in which the photo is drawn. */
    public RectF getClippingRect() {
        // A copy, so callers may change it without moving the view's rectangle.
        return new RectF(fitImage());
    }

    /** The picture as shown: photo, strokes and stickers. */
    public Bitmap getBitmap() {
        // The full view size, margins included; cut it to getClippingRect to keep just the photo.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(shown));
        return shown;
    }

    @Override
    public void stickerLongPressed(Object sticker, MultiTouchController.PointInfo point) {
        if (actionListener != null) {
            // The count is of the stickers on the canvas at the moment of the press.
            actionListener.onItemLongPress(sticker, point, images.size());
        }
    }
}
