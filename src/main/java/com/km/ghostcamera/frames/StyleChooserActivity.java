/*
 * Lists frame templates in a grid and opens the sticker editor for the tapped one. onCreate parses
 * the templates, builds the adapter over that list, registers this activity as the click listener
 * and then reads the launch extras. A tap goes ahead when the network is up or that template's
 * background is already in the image loader's disk cache. The chosen template is put both in the
 * intent and in CollageCache.selectedFrame. One toast serves both offline warnings and is
 * cancelled in onStop.
 */
package com.km.ghostcamera.frames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennero.adclient.AdInterstitial;
import com.km.ads.BannerAd;
import com.km.ghostcamera.R;
import com.km.ghostcamera.adapter.FrameAdapter;
import com.km.ghostcamera.util.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class StyleChooserActivity extends Activity implements AdapterView.OnItemClickListener{

	private GridView gridView;
	private FrameAdapter adapter;
	private boolean launchedFromCollage;
	private boolean networkRequired =true;
	private int frameNumber;
	private boolean adShown = false;

	private ArrayList<Template> frames = new ArrayList<Template>();
	private ArrayList<Template> pendingFrames = new ArrayList<Template>();
	private ArrayList<Template> recentFrames = new ArrayList<Template>();
	private ArrayList<Template> selectedFrames = new ArrayList<Template>();

	private int defaultFrameNumber = 11;
	private int secondFrameNumber = 12;
	private int thirdFrameNumber = 13;
	private int fourthFrameNumber = 14;

	/**
	 * Created once in onCreate, so repeated offline taps reuse the same toast.
	 */
	private Toast toast;

	@SuppressLint("ShowToast")
	private Toast makeNetworkToast() {
		Toast t = Toast.makeText(this, getString(R.string.check_ntwrk),
				Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		return t;

	}

	/**
	 * Creates the adapter over frames, so it must run before the adapter is set in onCreate; a
	 * second call would append duplicate templates.
	 */
	private void loadFrames() {
		ArrayList<Template> arrayFrames = JsonParser.parseFrames(this, "frames.txt");
		for (int i = 0; i < arrayFrames.size(); i++) {
			frames.add(arrayFrames.get(i));
		}
		adapter = new FrameAdapter(this, frames);
	}

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network the result is null, and null counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onBackPressed() {
		// When launched from the collage screen, back reopens the editor with the frame number
		// received at launch; in either case super still finishes this screen.
		if(launchedFromCollage){
			Intent intent = new Intent(this, StickerActivityPath.class);
			intent.putExtra("frame_number", frameNumber);
			intent.putExtra("launched_from_chooser_activity", true);
			startActivity(intent);
		} else {
			if (AdInterstitial.isReady(getApplication())) {
                AdInterstitial.show();
            } 
		}

		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style_chooser);
		
		toast = makeNetworkToast();
		
		// Being offline only shows a warning here; the grid still fills from the parsed data.
		if (!isNetworkAvailable()) {
			toast.show();
		} 
		loadFrames();
		gridView = (GridView) findViewById(R.id.gridView_frames);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// If the extras are absent, these default to false and frame 1.
		launchedFromCollage = getIntent().getBooleanExtra("called_from_collage_activity", false);
		frameNumber = getIntent().getIntExtra("frame_number", 1);

		if (AdInterstitial.isReady(getApplication())) {
			AdInterstitial.show();
		}
		BannerAd.load(
				(LinearLayout) findViewById(R.id.adViewBottom), this);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Look up a cached copy of the background so it can be used offline
		File f = DiskCacheUtils
				.findInCache("http://backgrounds.snapmedia.example/ghost/"
						+ frames.get(position).frameId + ".jpg", ImageLoader
						.getInstance().getDiskCache());
		// Offline with a cached background still goes ahead, and online goes ahead even without a
		// cached copy.
		if (!isNetworkAvailable() && (f == null || !f.exists())) {
			toast.show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("frame", frames.get(position));
			// Stored statically as well as in the extra, so the editor can read either.
			CollageCache.selectedFrame = frames.get(position);
			intent.setClass(this, StickerActivityPath.class);
			// Always defaultFrameNumber (11), not the frameNumber received at launch.
			intent.putExtra("frame_number", defaultFrameNumber);
			if(launchedFromCollage){
				intent.putExtra("launched_from_chooser_activity",  true);
			} else {
				intent.putExtra("launched_from_chooser_activity",  false);
			}
			startActivity(intent);
		}

	}
    
	@Override
	protected void onStop() {
			// Hides any pending network toast once this screen is no longer visible.
			toast.cancel();
		
	    
		super.onStop();
	}

}
