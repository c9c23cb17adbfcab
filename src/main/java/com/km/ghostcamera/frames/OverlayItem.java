package com.km.ghostcamera.frames;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bitmap placed on a canvas by its centre point.
 */
public class OverlayItem{
	private Paint paint;

	public Boolean locked;
	public float centerX, centerY;
	public float left,top,right,bottom;
	public float drawLeft,drawTop;
	public RectF bounds;
	public float scale;
	public Bitmap bitmap;
	public Matrix matrix;
	public Matrix transformMatrix;
	public int flipState;
	public int rotationSteps;
	public boolean mirrored;

	public OverlayItem(Bitmap bitmap, float xPos, float yPos){
		this.bounds = new RectF();
		this.matrix = new Matrix();
		this.transformMatrix = new Matrix();
		this.paint = new Paint();
		this.bitmap = bitmap;
		this.flipState = 0;
		this.rotationSteps = 0;
		this.mirrored = false;
		this.locked = false;
		this.scale = 1F;
		this.centerX = xPos;
		this.centerY = yPos;

		// Hit bounds are the drawn area, centred: a 100x60 bitmap at (200,200) hits from
		// (150,170) to (250,230).
		this.left = xPos - bitmap.getWidth()/2f;
		this.top = yPos - bitmap.getHeight()/2f;
		this.right = xPos + bitmap.getWidth()/2f;
		this.bottom = yPos + bitmap.getHeight()/2f;

		bounds.set(left, top, right, bottom);
		
		// Drawing starts at the same corner.
		this.drawLeft = left;
		this.drawTop = top;

		resetMatrix();
	}

	public Boolean containsPoint(float xPos, float yPos){
		//this is actually bounds check
		return bounds.contains(xPos, yPos);
	}

	public void resetMatrix(){
		// The matrix starts from the hit-bounds corner, which is the draw position.
		matrix.reset();
		matrix.postTranslate(left, top);
	}

	public void draw(Canvas canvas){
		paint.setAntiAlias(true);
		canvas.save();
		canvas.drawBitmap(bitmap, drawLeft, drawTop, paint);
		canvas.restore();
	}
}
