package com.km.ghostcamera;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Test helper: sends finger touches to a view. */
public class Touch {
    /** One event with a finger at each (x, y) pair. */
    public static void send(View view, int action, float... xy) {
        // One pointer per (x, y) pair, with ids 0 to count-1. An odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time. Meta state, button state, device, edge flags, source and
        // flags are all 0, and precision is 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A one-finger stroke from (x0, y0) to (x1, y1). */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        send(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Four even steps ending on (x1, y1). For example, 20 to 300 moves through x = 90, 160,
        // 230, 300.
        for (int i = 1; i <= 4; i++) {
            send(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        send(view, MotionEvent.ACTION_UP, x1, y1);
    }
}
