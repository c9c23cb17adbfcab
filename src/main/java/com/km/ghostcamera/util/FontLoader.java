/*
 * Loads a typeface by trying path first as a file and then as an asset path, returning null when
 * both fail; both errors are swallowed.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

	public static Typeface loadTypeface(Context ctx, String path){
		
		Typeface tf = null;
		
		try{
        	
			tf = Typeface.createFromFile(path);
            
        }
        catch(Exception e){
            
        	try{
        		tf = Typeface.createFromAsset(ctx.getAssets(), path);
        	}
        	catch(Exception ex){
        		
        	}
        }
		
		return tf;
		
	}
}
