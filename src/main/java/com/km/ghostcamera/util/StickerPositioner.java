/*
 * Moves a sticker point across a canvas by a fixed step, bouncing its heading off the edges. place
 * starts from a random point when none is given, classifies which edge the point touches, turns
 * the heading for that edge, and moves by (x, y) with signs set by the heading. The same
 * FrameLayoutHelper is changed and returned.
 */
package com.km.ghostcamera.util;

import android.graphics.Canvas;

import com.km.ghostcamera.data.FrameLayoutHelper;

import java.util.Random;

public class StickerPositioner {

	/**
	 * Edge code from the latest place call, shared by all callers.
	 */
	private static int lastDirection = 0;
	
	/**
	 * Returns 2 at the right edge, 4 at the bottom, 1 at the left, 3 at the top and 5 inside,
	 * checked in that order, so a corner takes the right or bottom code.
	 */
	private static int directionFor(Canvas canvas,int imageWidth,int imageHeight,FrameLayoutHelper geom){
		int direction = 0;
		
		if(canvas.getWidth() <= (geom.getX() + imageWidth))
			direction = 2;
		else if(canvas.getHeight() <= (geom.getY() + imageHeight))
			direction = 4;
		else if(geom.getX() <= 0)
			direction = 1;
		else if(geom.getY() <= 0)
			direction = 3;
		else
			direction = 5;
		
		return direction;
	}
	
	private static FrameLayoutHelper randomPoint(Canvas canvas){
		FrameLayoutHelper geom = new FrameLayoutHelper();
		
		Random rand = new Random();
		
		// nextInt needs a positive bound, so the canvas must have nonzero width and height.
		geom.setX(rand.nextInt(canvas.getWidth()));
		geom.setY(rand.nextInt(canvas.getHeight()));
		geom.setDirection(1);
							
		return geom;
	}
	
	public static FrameLayoutHelper place(Canvas canvas,int imageWidth,int imageHeight,FrameLayoutHelper geom,int x,int y){
		
		if(geom == null)
			geom = randomPoint(canvas);
		
		lastDirection = directionFor(canvas,imageWidth,imageHeight,geom);
		
		return move(rotateDirection(geom,lastDirection),x,y);
	}
	
	/**
	 * Headings step 1 (+x,+y), 2 (+x,-y), 3 (-x,+y), 4 (-x,-y). Heading 1 at the right edge (code
	 * 2) becomes 3, reversing x while still moving down; any pair not listed, and edge code 5,
	 * keeps the heading.
	 */
	private static FrameLayoutHelper rotateDirection(FrameLayoutHelper geom,int direction){

		if(geom.getDirection() == 1 && direction == 2)
			geom.setDirection(3);
		else if(geom.getDirection() == 3 && direction == 4)
			geom.setDirection(4);
		else if(geom.getDirection() == 4 && direction == 1)
			geom.setDirection(2);
		else if(geom.getDirection() == 2 && direction == 3)
			geom.setDirection(1);
		else if(geom.getDirection() == 2 && direction == 2)
			geom.setDirection(4);
		else if(geom.getDirection() == 1 && direction == 4)
			geom.setDirection(2);
		else if(geom.getDirection() == 3 && direction == 1)
			geom.setDirection(1);
		else if(geom.getDirection() == 4 && direction == 3)
			geom.setDirection(3);

		
		return geom;
	}
	
	private static FrameLayoutHelper move(FrameLayoutHelper geom,int x,int y){
		
		switch(geom.getDirection()){
		case 1:
			geom.setX(geom.getX()+x);
			geom.setY(geom.getY()+y);
			break;
		case 2:
			geom.setX(geom.getX()+x);
			geom.setY(geom.getY()-y);
			break;
		case 3:
			geom.setX(geom.getX()-x);
			geom.setY(geom.getY()+y);
			break;
		case 4:
			geom.setX(geom.getX()-x);
			geom.setY(geom.getY()-y);
			break;
		// Any other heading moves like heading 1.
		default:
			geom.setX(geom.getX()+x);
			geom.setY(geom.getY()+y);
			break;
		}
		
		return geom;
	}
}
