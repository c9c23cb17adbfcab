/*
 * Reads a text asset under stickers/ into one string, returning null if it cannot be opened or
 * read.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

	public static String readAsset(Context context, String name){
		String json = null;
		try {
			InputStream is = context.getAssets().open("stickers/" + name);

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line terminators, so lines join with nothing between them: "a" and
			// "b" on two lines become "ab".
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}

			Log.d("rennero", sb.toString());
			json = sb.toString();

			bufferedReader.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	
}
