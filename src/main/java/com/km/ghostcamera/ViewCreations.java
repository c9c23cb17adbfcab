/*
 * Gallery screen that lists the app's saved PNG images from the output folder in a grid, newest
 * first, each captioned with its modification time. The list is rebuilt in onResume, so images
 * saved while the screen was away appear on return. Tapping a cell opens ImageDisplayScreen with
 * that file's absolute path as imgPath. With no images the screen finishes itself.
 */
package com.km.ghostcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rennero.adclient.AdManager;
import com.km.ghostcamera.adapter.ImageAdapter;
import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ViewCreations extends Activity {

	/**
	 * Shared formatter for grid captions: month abbreviation, day, 12-hour time and an AM/PM
	 * marker, in the device's default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

	private ImageAdapter imageAdapter;
	private GridView gridView;

	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

		super.onBackPressed();
	}

	/**
	 * get images from the directory, newest first
	 */
	private void loadImageItems() {

		// A fresh list on each call, so repeated resumes do not duplicate entries.
		imageItems = new ArrayList<ImageItem>();

		File dir = new File(AppConstants.OUTPUT_IMAGE_FOLDER);
		if (dir.exists()) {
			File[] files = dir.listFiles(new FilenameFilter() {
				@SuppressLint("DefaultLocale")
				@Override
				public boolean accept(File dir, String filename) {
					// Lowercasing makes the match case-insensitive, so .PNG files count too.
					return filename.toLowerCase().endsWith(
							".png");
				}
			});
			// listFiles returns null if the folder cannot be read or is not a directory; the list
			// then stays empty.
			if (files == null) {
				return;
			}

			 // Sorts descending by lastModified: f2 is compared to f1, so a file modified later
			 // sorts first, and equal times compare as 0.
			 Arrays.sort(files, new Comparator() {
	                public int compareByModified(File f1, File f2) {
	                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
	                }

	                @Override
	                public int compare(Object arg0, Object arg1) {
	                        return compareByModified((File) arg0, (File) arg1);
	                }
	        });
			
			for (int i = 0; i < files.length; i++) {
				long imgDate = files[i].lastModified();
				String dateString = dateFormat.format(new Date(imgDate));
				imageItems.add(new ImageItem(dateString, files[i].getAbsolutePath()));
			}

			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid);

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the image loader's memory cache when this screen is destroyed.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		loadImageItems();
		// With no images finish() is requested, but the rest of this method still runs this time
		// and shows textWarn.
		if(imageItems.size()<1){finish();}
		gridView = (GridView) findViewById(R.id.gridView);
		TextView textWarn = (TextView)findViewById(R.id.textWarn);

		if (imageItems.size() > 0) {

			textWarn.setVisibility(View.GONE);

			imageAdapter = new ImageAdapter(this, R.layout.row_grid, imageItems);
			gridView.setAdapter(imageAdapter);

			// position indexes imageItems directly, which matches the adapter built from the same
			// list.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) 
				{

					Intent i = new Intent(ViewCreations.this, ImageDisplayScreen.class);
					i.putExtra("imgPath", imageItems.get(position).getPath());
					startActivity(i);

				}
			});

		}
		else{
			gridView.setVisibility(View.GONE);
			textWarn.setVisibility(View.VISIBLE);
		}
	}

}
