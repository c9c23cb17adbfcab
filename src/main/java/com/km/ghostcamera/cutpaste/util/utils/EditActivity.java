/*
 * Lets the user erase parts of an image named by the "editimagepath" extra on an EraseView, then
 * saves the result over the same file as PNG. onCreate decodes the image into originalBitmap,
 * halving it when large, and registers this activity as the view's load listener. onImageLoaded
 * hands that bitmap to the view. The done button runs SaveImageTask, which takes the erased
 * bitmap, runs it through BitmapProcessor.process and writes it off the main thread. When the
 * caller passed "result return", it returns the path as RESULT_OK before finishing. The tool
 * handlers switch icons, brush bar visibility and the view's zoom and effect modes.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennero.adclient.AdManager;
import com.km.ghostcamera.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class EditActivity extends Activity implements View.OnClickListener,
		ImageLoadListener {
	/**
	 * This is both the source and the save target, so saving replaces the original file.
	 */
	protected String imagePath;
	/**
	 * Decoded in onCreate, handed to eraseView in onImageLoaded, and recycled in onDestroy or
	 * after an out-of-memory error.
	 */
	Bitmap originalBitmap;
	SeekBar brushSizeBar;
	private EraseView eraseView;
	private ImageView doneButton;

	private RelativeLayout infoLayout;
	/**
	 * Built in onCreate; SaveImageTask reuses it and creates a new one only if it is null.
	 */
	public ProgressDialog progressDialog;
	private TextView infoText;
	private TextView zoomText;
	private TextView deleteText;
	private ImageView sizeIcon;
	private ImageView redoIcon;
	private ImageView undoIcon;
	/**
	 * Never changed in this class, so the done button is shown and the cut message is used.
	 */
	private boolean cutMode = true;

	/**
	 * Deletes the old file, then writes the bitmap as PNG through a file URI. It returns
	 * compress's result, or false when no stream opens or an IOException occurs. The bitmap is
	 * recycled after a write, so callers must not use it again. It runs on SaveImageTask's
	 * background thread.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		File file = new File(imagePath);
		file.delete();
		Uri targetUri = Uri.fromFile(file);

		if (targetUri != null) {
			OutputStream outStream = null;
			try {
				outStream = getContentResolver().openOutputStream(targetUri);
				if (outStream != null) {
					boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					bitmap.recycle();
					return written;
				}
			} catch (IOException e) {
				Log.e("TAG", "Cannot open file: " + targetUri, e);
			} finally {
				StreamUtils.closeQuietly(outStream);
			}
		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
		return false;
	}

	/**
	 * Reads only the image bounds first, then decodes with inSampleSize 2 when either side is at
	 * least 1200 px. For example, 1200x800 decodes to 600x400, while 1199x1199 stays full size.
	 */
	public Bitmap decodeScaledBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		if (options.outWidth >= 1200 || options.outHeight >= 1200) {
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * A null bitmap and an out-of-memory error in setPickedBitmap show the same failure toast. In
	 * the error case the bitmap is first recycled and dropped.
	 */
	@Override
	public void onImageLoaded() {

		try {
			if (originalBitmap != null) {
				eraseView.setPickedBitmap(originalBitmap);
			} else {
				Toast.makeText(this, R.string.msg_failedtoload,
						Toast.LENGTH_SHORT).show();
			}

		} catch (OutOfMemoryError e) {
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;
				System.gc();
			}
			Toast.makeText(this, R.string.msg_failedtoload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * saved is written in doInBackground and read in onPostExecute, which AsyncTask runs on the
	 * main thread after the background work ends.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void> {

		private boolean saved = false;

		@Override
		protected Void doInBackground(Void... arg0) {
			Bitmap bitmap = eraseView.getErasedBitmap();
			// A null result from the processor counts as a failed save.
			bitmap = BitmapProcessor.process(bitmap);
			if (bitmap != null) {
				saved = saveBitmap(bitmap);
			} else {
				saved = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			saved = false;

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(EditActivity.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setTitle(getString(R.string.msg_pleasewait));
			progressDialog.setMessage(getString(R.string.msg_saveprogress));
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// The canvas is cleared whatever the outcome, because the activity finishes right
			// after.
			eraseView.clearCanvas();
			eraseView.destroyDrawingCache();

			if (!saved) {
				Toast.makeText(EditActivity.this,
						getString(R.string.msg_unable_to_save),
						Toast.LENGTH_SHORT).show();
			}
			if(AdManager.isAdReady(getApplication())) {
				AdManager.showAd();
			}

			// Compares by reference, so only the literal empty string is caught here; a path is
			// returned only when the save worked and the caller passed "result return". The
			// activity finishes even when saving failed.
			if (saved && imagePath != null && imagePath != ""
					&& getIntent().getBooleanExtra("result return", false)) {
				Intent intent = new Intent();
				intent.putExtra("path", imagePath);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();

		}
	}

	/**
	 * Closes the info banner or starts a save; other ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.imageButtonActivityStickerCloseNotification:
			infoLayout.setVisibility(View.GONE);
			break;
		case R.id.imageButtonIcDone:
			new SaveImageTask().execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		
		if(AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		else {
		super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_advanced_cp);
		eraseView = (EraseView) findViewById(R.id.sticker);
		eraseView.setLoadListener(EditActivity.this);
		doneButton = (ImageView) findViewById(R.id.imageButtonIcDone);
		brushSizeBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
		infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		
		infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		deleteText = (TextView) findViewById(R.id.textView_delete);
		zoomText = (TextView) findViewById(R.id.textView_zoom);

		sizeIcon = (ImageView) findViewById(R.id.imageView_size);
		redoIcon = (ImageView) findViewById(R.id.imageView_redo);
		undoIcon = (ImageView) findViewById(R.id.imageView_undo);
		if (cutMode) {
			doneButton.setVisibility(View.VISIBLE);
			infoText.setText(getString(R.string.label_screen_2_cut_message));
		} else {
			infoText.setText(getString(R.string.label_screen_1_paste_message));
			doneButton.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// Without the extra, a toast is shown and finish() is called, but the rest of onCreate
		// still runs.
		if (intent != null && intent.getStringExtra("editimagepath") != null) {
			String path = intent.getStringExtra("editimagepath");
			originalBitmap = decodeScaledBitmap(path);
			imagePath = path;
		} else {
			Toast.makeText(this, R.string.msg_select_photo, Toast.LENGTH_LONG)
					.show();
			finish();
		}
		// The progress is set before the listener is attached, so the initial 50 never reaches
		// eraseView; the view keeps its own brush size until the bar moves.
		brushSizeBar.setProgress(50);
		brushSizeBar.setMax(100);
		brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Small values are clamped: progress 0 to 5 gives brush size 5, and from 6 up the
				// progress is used as is, so 40 gives 40.
				if (progress < 6) {
					eraseView.setBrushSize(5);
				} else {
					eraseView.setBrushSize(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		if(AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		// The dialog gets the applying-effect message here; SaveImageTask replaces its title and
		// message before showing it.
		progressDialog = new ProgressDialog(EditActivity.this);
		progressDialog.setTitle(getString(R.string.msg_pleasewait));
		progressDialog.setCancelable(false);

		progressDialog.setMessage(getString(R.string.msg_applyingeffect));
	}

	/**
	 * Switches to erase mode: zoom and effect mode off, delete icon active, brush bar shown.
	 */
	public void onDeleteClick(View v) {
		Drawable dr = getResources().getDrawable(R.drawable.btn_cutmode_normal);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
		Drawable zoom = getResources().getDrawable(
				R.drawable.btn_zoomin_disable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoom, null, null);
		eraseView.setZoom(false);

		eraseView.setEffectMode(false);
		redoIcon.setImageResource(R.drawable.btn_redo_selected);
		sizeIcon.setImageResource(R.drawable.btn_brush_normal);
		undoIcon.setImageResource(R.drawable.btn_undo_selected);
		brushSizeBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Releases the view before recycling the source bitmap it was given.
	 */
	@Override
	protected void onDestroy() {
		eraseView.release();
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Hides the brush bar and turns zoom off before redoing.
	 */
	public void onRedoClick(View view) {
		redoIcon.setImageResource(R.drawable.btn_redo_selected);
		undoIcon.setImageResource(R.drawable.btn_undo_normal);
		sizeIcon.setImageResource(R.drawable.btn_brush_normal);
		brushSizeBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.redo();
	}

	/**
	 * Applies the same icon and zoom reset as onDeleteClick but leaves effect mode unchanged.
	 */
	public void onSizeClick(View view) {
		redoIcon.setImageResource(R.drawable.btn_redo_selected);
		sizeIcon.setImageResource(R.drawable.btn_brush_normal);
		undoIcon.setImageResource(R.drawable.btn_undo_selected);
		eraseView.setZoom(false);

		brushSizeBar.setVisibility(View.VISIBLE);
		Drawable dr = getResources().getDrawable(R.drawable.btn_cutmode_normal);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
		Drawable zoom = getResources().getDrawable(
				R.drawable.btn_zoomin_disable);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoom, null, null);
		eraseView.setZoom(false);
	}

	/**
	 * Mirrors onRedoClick, with undo highlighted instead.
	 */
	public void onUndoClick(View view) {
		redoIcon.setImageResource(R.drawable.btn_redo_normal);
		undoIcon.setImageResource(R.drawable.btn_undo_selected);
		sizeIcon.setImageResource(R.drawable.btn_brush_normal);
		brushSizeBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.undo();
	}

	/**
	 * Only this tool turns zoom on. It sets the brush bar to GONE, unlike the INVISIBLE used by
	 * undo and redo, so the bar gives up its space.
	 */
	public void onZoomClick(View v) {
		Drawable dr = getResources().getDrawable(
				R.drawable.btn_cutmode_disable);
		deleteText.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
		Drawable zoom = getResources().getDrawable(R.drawable.btn_zoomin_normal);
		zoomText.setCompoundDrawablesWithIntrinsicBounds(null, zoom, null, null);
		eraseView.setZoom(true);

		eraseView.setEffectMode(false);
		brushSizeBar.setVisibility(View.GONE);
		redoIcon.setImageResource(R.drawable.btn_redo_selected);
		sizeIcon.setImageResource(R.drawable.btn_brush_selected);
		undoIcon.setImageResource(R.drawable.btn_undo_selected);
	}

}
