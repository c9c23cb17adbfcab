/*
 * Lets the user page through the wallpaper frames in AppConstants.WALLPAPER_FRAMES and store the
 * choice as a 1-based "background_wallpaper" in the "MyPrefs" preferences. The number of frames
 * comes from "noofframes" in a second preferences file named after the app, defaulting to 3.
 * onStart restores the stored choice and wires the Done button, which saves it, reloads
 * backgrounds and wallpapers through BackgroundManager, and then finishes, first opening the
 * system live wallpaper screen when started with "fromMainActivity".
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rennero.adclient.InterstitialAds;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.data.FrameItem;
import com.km.ghostcamera.ghostwallpaper.LiveWallpaperService;
import com.km.ghostcamera.util.BackgroundManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {

	List<FrameItem> frames;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Zero-based index into WALLPAPER_FRAMES; onNext and onPrevious keep it between 0 and
	 * frameCount - 1 by wrapping.
	 */
	protected int currentIndex;
	private int savedWallpaper;

	private ImageView pagerView;
	private ImageView doneButton;
	private int frameCount;

	private void loadFrames() {
		frames = new ArrayList<FrameItem>();

		// Builds one FrameItem per frame up to frameCount, so WALLPAPER_FRAMES must hold at least
		// frameCount entries.
		for (int i = 0; i < frameCount; i++) {
			FrameItem frame = new FrameItem();
			frame.setResourceId(AppConstants.WALLPAPER_FRAMES[i]);
			frames.add(frame);
		}
	}

	private void initPager() {
		pagerView = (ImageView) findViewById(R.id.pager);
		loadFrames();

		if (frames.size() > 0) {
			// The stored value is 1-based, so the default of 1 selects index 0.
			currentIndex = savedWallpaper - 1;
			pagerView.setImageResource(AppConstants.WALLPAPER_FRAMES[currentIndex]);
		}
	}

	public void setupDoneButton() {
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefsEditor = prefs.edit();

				// Saved 1-based to match what initPager reads back, e.g. index 2 is stored as 3.
				prefsEditor.putInt("background_wallpaper",
						currentIndex + 1);

				// commit writes synchronously, so the new value is stored before BackgroundManager
				// is called.
				prefsEditor.commit();

				BackgroundManager.loadBackground(SettingsActivity.this);
				BackgroundManager.loadWallpapers(SettingsActivity.this);
				SettingsActivity.this.finishWithWallpaper();
			}
		});
	}

	public void finishWithWallpaper() {
		if(this.getIntent().getBooleanExtra("fromMainActivity", false))
		{
			Intent	intent;
			
			if (Build.VERSION.SDK_INT > 16) {
				intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra("notifyId", 2000);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(this,
								LiveWallpaperService.class));
			} else {
				intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				intent.putExtra("notifyId", 2000);
			}
			

			startActivity(intent);
			finish();
		}
		else
		{
			SettingsActivity.this.finish();
		}
	}

	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
		super.onBackPressed();
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		doneButton = (ImageView) findViewById(R.id.btnDone);
		// This local variable hides the field: the frame count is read from the app-named file,
		// while the field keeps "MyPrefs" for the wallpaper choice.
		SharedPreferences prefs = getSharedPreferences(
				getString(R.string.app_name), Activity.MODE_PRIVATE);
		frameCount = prefs.getInt("noofframes", 3);
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
	}

	@Override
	protected void onDestroy() {
		if (frames != null && frames.size() > 0) {
			frames = null;
		}
		super.onDestroy();
	}

	public void onNext(View view) {
		// Wraps from the last frame to the first; with frameCount 3, index 2 goes to 0.
		if (currentIndex + 1 < frameCount) {
			currentIndex += 1;
		} else {
			currentIndex = 0;
		}
		pagerView.setImageResource(AppConstants.WALLPAPER_FRAMES[currentIndex]);

	}

	public void onPrevious(View view) {
		// Wraps from the first frame to the last; with frameCount 3, index 0 goes to 2.
		if (currentIndex - 1 >= 0) {
			currentIndex -= 1;
		} else {
			currentIndex = frameCount - 1;
		}
		pagerView.setImageResource(AppConstants.WALLPAPER_FRAMES[currentIndex]);

	}

	@Override
	protected void onStart() {
		// The stored choice is read first, so that the pager opens on it every time the screen
		// starts.
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		savedWallpaper = prefs.getInt("background_wallpaper", 1);
		initPager();

		// Called on every start; setOnClickListener replaces the earlier listener rather than
		// adding another.
		setupDoneButton();

		super.onStart();
	}
}
