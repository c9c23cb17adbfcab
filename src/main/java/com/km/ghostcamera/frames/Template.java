/*
 * Serializable frame template: background path and preview, type, id and FrameInfo sticker list;
 * toString omits type and id.
 */
package com.km.ghostcamera.frames;

import java.io.Serializable;
import java.util.ArrayList;

public class Template implements Serializable {
	
	public String bgPath, frameType, bgPreview, frameId;

    public ArrayList<FrameInfo> stickerList;

    @Override
    public String toString() {
        return "Template [bg_path=" + bgPath + ", bg_preview="
                + bgPreview  + ", stickerlist=" + stickerList + "]";
    }
}
