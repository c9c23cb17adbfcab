/*
 * Shows the ghost wallpaper screen with a bottom banner and offers two actions: choose a wallpaper
 * frame in SettingsActivity, or open the system live wallpaper screen for this app's
 * LiveWallpaperService. A loaded interstitial ad is shown on entry and again when leaving with
 * back.
 */
package com.km.ghostcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rennero.adclient.InterstitialAds;
import com.km.ads.BannerAds;
import com.km.ghostcamera.ghostwallpaper.LiveWallpaperService;

public class GhostWallpaperScreen extends Activity
{
	
	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
		super.onBackPressed();
	}

	
	public void onClickChooseWallpaper(View v)
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		// The "fromMainActivity" flag makes SettingsActivity open the live wallpaper screen itself
		// after the choice is saved, so picking leads straight on to applying.
		intent.putExtra("notifyId", 2000);
		intent.putExtra("fromMainActivity", true);
		startActivity(intent);
	}
	
	public void onClickSetWallpaper(View v)
	{
		Intent intent;

		// Above API 16 the intent names LiveWallpaperService so the system opens it directly;
		// older versions get the general live wallpaper list instead.
		if (Build.VERSION.SDK_INT > 16) {
			intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra("notifyId", 2000);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(GhostWallpaperScreen.this,
							LiveWallpaperService.class));
		} else {
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			intent.putExtra("notifyId", 2000);
		}
		startActivity(intent);
	}
	
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ghost_wallpaper);
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.adViewBottom);
		BannerAds.showBanner(adlayout, this);
	}

}
