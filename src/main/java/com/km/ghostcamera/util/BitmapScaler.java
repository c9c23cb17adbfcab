/*
 * Resizes a bitmap to a target size in one of two ways. FIT keeps the whole source and shrinks the
 * output so it keeps the source's aspect ratio. CROP fills the exact target size by drawing only a
 * centred slice of the source. scaleBitmap pairs the two rectangle helpers: fitRect gives the
 * destination rectangle and the output size, and cropRect gives the source region. The source is
 * then drawn into the new bitmap with filtering.
 */
package com.km.ghostcamera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    public enum ScaleMode {CROP, FIT}

    public static Bitmap scaleBitmap(Bitmap srcBitmap, int dstWidth, int dstHeight, ScaleMode scaleMode){
        // The output bitmap takes the size of this destination rectangle. In FIT mode it can
        // therefore be smaller than dstWidth by dstHeight on one axis.
        Rect dst = fitRect(srcBitmap.getWidth(), srcBitmap.getHeight(), dstWidth, dstHeight, scaleMode);
        Rect src = cropRect(srcBitmap.getWidth(), srcBitmap.getHeight(), dstWidth, dstHeight, scaleMode);
        Bitmap dstBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        // The bitmap-filter flag smooths the scaled pixels. Without it, downscaling uses
        // nearest-neighbour sampling.
        canvas.drawBitmap(srcBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dstBitmap;
    }

    /**
     * In FIT mode, the source aspect ratio is kept, and the longer relative side is pinned to the
     * target. For example, a 400x200 source (ratio 2) into 100x100 (ratio 1) gives 0,0,100,50.
     * CROP returns the full target rectangle.
     */
    public static Rect fitRect(int imageViewWidth, int imageViewHeight, int targetWidth, int targetHeight, ScaleMode scaleMode){
        Rect newRect;
        if(scaleMode == ScaleMode.FIT){
            float aspectRatio = (float)imageViewWidth / (float)imageViewHeight;
            float targetRatio = (float)targetWidth / (float)targetHeight;
            if(aspectRatio > targetRatio){
                // The int casts truncate, so the derived side can be up to one pixel short.
                newRect = new Rect(0,0,targetWidth, (int)(targetWidth / aspectRatio));
            }else{
                newRect = new Rect(0,0, (int)(aspectRatio * targetHeight), targetHeight);
            }
        }else{
            newRect = new Rect(0,0, targetWidth, targetHeight);
        }
        return newRect;
    }

    /**
     * In CROP mode, the largest centred region of the source with the target's ratio is chosen.
     * For example, a 400x200 source into 100x100 gives a crop width of 200 and an offset of 100,
     * so the region is 100,0,300,200. FIT returns the whole source.
     */
    public static Rect cropRect(int imageViewWidth, int imageViewHeight, int targetWidth, int targetHeight, ScaleMode scaleMode){
        Rect returnValue;
        if(scaleMode == ScaleMode.CROP){
            float aspectRatio = (float)imageViewWidth / (float)imageViewHeight;
            float targetRatio = (float)targetWidth / (float)targetHeight;
            if(aspectRatio > targetRatio){
                int cropWidth = (int)(targetRatio * imageViewHeight);
                int wOffset = (imageViewWidth - cropWidth) / 2;
                returnValue = new Rect(wOffset, 0, wOffset + cropWidth, imageViewHeight);
            }else{
                int cropHeight = (int)(imageViewWidth / targetRatio);
                int hOffset = (imageViewHeight - cropHeight) / 2;
                returnValue = new Rect(0, hOffset, imageViewWidth, hOffset + cropHeight);
            }
        }else{
            returnValue = new Rect(0,0,imageViewWidth,imageViewHeight);
        }
        return returnValue;
    }
}
