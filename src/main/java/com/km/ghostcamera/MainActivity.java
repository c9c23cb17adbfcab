/*
 * Home screen that sets up the interstitial client, the bottom banner and a cross-promotion strip,
 * then routes button taps to the app's features. Two flows come back through onActivityResult: the
 * image picker started by onGhostStickers returns a path that goes on to StickerActivity, and
 * request code 200 returns a path and an optional licence that go to StickerActivityCP with the
 * cut and collage flags. Back shows an exit ad instead of leaving when one is ready.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.rennero.adclient.CrossPromotion;
import com.rennero.adclient.InterstitialAds;
import com.km.ads.BannerAds;
import com.km.ghostcamera.customgallery.ImagePickerActivity;
import com.km.ghostcamera.cutpaste.util.utils.MainActivityCP;
import com.km.ghostcamera.cutpaste.util.utils.StickerActivityCP;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.frames.StyleChooserActivity;

import java.io.File;

public class MainActivity extends Activity {
	private boolean isCut = false;
	private String licence;
	private boolean isCollage;
	
	/**
	 * featureNames, featureTitles and featurePackages are parallel arrays read by index together
	 * with resImages in onCreate; each has ten entries, so a change to one must be made at the
	 * same index in all four.
	 */
	private static String featureNames[] = { "callerlocation", "cutpaste",
			"quotes", "namemeaning", "picmorphic", "numberic", "nameart",
			"waterfalls", "gridbuilder", "multiphoto" };
	private static String featureTitles[] = { "Caller Location",
			"Cut Paste Photos", "Picture Quotes", "Name Meaning",
			"Photo Morph", "Number Coloring", "Name Art", "Waterfall Frames",
			"Picture Grids", "Multi Photo Camera" };
	private static String featurePackages[] = { "com.mah.calldetailscreen",
			"com.km.cutpaste.util", "com.km.picturequotes",
			"com.km.namemeaning", "com.km.morph", "com.herocolor.numbercoloring",
			"com.km.nameart", "com.km.waterfallframes",
			"com.km.photogridbuilder", "com.km.multiphoto.camera" };

	static int lastSelection = 0;
	String filePath;
	Uri imageUri = null;
	/**
	 * Public and static, so it holds the height from the latest onCreate for any reader in the
	 * process; it stays 0 until this activity has been created.
	 */
	public static int displayHeight = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result so a licence from an earlier result is never passed on when the
		// new one carries none.
		licence = null;
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			
			// Request code 1 matches onGhostStickers; the picked path is forwarded as "imguri"
			// with "isGallery" set to true.
			case 1:
			try {
				String imgUri = data.getStringExtra("path");

				Intent i = new Intent(MainActivity.this, StickerActivity.class);

				i.putExtra("imguri", imgUri);
				i.putExtra("isGallery", true);

				 startActivity(i);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case 200:
				try {
					if (data != null) {
						filePath = data.getStringExtra("path");

						if (data.getStringExtra("licence") != null) {
							licence = data.getStringExtra("licence");
							Log.e("license", "" + licence);
						}

						Intent mainIntent = new Intent();
						mainIntent.setClass(MainActivity.this,
								StickerActivityCP.class);
						mainIntent.putExtra("url", filePath);
						mainIntent.putExtra("iscut", isCut);
						mainIntent.putExtra("licence", licence);
						mainIntent.putExtra("iscollage", isCollage);
						startActivity(mainIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When an exit ad is ready it is shown and super.onBackPressed is skipped, so the activity
		// does not finish here.
		if (InterstitialAds.hasExitAd(getApplication())) {
			InterstitialAds.showExitAd(MainActivity.this);
			} else
			super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// The interstitial client is initialised on this screen; the other screens in this
		// document only check isLoaded and call show.
		InterstitialAds.init(getApplication());

		LinearLayout adlayout = (LinearLayout) findViewById(R.id.adViewBottom);

		Integer[] resImages = { R.drawable.callerlocation, R.drawable.cutpaste,
				R.drawable.quotes, R.drawable.namemeaning, R.drawable.picmorphic,
				R.drawable.numberic, R.drawable.nameart,
				R.drawable.waterfalls, R.drawable.gridbuilder,
				R.drawable.multiphoto };

		CrossPromotion.load(getApplication(), adlayout, 6, featureNames,
				featureTitles, featurePackages, resImages);

	
		BannerAds.init(MainActivity.this);

	}

	public void onGhostCamera(View v) {
		startActivity(new Intent().setClass(MainActivity.this, GhostCameraActivity.class));
	}

	public void onCreations(View v) {

		File outputImagesFolder = new File(
                AppConstants.OUTPUT_IMAGE_FOLDER);
        // ViewCreations opens only when the output folder exists and holds at least one file; an
        // empty or missing folder leads to StartScreen.
        if (outputImagesFolder.exists()
                && outputImagesFolder.listFiles().length > 0) {	
		
        String photopath = AppConstants.OUTPUT_IMAGE_FOLDER;
        File files = new File(photopath);
        if (files.exists()) {

                startActivity(new Intent(MainActivity.this, ViewCreations.class));
        } else {
                
                startActivity(new Intent().setClass(MainActivity.this,
                        StartScreen.class));
        }
	
        }
        else{
            
            startActivity(new Intent().setClass(MainActivity.this,
                    StartScreen.class));
        }
	}
	public void onCut(View v) {

		 startActivity(new Intent(MainActivity.this,MainActivityCP.class));

	}

	public void onGhostStickers(View v) {
        
        // Started for result with code 1, which onActivityResult handles by opening
        // StickerActivity with the picked path.
        startActivityForResult(new Intent().setClass(MainActivity.this,
                ImagePickerActivity.class), 1);
		
	}

	public void onFrames(View v) {
		startActivity(new Intent(MainActivity.this, StyleChooserActivity.class));
	}

	
	public void onGhostWallpaper(View v)
	{
		startActivity(new Intent(MainActivity.this,GhostWallpaperScreen.class));
	}
	
}
