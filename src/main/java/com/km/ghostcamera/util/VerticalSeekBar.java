/*
 * SeekBar laid out and drawn on its side, with progress rising from bottom to top. Measurement and
 * size callbacks swap width and height so the base bar works in a horizontal frame, drawing is
 * rotated to match, and touches map the y position to progress.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height puts the horizontal track into the
        // tall view, reading from bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled())
            return false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // The top edge gives getMax and the bottom gives 0; with max 100, height 500 and y
                // 125, progress is 100 - 25 = 75.
                int i = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                
                // The listener fires only on ACTION_UP, with the final progress as the bar clamped it.
                if(stopListener!=null && event.getAction() == MotionEvent.ACTION_UP){
                	stopListener.onProgressSet(getProgress());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            
            default:
                break;
        }
        // Every event is consumed while enabled, including cancel, which changes nothing.
        return true;
    }
    
    public interface OnStopListener {
        void onProgressSet(int position);
    }
    
    OnStopListener stopListener;
    
    public void setSeekBarStopListener(OnStopListener listener){
    	stopListener = listener;
    }
}
