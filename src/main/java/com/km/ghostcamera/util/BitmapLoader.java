/*
 * Decodes image files at reduced size and turns them upright from their EXIF orientation. Both
 * loaders do a bounds-only decode to read the size, pick an inSampleSize, decode again with it and
 * rotate the result, recycling the unrotated bitmap. loadScaledBitmap first resolves a file path
 * from a content query or a URI and uses calculateInSampleSize and applyExifRotation;
 * decodeSampledFile does its own power-of-two search and rotation.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

	/**
	 * orientation is the raw EXIF value; for 6 and 8, the 90 and 270 degree turns, height is
	 * matched to reqWidth and width to reqHeight because the image will be rotated. The smaller
	 * rounded ratio is then rounded down to 16, 8, 4 or 2: 4000x3000 with req 1000x800 and
	 * orientation 1 gives round(3.75) = 4 and 4, so 4; a ratio of 3 becomes 2 and 20 becomes 16.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight,int orientation) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A ratio rounds to 0 when one side is under half its target, and 0 passes the
		// power-of-two steps unchanged; the decoder treats values of 1 or less as 1.
		if ((height > reqWidth || width > reqHeight) && (orientation == 8 || orientation == 6)) {
			inSampleSize = Math.round((float) height / (float) reqWidth);
			int tmpsize = Math.round((float) width / (float) reqHeight);
			//choose the smaller inSampleSize value
			if (inSampleSize >= tmpsize)
				inSampleSize = tmpsize;
		}
		else if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height	/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		if(inSampleSize>=16){
			inSampleSize=16;
		}
		else if(inSampleSize>=8){
			inSampleSize=8;
		}
		else if(inSampleSize>=4){
			inSampleSize=4;
		}
		else if(inSampleSize>=2){
			inSampleSize=2;
		}

		return inSampleSize;
	}

	/**
	 * An explicit imgPath wins; otherwise fromIntent reads the MediaStore DATA column for url, and
	 * a plain URI gives its path. Returns null when no bitmap could be decoded.
	 */
	public static Bitmap loadScaledBitmap(Context context, int reqWidth, int reqHeight, boolean fromIntent, Uri url, String imgPath){
		Cursor cursor=null;
		if(imgPath == null){
			if(fromIntent){
				String[] filePathColumn = { MediaStore.MediaColumns.DATA };
				cursor = context.getContentResolver().query(url,
						filePathColumn, null, null, null);

				// If the cursor is empty, imgPath stays null and null is returned.
				if (cursor.moveToFirst()) {

					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					imgPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			else{
				imgPath = url.getPath();
			}
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		
		int orientation = 0;
		// A missing path (an empty cursor) leaves the orientation at 0; decodeFile then gives null.
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// A missing tag reads as 1, the normal orientation, which takes the unrotated branch
			// of calculateInSampleSize.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		} catch (Exception e) {
		}
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, orientation);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return applyExifRotation(BitmapFactory.decodeFile(imgPath, options), imgPath);
	}
	
	/**
	 * For EXIF rotations of 90, 180 and 270 it builds a filtered rotated copy and recycles the
	 * input, so callers must use only the returned bitmap. Other values, including the mirrored
	 * ones, and any exception, such as an unreadable path, return the input unchanged.
	 */
	public static Bitmap applyExifRotation(Bitmap bitmap, String path) {
		
		float rotate = 0;
		
		try{
			
			ExifInterface ei = new ExifInterface(path);
			int exiforientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			Matrix m = new Matrix();
			
			if (exiforientation == ExifInterface.ORIENTATION_ROTATE_90) {
		        rotate = 90;
		    } else if (exiforientation == ExifInterface.ORIENTATION_ROTATE_180) {
		        rotate = 180;
		    } else if (exiforientation == ExifInterface.ORIENTATION_ROTATE_270) {
		        rotate = 270;
		    }		
			
			if(rotate != 0){
				m.postRotate(rotate);
				Bitmap norm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				bitmap.recycle();
				bitmap = norm;
			}
		}
		catch(Exception e){
			
		}
		
		return bitmap;
	}
	
	/**
	 * Throws IOException when the file cannot be opened; an unreadable EXIF block only leaves the
	 * angle at 0.
	 */
	public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) throws IOException { 

		File f = new File(path); 

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options(); 
		o.inJustDecodeBounds = true; 

		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o); 
		in.close();

		int angle = 0;
		try{
	
			ExifInterface ei = new ExifInterface(path);
			int exiforientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			if (exiforientation == ExifInterface.ORIENTATION_ROTATE_90) {
		        angle = 90;
		    } else if (exiforientation == ExifInterface.ORIENTATION_ROTATE_180) {
		        angle = 180;
		    } else if (exiforientation == ExifInterface.ORIENTATION_ROTATE_270) {
		        angle = 270;
		    } else
		    	angle = 0;
	
			Log.v("KM", "Angle ="+angle);
		}
		catch(IOException e){			
		}

		// Find the correct scale value. It should be the power of 2. 

		int scale = 1; 
		// The target becomes the smaller requested side, and sampling doubles while both halved
		// sides stay at least that big. With 4000x3000 and req 1080x1920, 2000x1500 passes so
		// scale is 2; 1000 is under 1080, so it stops at 2.
		if (reqWidth >= reqHeight)
			reqWidth = reqHeight;
		
		int width_tmp = o.outWidth; 
		int height_tmp = o.outHeight; 
		while(true) {

			if(width_tmp / 2 < reqWidth || height_tmp / 2 < reqWidth) { 
				break; 
			} 
			width_tmp /= 2; 
			height_tmp /= 2; 
			scale *= 2; 

		}

		// Decode with inSampleSize 
		BitmapFactory.Options o2 = new BitmapFactory.Options(); 
		o2.inSampleSize = scale; 

		// Opens a second stream, because the first one was used up by the bounds pass.
		in = new FileInputStream(f);
		Bitmap bm = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		
		// Rotation comes after sampling, so the matrix works on the smaller bitmap.
		if(angle!= 0){

			Matrix m = new Matrix();		
			m.postRotate(angle);	
			Bitmap norm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			bm.recycle();
			bm = norm;
		}

		return bm;
	}

}
