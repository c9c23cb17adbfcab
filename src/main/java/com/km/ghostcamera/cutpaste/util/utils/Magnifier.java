package com.km.ghostcamera.cutpaste.util.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The magnifier of the cut-paste views: the area under the finger, enlarged, in a circle at the
 * top left corner. Between begin and end the view draws what is to be enlarged.
 */
class Magnifier {
    private static final float RADIUS = 60, MAGNIFICATION = 2;

    /** Clips to the circle, whitens it and maps the finger's point, enlarged, onto its centre. */
    static void begin(Canvas canvas, float fingerX, float fingerY) {
        Path circle = new Path();
        circle.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
        // This save is undone by the restore in end. begin without end would leave the clip and
        // the enlargement in force.
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.WHITE);
        // The finger point is moved to the circle's centre: (100, 50) at 2x maps to 60 - 200 + 200
        // = 60 and 60 - 100 + 100 = 60.
        canvas.translate(RADIUS - fingerX * MAGNIFICATION, RADIUS - fingerY * MAGNIFICATION);
        canvas.scale(MAGNIFICATION, MAGNIFICATION);
    }

    /** Undoes begin and rings the circle. */
    static void end(Canvas canvas) {
        canvas.restore();
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        // The ring is drawn after the restore, so it is neither clipped nor enlarged. It uses the
        // default paint colour.
        canvas.drawCircle(RADIUS, RADIUS, RADIUS, ring);
    }
}
