/*
 * Shows one saved image, whose file path arrives in the "imgPath" extra, and lets the user share
 * it, open it in DrawTextScreen for editing, or delete it after a confirmation dialog. The path is
 * read in onCreate but the image is loaded in onResume, so the view is refilled from the file each
 * time the screen comes back to the front.
 */
package com.km.ghostcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennero.adclient.InterstitialAds;
import com.km.ghostcamera.draw.DrawTextScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageDisplayScreen extends Activity {
	String imagePath;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private DisplayImageOptions displayOptions;

	public void onBackPressed() {
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_display_screen);
		imageView = (ImageView) findViewById(R.id.imageview_showimage);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imgPath");
	
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are both off, so each load in onResume reads the file again and
		// shows any change made to it, for example by the edit screen.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loader)
		.showImageOnFail(
		android.R.drawable.ic_menu_gallery)
		.cacheInMemory(false).cacheOnDisk(false).build();
		
		
		
		
		if (InterstitialAds.isLoaded(getApplication()))
			InterstitialAds.show();
	}

	public void onShare(View v) {

		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// The file is sent as a file Uri typed as PNG; any exception here is only logged and
			// no chooser appears.
			shareIntent.setType("image/png");
			shareIntent
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));

			// Launch sharing dialog for image
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.msg_myphoto)));
		} catch (Exception e) {
			Log.v("KM", "Error sharing photo");
		}
	}

	
	public void onEdit(View v){
		try {
			
			
			Intent in=new Intent(ImageDisplayScreen.this,DrawTextScreen.class);
			// The edit screen receives the same path under the key "inputpath".
			in.putExtra("inputpath",imagePath);
			startActivity(in);
			 

			
		} catch (Exception e) {
			Log.v("KM", "Error sharing photo");
		}
		
	}
	
	public void onDelete(View v) {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.msg_deletefile))
				.setMessage(getString(R.string.msg_deleteconfirm))
				.setPositiveButton(getString(R.string.msg_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(imagePath);
								boolean deleted = file.delete();

								if (deleted) {
									Toast.makeText(ImageDisplayScreen.this,
											R.string.msg_imagedeleted,
											Toast.LENGTH_SHORT).show();
								}
								// The screen finishes whether or not the delete worked; only a
								// successful delete shows the toast.
								finish();
							}
						}).setNegativeButton(getString(R.string.msg_no), null)
				.show();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// The path is prefixed with the file scheme, and the load runs on every resume, which is
		// what picks up edits made on the screen started by onEdit.
		imageLoader.displayImage("file:///" + imagePath, imageView, displayOptions);
		imageView.invalidate();
		super.onResume();
	}
}
