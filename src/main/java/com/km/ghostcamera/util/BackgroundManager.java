/*
 * Loads backdrop bitmaps into static fields, chosen by the background_wallpaper preference in
 * MyPrefs, which defaults to set 1. loadWallpapers decodes every resource id of the chosen set
 * into the shared wallpapers list, replacing any earlier list; loadBackground decodes one
 * background whose variant depends on AppConstants.orientation. Both write shared static state, so
 * readers see whatever the last call left.
 */
package com.km.ghostcamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.km.ghostcamera.R;
import com.km.ghostcamera.data.AppConstants;

import java.util.ArrayList;

public class BackgroundManager {

	/**
	 * Only loadBackground assigns it, and a set id other than 1 to 3 leaves the previous bitmap in
	 * place.
	 */
	public static Bitmap background;
	private static int screenWidth;
	private static int screenHeight;
	private static SharedPreferences prefs;
	private static int wallpaperId;
	
	public static ArrayList<Bitmap> wallpapers;
	
	public static void loadWallpapers(Context context){	
		prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Values 1 to 3 pick AppConstants.wallpapers1 to wallpapers3.
		wallpaperId = prefs.getInt("background_wallpaper", 1);
		
		wallpapers = new ArrayList<Bitmap>();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    screenHeight = display.getHeight();
	    screenWidth = display.getWidth();
		
		int[] ids = null;
		
		switch(wallpaperId){
			case 1:
				ids = AppConstants.wallpapers1;
				break;
			case 2:
				ids = AppConstants.wallpapers2;
				break;
			case 3:
				ids = AppConstants.wallpapers3;
				break;
				
		}
		
		// Each id is decoded at full resolution with no sampling, so memory grows with the size of
		// the set.
		for(int i=0;i<ids.length;i++){
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), ids[i]);
			wallpapers.add(bm);
		}
		
	}

	public static void loadBackground(Context context){
		int wallpaperSet = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("background_wallpaper", 1);

		switch (wallpaperSet) {
			case 1:
				// Orientation 0 or 180 counts as portrait; any other value, such as 90 or 270,
				// picks the landscape resource.
				if (AppConstants.orientation != 0 && AppConstants.orientation != 180)
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background1_land);
				else
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background1);
				break;
			case 2:
				if (AppConstants.orientation != 0 && AppConstants.orientation != 180)
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background2_land);
				else
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background2);
				break;
			case 3:
				// Set 3 uses the set 1 landscape resource and the set 2 portrait resource.
				if (AppConstants.orientation != 0 && AppConstants.orientation != 180)
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background1_land);
				else
					background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background2);
				break;

		}
	}
	
}
