/*
 * Holds one piece of movable text: its string, colour, font path and base size, plus the position,
 * scale and rotation last applied to it. A multi-touch source or a layout rect feeds
 * applyTransform or applyBounds, which accept new values only while the resulting box still
 * reaches into the screen inset by 100 px, then size the paint and set the edges. draw rotates the
 * canvas about the box centre and paints the text on the bottom edge, and contains hit-tests the
 * same edges. Until fitToRect sets rectWidth and rectHeight they are 0, so a box from a touch
 * binding has zero height.
 */
package com.km.ghostcamera.pinchtozoom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.ghostcamera.util.FontLoader;

public class TextOverlay {

    /**
     * Bit flags tested with & in bindSource; only SCALE_FREE makes the two axes scale separately.
     */
    private static final int SCALE_UNIFORM = 1;
    private static final int SCALE_FREE = 2;

    /**
     * With SCALE_UNIFORM, 1 & SCALE_FREE is 0, so bindSource passes getScale for both axes.
     */
    private int scaleMode = SCALE_UNIFORM;

    private float scaleX;
    private float scaleY;
    /**
     * In radians; draw converts it to degrees.
     */
    private float rotation;

    private float anchorX;
    private float anchorY;
    
    public String label;
    public String text;
    
    private Paint paint = new Paint();
    /**
     * Base size before scaling; the paint size is this times the x scale, or the y scale when x is
     * 0, or 1 when both are 0.
     */
    private float textSize = 30;
    private int defaultWidth = 150;
    
    private String fontPath = null;
    	
    private int rectWidth;
    private int rectHeight;

    private boolean editable;
    private boolean selected;

    /**
     * Current hit box in screen pixels; right comes from the measured text width, not from
     * rectWidth, and draw refreshes it.
     */
    private float left, top, right, bottom;
    /**
     * True until the first fitToRect, which skips the edge clamping then because no earlier edges
     * exist.
     */
    private boolean firstLayout;

    private int screenWidth,screenHeight;
    MultiTouchController.PositionAndScale source;

	public int color;
    
    public TextOverlay(String txt,String fontPathIn,int sizeIn,int c, String label, Resources resources, Context ctx) {
    	
    	setFontPath(fontPathIn);
    	color = c;
    	setColor(c);
        this.text = txt;
    	setText(txt);
        firstLayout = true;
        context = ctx;
        this.label = label;
        textSize = sizeIn;

        updateScreenSize(resources);
        
    }
    
    private Context context;

    /**
     * Orders the display sides by the configured orientation, so screenWidth is the long side in
     * landscape and the short side in portrait; 1080x1920 metrics give 1920 by 1080 in landscape.
     */
    private void updateScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();

        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        } else {
            screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Centres a rectWidth by rectHeight box at (x, y) scaled per axis; rectWidth / 2 is integer
     * division, so 151 gives 75 before scaling. If the left edge is beyond screenWidth - 100, the
     * right edge before 100, or likewise vertically, no field changes and false is returned; on a
     * 1080 px wide screen a left edge of 1000 is refused.
     */
    private boolean applyTransform(float x, float y, float scaleX, float scaleY, float rotation) {
        float halfWidth = (rectWidth / 2) * scaleX;
        float halfHeight = (rectHeight / 2) * scaleY;

        float left = x - halfWidth;
        float top = y - halfHeight;
        float right = x + halfWidth;
        float bottom = y + halfHeight;

        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100)
            return false;
        
        this.anchorX = x;
        this.anchorY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

        this.left = left;
        this.top = top;
        
        // Scaling the font keeps the text size in step with the pinch; measureText then sets right
        // from this size.
        getPaint().setTextSize(textSize*(scaleX == 0 ? (scaleY == 0 ? 1 : scaleY) : scaleX));
        this.right = this.left+getPaint().measureText(text);
        this.bottom = bottom;
        
        return true;
    }
    
    /**
     * Like applyTransform but takes explicit edges, deriving them from centre and scale only when
     * all four are 0. It also reapplies the colour and the typeface from FontLoader, which is null
     * if the font path loads neither as a file nor as an asset.
     */
    private boolean applyBounds(float x, float y, float scaleX, float scaleY, float rotation,
    							float left, float right, float top, float bottom) {
        float halfWidth = (rectWidth / 2) * scaleX;
        float halfHeight = (rectHeight / 2) * scaleY;

        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = x - halfWidth;
            top = y - halfHeight;
            right = x + halfWidth;
            bottom = y + halfHeight;
        }

        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100)
            return false;

        this.anchorX = x;
        this.anchorY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
 
        this.left = left;
        this.top = top;
        
        getPaint().setTextSize(textSize*(scaleX == 0 ? (scaleY == 0 ? 1 : scaleY) : scaleX));       

        this.right = this.left+getPaint().measureText(text);
        this.bottom = bottom;
        
        getPaint().setColor(color);
        getPaint().setTypeface(FontLoader.loadTypeface(context,getFontPath()));
        return true;
    }
    
    public MultiTouchController.PositionAndScale getSource() {
		return source;
	}

	public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Tests the unrotated box, so rotated text is hit-tested by its axis-aligned edges.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
    
    /**
     * Stores the source for getSource and applies its position, scale and angle; returns false,
     * keeping the old transform, when the moved box falls outside the bounds checked in
     * applyTransform.
     */
    public boolean bindSource(MultiTouchController.PositionAndScale source) { 
    	this.source = source;
        return applyTransform(source.getX(), source.getY(),
                (scaleMode & SCALE_FREE) != 0 ? source.getScaleX() : source.getScale(),
                (scaleMode & SCALE_FREE) != 0 ? source.getScaleY() : source.getScale(),
                source.getAngle());
    }

    public void setText(String txt) {
    	this.text = txt;
    }
    
    public void setColor(int color) {
    	this.color = color;
    }
    public void fitToRect(Resources res, RectF rect) {
        updateScreenSize(res);

        float centerX = rect.centerX();
        float centerY = rect.centerY();

        rectWidth = (int) rect.width();
        rectHeight = (int) rect.height();

        // After the first layout, a box pushed fully past a 100 px margin has its centre pulled
        // back to that margin, e.g. right < 100 sets centerX to 100.
        if (!firstLayout) {
            if (this.right < 100)
                centerX = 100;
            else if (this.left > screenWidth - 100)
                centerX = screenWidth - 100;

            if (this.bottom < 100)
                centerY = 100;
            else if (this.top > screenHeight - 100)
                centerY = screenHeight - 100;
        } else {
            firstLayout = false;
        }

        // Scale 0 on both axes makes the paint use textSize unchanged; the rect edges are used as
        // given unless all are 0, and the boolean result is ignored.
        applyBounds(centerX, centerY,
                0, 0,
                0,
                rect.left, rect.right, rect.top, rect.bottom);
    }

    public void draw(Canvas canvas) {
        

    	canvas.save();
    	
    	// Centre is taken before right is re-measured, so the pivot matches the box from the last
    	// transform.
    	float cx = (right+left)/2;
    	float cy = (bottom+top)/2;
   
        getPaint().setColor(color);
        
        right = left+getPaint().measureText(text);
  
        canvas.translate(cx, cy);
  
        // Rotation is about the box centre: move it to the origin, rotate, move back.
        canvas.rotate(rotation * 180 / (float) Math.PI);
        
        canvas.translate(-cx, -cy);

        // drawText puts the baseline at y, so descenders fall below bottom.
        canvas.drawText(text, left, bottom, getPaint());

        canvas.restore();
    }

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getRotation() {
		return rotation;
	}
	
	public Paint getPaint(){
		return paint;
	}

	public String getFontPath() {
		return fontPath;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	
}
