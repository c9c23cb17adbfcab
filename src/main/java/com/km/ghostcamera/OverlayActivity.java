/*
 * Blends two images named by the "path1" and "path2" extras in an OverlayView, lets the user set
 * the view's alpha with a vertical seek bar and toggle its swapped state, then crops, rotates and
 * saves the result as a PNG. Both images are decoded off the main thread to about screen size, and
 * a failed decode shows a message and closes the screen. An orientation listener, enabled in
 * onResume and disabled in onPause, switches the save icon to match the device's rotation. The two
 * input files and their folders are deleted on save and again on destroy.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.rennero.adclient.InterstitialAds;
import com.km.ghostcamera.util.BitmapLoader;
import com.km.ghostcamera.util.VerticalSeekBar;
import com.km.ghostcamera.view.OverlayView;

import java.io.File;
import java.io.FileOutputStream;

public class OverlayActivity extends Activity {

	private OverlayView overlayView;
	private ImageView saveButton;
	private int screenHeight;
	private int screenWidth;
	private int alpha;

	private String path1;
	private String path2;

	/**
	 * Starts at -1, a code the listener never produces, so the first sensor reading always counts
	 * as a change and sets the icon.
	 */
	private int orientation = -1;
	private OrientationEventListener orientationListener;
	private int rotation;
	private boolean swapped = false;
	private ProgressDialog saveDialog;
	private int angle;
	private VerticalSeekBar seekBarTransparency;

	/**
	 * Names come from the current time in milliseconds plus ".png", so saves made in different
	 * milliseconds get different files.
	 */
	public static String timestampFileName() {

		return System.currentTimeMillis() + ".png";
	}

	/**
	 * update save icon and rotation for the device orientation
	 * 
	 * @param currentOrientation
	 * @param previousOrientation
	 */

	private void updateOrientationIcon(int currentOrientation,
									   int previousOrientation) {
		// Codes come from the listener in onResume: 1 is the natural position (rotation 0), 2
		// upside down (180), and 3 and 4 the two sideways positions (90 and 270), which use the
		// 90-degree save icon.
		switch (currentOrientation) {
			case 1:
				if (saveButton != null)
					saveButton.setImageResource(R.drawable.selector_btn_save);
				rotation = 0;
				break;
			case 2:
				if (saveButton != null) {
					saveButton.setImageResource(R.drawable.selector_btn_save);
				}
				rotation = 180;
				break;
			case 3:
				if (saveButton != null) {
					saveButton.setImageResource(R.drawable.selector_save_90);
				}
				rotation = 90;
				break;
			case 4:
				if (saveButton != null) {
					saveButton.setImageResource(R.drawable.selector_save_90);
				}
				rotation = 270;
				break;
		}
	}

	/**
	 * crop, rotate and save bitmap
	 * 
	 * @param bitmap
	 */

	private void saveBitmap(Bitmap bitmap) {
		new SaveTask(bitmap).execute();
	}

	public class SaveTask extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		/**
		 * The path is fixed when the task is constructed: external storage root, then the
		 * image_path string, then the timestamp name, so image_path has to begin and end with a
		 * separator to form a valid path.
		 */
		String outputPath = Environment.getExternalStorageDirectory()
				.toString()
				+ OverlayActivity.this.getString(R.string.image_path)
				+ timestampFileName();
		File outputFile = new File(outputPath);
		boolean saved = false;

		public SaveTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A recycled bitmap is skipped entirely, leaving saved false so the warning toast
			// appears.
			if (!bitmap.isRecycled()) {
				// Cropping runs before rotation, so only the content bounds are rotated and
				// written.
				bitmap = cropToContent(bitmap);

				// Creates the output folder if needed; if it still cannot be written, the stream
				// below throws and saved stays false.
				outputFile.getParentFile().mkdirs();
				try {
					Matrix matrix = new Matrix();
					// The image is turned by the negative of the "angle" extra, e.g. an angle of
					// 90 gives postRotate(-90); an angle of 0 leaves it as it is.
					matrix.postRotate(-angle);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					System.gc();

					try (FileOutputStream out = new FileOutputStream(outputFile)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
					}
					// saved becomes true only after the stream closed without error; the bitmap is
					// then recycled and nulled so onPostExecute does not free it again.
					saved = true;
					bitmap.recycle();
					bitmap = null;
				} catch (Exception e) {
					saved = false;
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			// saveDialog is created in onCreate, so a save can only start after onCreate has run.
			saveDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {

			saveDialog.dismiss();

			if (saved) {
				if (InterstitialAds.isLoaded(getApplication()))
					InterstitialAds.show();
				Toast.makeText(OverlayActivity.this,
						getString(R.string.saved_msg), Toast.LENGTH_LONG)
						.show();
				
				
			} else
				Toast.makeText(OverlayActivity.this,
						getString(R.string.saved_warning_msg),
						Toast.LENGTH_LONG).show();

			// A bitmap is still set here only when the save failed or was skipped; it is freed on
			// the main thread.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			super.onPostExecute(result);
		}
	}


	/**
	 * load image from file into bitmap
	 * 
	 * @param filePath
	 */
	private void loadFirstImage(String filePath) {

		new AsyncTask<String, Void, Bitmap>() {

			ProgressDialog pd;

			@Override
			protected void onPreExecute() {

				pd = new ProgressDialog(OverlayActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(getString(R.string.msg_loading));
				pd.setCancelable(false);
				pd.show();
			}

			protected Bitmap doInBackground(String... params) {

				Bitmap bmp = null;
				try {
					// The target size is the screen size that onCreate read from the display
					// before starting this task.
					bmp = BitmapLoader.decodeSampledFile(params[0],
							OverlayActivity.this.screenWidth,
							OverlayActivity.this.screenHeight);

				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {

				pd.dismiss();

				if (bmp != null) {
					// The first image goes to setBitmap1; the second task applies the alpha before
					// calling setBitmap2.
					overlayView.setBitmap1(bmp);

				} else {
					Toast.makeText(OverlayActivity.this,
							getString(R.string.unable_to_load),
							Toast.LENGTH_LONG).show();
					// Finishing here ends the screen, and onDestroy then deletes both temp files
					// even though nothing was saved.
					OverlayActivity.this.finish();
				}
			}

		}.execute(filePath);
	}

	/**
	 * crop the bitmap to its non-transparent content
	 * 
	 * @param source
	 * @return
	 */
	private Bitmap cropToContent(Bitmap source) {

		// The bounds start inverted, first at the full size and last at 0, so the first
		// non-transparent pixel sets all four.
		int firstX = source.getWidth();
		int firstY = source.getHeight();
		int lastX = 0;
		int lastY = 0;

		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {

				// Only a pixel equal to Color.TRANSPARENT, which is 0, counts as empty; a pixel
				// with alpha 0 but other colour bits set still counts as content.
				if (source.getPixel(x, y) != Color.TRANSPARENT) {
					if (firstY > y) {
						firstY = y;
					}
					if (lastY < y) {
						lastY = y;
					}
					if (firstX > x) {
						firstX = x;
					}
					if (lastX < x) {
						lastX = x;
					}
				}
			}
		}

		// Example: opaque pixels spanning x 10 to 50 give a width of 41. A fully transparent image
		// is returned uncropped.
		if (lastX - firstX >= 0 && lastY - firstY >= 0) {
			return Bitmap.createBitmap(source, firstX, firstY, lastX - firstX + 1,
					lastY - firstY + 1);
		} else {
			return source;
		}
	}

	private void deleteTempFiles() {

		// deleteTempFile clears both paths, so keep the second one
		String secondPath = path2;
		if (path1 != null) {
			deleteTempFile(path1);
		}
		if (secondPath != null) {
			deleteTempFile(secondPath);
		}
	}

	/**
	 * load image from file into bitmap
	 * 
	 * @param filePath
	 */

	private void loadSecondImage(final String filePath) {

		new AsyncTask<String, Void, Bitmap>() {

			ProgressDialog pd;

			@Override
			protected void onPreExecute() {

				pd = new ProgressDialog(OverlayActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(getString(R.string.msg_loading));
				pd.setCancelable(false);
				pd.show();
			}

			protected Bitmap doInBackground(String... params) {

				Bitmap bmp = null;
				try {

					bmp = BitmapLoader.decodeSampledFile(params[0],
							OverlayActivity.this.screenWidth,
							OverlayActivity.this.screenHeight);

				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {

				pd.dismiss();

				if (bmp != null) {
					overlayView.setAlphaValueOnBitmap(alpha);
					overlayView.setBitmap2(bmp);

				} else {
					Toast.makeText(OverlayActivity.this,
							getString(R.string.unable_to_load),
							Toast.LENGTH_LONG).show();
					OverlayActivity.this.finish();
				}
			}

		}.execute(filePath);
	}

	private void deleteTempFile(String path) {

		File file = new File(path);

		// Deleting the parent folder succeeds only when it is empty once the file is gone. Both
		// path fields are cleared after any existing file is deleted; a missing file leaves them
		// set.
		if (file != null && file.exists()) {
			file.delete();
			file.getParentFile().delete();
			path1 = null;
			path2 = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay);

		// Defaults to 0, which saves the image without rotation.
		angle = getIntent().getIntExtra("angle", 0);
		this.overlayView = (OverlayView) this.findViewById(R.id.overlay_view);
		this.saveButton = (ImageView) this.findViewById(R.id.imageView_save);
		this.seekBarTransparency = (VerticalSeekBar) this.findViewById(R.id.seekbar_transparancy);
		this.saveDialog = new ProgressDialog(this);

		this.saveDialog.setMessage(this.getString(R.string.msg_saveimage));
		this.saveDialog.setCancelable(false);

		Display display = this.getWindowManager().getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		Intent intent = getIntent();

		// Both paths are required; with either one missing the screen shows the save warning and
		// finishes without loading anything.
		if (intent != null && intent.getStringExtra("path1") != null
				&& intent.getStringExtra("path2") != null) {

			// Alpha defaults to 255 and is also the seek bar's starting position within its 0 to
			// 255 range.
			this.alpha = intent.getIntExtra("alpha", 255);
			overlayView.setAlphaValueOnBitmap(this.alpha);

			this.path1 = intent.getStringExtra("path1");

			loadFirstImage(this.path1);

			this.path2 = intent.getStringExtra("path2");
			loadSecondImage(this.path2);

		} else {
			Toast.makeText(this, this.getString(R.string.saved_warning_msg),
					Toast.LENGTH_LONG).show();
			finish();
		}

		/********************************** transparancy ********************************/
		seekBarTransparency.setMax(255);
		// Seek bar progress from 0 to 255 goes straight to the view as the alpha value, followed
		// by a redraw.
		seekBarTransparency.setProgress(alpha);
		seekBarTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				if (overlayView != null) {

					overlayView.setAlphaValueOnBitmap(progress);
					overlayView.invalidate();
				}
			}
		});
		
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();

	}

	@Override
	protected void onDestroy() {

		// Covers leaving without saving; after a save that removed the files both paths are null
		// and this deletes nothing.
		deleteTempFiles();
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// The listener is created once and then only enabled and disabled on later resumes.
		if (orientationListener == null) {
			orientationListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int rotation) {

					int previous = orientation;

					// Sensor degrees map to codes: 45 to 134 gives 4, 135 to 224 gives 2, 225 to
					// 314 gives 3, and anything else, including 0 to 44, 315 to 359 and the
					// listener's unknown value of -1, gives 1; e.g. 100 gives 4.
					if (rotation < 315 && rotation >= 45) {
						if (rotation < 315 && rotation >= 225) {
							if (orientation != 3) {
								orientation = 3;
							}
						} else if (rotation < 225 && rotation >= 135) {
							if (orientation != 2) {
								orientation = 2;
							}
						} else if (orientation != 4) {
							orientation = 4;
						}
					} else if (orientation != 1) {
						orientation = 1;
					}

					// The icon is updated only when the code actually changes, not on every sensor
					// reading.
					if (previous != orientation)
						updateOrientationIcon(orientation, previous);
				}
			};
		}

		// On devices without an orientation sensor the listener stays off and the save icon keeps
		// its layout default.
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// onResume enables the listener again.
		orientationListener.disable();
		super.onPause();
	}

	public void onSaveClicked(View v) {

		// The input files are removed before the save starts; the save uses the bitmap taken from
		// the view, not the files.
		deleteTempFiles();
		if (overlayView.getBitmap() != null) {
			saveBitmap(overlayView.getBitmap());
		}

	}

	public void onTransparancyClicked(View v) {

		if (seekBarTransparency.isShown()) {
			seekBarTransparency.setVisibility(View.GONE);
		} else {
			seekBarTransparency.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tap flips the flag and passes the new value to the view.
	 */
	public void onSwapeClicked(View v) {

		if (swapped) {
			swapped = false;
		} else {
			swapped = true;
		}
		overlayView.setSwapped(swapped);
	}
}
