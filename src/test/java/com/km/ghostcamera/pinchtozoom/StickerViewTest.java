/*
 * Robolectric test that drives a laid-out StickerView with synthetic touches from Touch.send and
 * checks which sticker a tap reports and how a two-finger gesture scales, turns and moves a
 * sticker. Each sticker is a 100x100 bitmap placed by add, and the tap listener stores the last
 * tapped sticker in a field that the assertions read.
 */
package com.km.ghostcamera.pinchtozoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.km.ghostcamera.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private StickerView view;
    /**
     * Last sticker handed to the tap listener; the assertions expect null after a tap that lands
     * on no sticker.
     */
    private Object tapped;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerView(activity, null);
        view.layout(0, 0, 300, 300);
        view.setOnTapListener((sticker, point) -> tapped = sticker);
    }

    private StickerItem add(int x, int y) {
        StickerItem item = new StickerItem(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), view.getResources());
        view.addSticker(item);
        // The assertions treat (x, y) as the sticker's centre: a sticker added at (100, 100) spans
        // 50 to 150 on each axis.
        view.applyToStickers(view.getContext(), true, new int[]{x, y});
        return item;
    }

    @Test
    public void aTapReportsTheTopmostStickerUnderTheFingerOrNone() {
        StickerItem below = add(100, 100);
        StickerItem above = add(140, 140);
        // (120, 120) lies inside both stickers, so the sticker added later must win.
        Touch.send(view, MotionEvent.ACTION_DOWN, 120, 120);
        Touch.send(view, MotionEvent.ACTION_UP, 120, 120);
        assertSame(above, tapped);
        Touch.send(view, MotionEvent.ACTION_DOWN, 60, 60);
        Touch.send(view, MotionEvent.ACTION_UP, 60, 60);
        assertSame(below, tapped);
        Touch.send(view, MotionEvent.ACTION_DOWN, 280, 20);
        Touch.send(view, MotionEvent.ACTION_UP, 280, 20);
        assertNull(tapped);
    }

    @Test
    public void twoFingersPinchAndTurnAboutTheirMidpoint() {
        StickerItem item = add(150, 150);
        Touch.send(view, MotionEvent.ACTION_DOWN, 130, 150);
        Touch.send(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 150, 170, 150);
        Touch.send(view, MotionEvent.ACTION_MOVE, 110, 150, 190, 150);
        assertEquals(2, item.getSource().getScale(), 0.01);
        assertEquals(0, item.getSource().getAngle(), 0.01);
        Touch.send(view, MotionEvent.ACTION_MOVE, 160, 100, 160, 220);
        assertEquals(Math.PI / 2, item.getSource().getAngle(), 0.01);
        assertEquals(160, item.getSource().getX(), 0.01);
        assertEquals(160, item.getSource().getY(), 0.01);
        // Finger spacing grew from 40 to 120, a scale of 3, so the 100-pixel sticker ends up 300
        // wide, and its centre follows the fingers' midpoint to (160, 160).
        assertEquals(300, item.maxX - item.minX, 0.5);
    }
}
