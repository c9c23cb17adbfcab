/*
 * Serializable holder of one frame's attributes, each kept as a plain string.
 */
package com.km.ghostcamera.frames;

import java.io.Serializable;

public class FrameInfo implements Serializable{
	public String radius;
	public String type;
	public String center;
	public String id;
	public String shape;
	public String path;
}
