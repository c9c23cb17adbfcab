package com.km.ghostcamera.frames;

import java.io.Serializable;

/**
 * Serializable so it can be passed as an intent extra.
 */
public class FrameInfo implements Serializable{
	public String author;
	public String fileName;
	public String tag;
	public String frameKey;
	public String thumbnailName;
	public String title;
}
