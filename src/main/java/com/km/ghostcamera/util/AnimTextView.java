/*
 * TextView whose onDraw content is turned by an angle in degrees about the view centre; setAngle
 * stores it and invalidates so the next draw uses it.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimTextView  extends TextView {
   
	private float angle;
	
    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from reaching later drawing on the same canvas.
        canvas.save();
        canvas.rotate(angle, getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
