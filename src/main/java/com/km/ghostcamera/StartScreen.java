/*
 * Entry screen that asks AdManager to show an ad when one is available, both on opening and on
 * back, and loads a banner into adViewBottom. onGhostCamera opens GhostCameraActivity.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rennero.adclient.AdManager;
import com.km.ads.BannerAd;

public class StartScreen extends Activity{
	
	@Override
	public void onBackPressed() {
		if(AdManager.isAdAvailable(getApplication()))
		{
			AdManager.showAd();
		}
		super.onBackPressed();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		
		if(AdManager.isAdAvailable(getApplication()))
		{
			AdManager.showAd();
		}
		
		LinearLayout layoutad=(LinearLayout)findViewById(R.id.adViewBottom);
		BannerAd.load(layoutad, this);
	}
	
	public void onGhostCamera(View view)
	{
		startActivity(new Intent().setClass(this, GhostCameraActivity.class));
		// Finishing here takes this screen off the back stack, so back from the camera does not
		// return to it.
		finish();		
	}

}
