/*
 * Lets the user pick a photo, either from the device gallery grid or from a remote background
 * category, and passes the choice back to the activity that started this one. The activity is
 * handed to both grid loaders as their callback, and onResult forwards each string path to
 * onPathResult. When the screen was opened with an image MIME type, a pick is chained through
 * StickerActivityCP (request 20) and optionally EditActivity (request 30). In that case returnPath
 * finishes with a MediaStore URI; otherwise the raw path is returned at once. The gallery and
 * background panels are each inflated once into the container and then toggled between VISIBLE and
 * GONE. Tab switches, category taps, back presses and startup each show an ad first when one is
 * ready.
 */
package com.km.ghostcamera.cutpaste.util.tabswipenew;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennero.adclient.AdManager;
import com.km.ghostcamera.R;
import com.km.ghostcamera.cutpaste.util.remote.RemotePhotoGrid;
import com.km.ghostcamera.cutpaste.util.utils.EditActivity;
import com.km.ghostcamera.cutpaste.util.utils.StickerActivityCP;
import com.km.ghostcamera.cutpaste.util.utils.callback.GalleryGridLoader;
import com.km.ghostcamera.cutpaste.util.utils.callback.StringCallback;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class MainActivityTab extends Activity implements
		PathResultListener, StringCallback {

	private TextView galleryTab;
	private TextView backgroundTab;
	private TextView titleText;
	private String titleKey;
	private Button natureButton;
	private Button forestButton;
	private Button tajButton;
	private Button waterfallButton;
	/**
	 * Read from the "isCutSelected" extra. When true, the tab bar is never set up and only the
	 * gallery panel is shown.
	 */
	private boolean cutMode = false;
	/**
	 * Sent to StickerActivityCP as the "iscut" extra; it is set true only for image-type launch
	 * intents.
	 */
	private boolean cutOutput = false;
	/**
	 * Points at this activity, so onResult loops into this class's own onPathResult.
	 */
	private PathResultListener resultListener = this;
	private boolean fromImageIntent = false;
	/**
	 * When true, a picked path goes through the sticker and edit screens instead of being returned
	 * directly. It is set only for image-type launch intents.
	 */
	private boolean returnResult = false;
	private String resultPath;
	/**
	 * Tracks which panel is up. Each tab click handler does nothing when its own panel already
	 * shows, so a repeated tap neither shows an ad nor re-toggles views.
	 */
	private boolean galleryShown = true;
	private boolean backgroundShown = false;
	private View containerView;
	private View galleryView;
	private RelativeLayout remotePhotoLayout;
	private GalleryGridLoader galleryAdapter;
	private LinearLayout galleryPhotoLayout;
	private RemotePhotoGrid remotePhotoGrid;
	private LinearLayout tabBar;

	// Looks up the MediaStore entry for the file, inserting one if it is not indexed yet.
	public static Uri getImageUri(Context inContext, File file) {
		Uri uri = null;
		String filePath = file.getAbsolutePath();
		// Matches the file by its absolute path in the DATA column. The first row's _ID is
		// appended to the images content URI, so id 42 gives the base URI followed by "/42".
		Cursor cursor = inContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ", new String[] { filePath },
				null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
		} else {
			// A file that is neither indexed nor on disk leaves uri null, and returnPath then sets
			// that null as the result data.
			if (file.exists()) {
				// MediaStore takes no file path (_data) from apps any more: the row is made by
				// name and the file's bytes are copied into it.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				uri = inContext.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				// If the copy throws, the error is only logged and the already inserted row's URI
				// is still returned.
				try (OutputStream out = inContext.getContentResolver().openOutputStream(uri)) {
					Files.copy(file.toPath(), out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The cursor is closed on both branches; the insert branch does not read it.
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}

	/**
	 * Called from onCreate only when cutMode is false. It starts with the gallery tab highlighted
	 * and wires the two top tabs as a toggle pair, with each click clearing the other tab's
	 * background.
	 */
	private void setupTabs() {

		galleryTab = (TextView) findViewById(R.id.galleryTab);

		backgroundTab = (TextView) findViewById(R.id.topBackgroundTab);

		galleryTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
		showGallery();

		galleryTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!galleryShown) {
					if (AdManager.isAdReady(getApplication())) {
						AdManager.showAd();
					}
					galleryShown = true;
					backgroundShown = false;
					galleryTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					backgroundTab.setBackgroundColor(getResources().getColor(R.color.transparent));
					showGallery();
				}
			}
		});

		// The background tab becomes visible and clickable only outside cut mode.
		if (!cutMode) {
			backgroundTab.setVisibility(View.VISIBLE);
			backgroundTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!backgroundShown) {
						if (AdManager.isAdReady(getApplication())) {
							AdManager.showAd();
						}
						galleryShown = false;
						backgroundShown = true;
						backgroundTab
								.setBackgroundResource(R.drawable.tab_selectbackground_selected);
						galleryTab.setBackgroundColor(getResources().getColor(R.color.transparent));

						showBackgrounds();
					}
				}
			});

		}

	}

	/**
	 * Resets all four category buttons to transparent with black text, then gives only the tapped
	 * one the bg_subtabs background. An id matching none of the four leaves them all plain. The
	 * buttons are bound only in showBackgrounds, so this must not run before the background panel
	 * exists.
	 */
	private void highlightSubTab(int buttonId) {

		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		forestButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

		forestButton.setTextColor(getResources().getColor(R.color.black_color));
		natureButton.setTextColor(getResources().getColor(R.color.black_color));
		tajButton.setTextColor(getResources().getColor(R.color.black_color));
		waterfallButton.setTextColor(getResources().getColor(R.color.black_color));

		switch (buttonId) {
		case R.id.imageButtonForest:
			forestButton
					.setBackgroundResource(R.drawable.bg_subtabs);
			forestButton
					.setTextColor(getResources().getColor(R.color.black_color));
			break;
		case R.id.imageButtonNature:
			natureButton
					.setBackgroundResource(R.drawable.bg_subtabs);
			natureButton
					.setTextColor(getResources().getColor(R.color.black_color));
			break;
		case R.id.imageButtonTaj:
			tajButton
					.setBackgroundResource(R.drawable.bg_subtabs);
			tajButton
					.setTextColor(getResources().getColor(R.color.black_color));
			break;
		case R.id.imageButtonWaterFall:
			waterfallButton
					.setBackgroundResource(R.drawable.bg_subtabs);
			waterfallButton
					.setTextColor(getResources().getColor(R.color.black_color));
			break;
		default:
			break;
		}

	}

	/**
	 * The first call inflates the gallery layout, builds the GalleryGridLoader over its photo
	 * strip and inserts it at index 0 of the container. Later calls only make the panel visible.
	 * Either way the background panel, if created, is set to GONE, so at most one of the two
	 * panels shows.
	 */
	private void showGallery() {
		if (galleryView == null) {
			galleryView = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.gallery, null);
			galleryPhotoLayout = (LinearLayout) galleryView
					.findViewById(R.id.layoutGalleryPhoto);
			galleryAdapter = new GalleryGridLoader(
					getBaseContext(), galleryPhotoLayout, this);
			containerView = findViewById(R.id.container);
			((ViewGroup) containerView).addView(galleryView, 0,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			galleryView.setVisibility(View.VISIBLE);
		}
		// backgroundView stays null until the background tab is opened once, hence the check.
		if (backgroundView != null) {
			backgroundView.setVisibility(View.GONE);
		}

	}

	/**
	 * Turns the file path into a MediaStore content URI, indexing the file if needed, and finishes
	 * with RESULT_OK. The path string itself is not put in the result.
	 */
	private void returnPath(String path) {
		Intent intent = new Intent();
		intent.setData(getImageUri(this, new File(path)));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private View backgroundView;
	/**
	 * The current remote category passed to loadCategory; it starts as "taj" on first inflation.
	 */
	private String backgroundName;

	/**
	 * Mirrors showGallery for the remote backgrounds panel: the first call inflates, binds the
	 * category buttons and loads the default category; later calls only unhide it. The gallery
	 * panel is then hidden.
	 */
	private void showBackgrounds() {
		if (backgroundView == null) {
			backgroundView = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.activity_bg, null);

			remotePhotoLayout = (RelativeLayout) backgroundView
					.findViewById(R.id.layout_remote_photo);
			
			natureButton = (Button) backgroundView
					.findViewById(R.id.imageButtonNature);
			forestButton = (Button) backgroundView
					.findViewById(R.id.imageButtonForest);
			tajButton = (Button) backgroundView
					.findViewById(R.id.imageButtonTaj);
			waterfallButton = (Button) backgroundView
					.findViewById(R.id.imageButtonWaterFall);
			
			
			// Marks the taj button before anything loads, matching the default category chosen
			// below.
			highlightDefaultBackground();
			// Each category button stores its name, reloads the grid with it and re-highlights
			// itself.
			natureButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					backgroundName = "nature";
					remotePhotoGrid.loadCategory(backgroundName);
					highlightSubTab(view.getId());

				}
			});
			forestButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					backgroundName = "forest";
					remotePhotoGrid.loadCategory(backgroundName);
					highlightSubTab(view.getId());
				}
			});
			tajButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					backgroundName = "taj";
					remotePhotoGrid.loadCategory(backgroundName);
					highlightSubTab(view.getId());
				}
			});
			waterfallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					backgroundName = "waterfall";
					remotePhotoGrid.loadCategory(backgroundName);
					highlightSubTab(view.getId());
				}
			});
			// The listeners above use remotePhotoGrid, which is only assigned here. No tap can
			// reach them earlier because the panel is added to the container further down.
			remotePhotoGrid = new RemotePhotoGrid(this, remotePhotoLayout,
					this);
			backgroundName = "taj";
			remotePhotoGrid.loadCategory(backgroundName);
			containerView = findViewById(R.id.container);
			((ViewGroup) containerView).addView(backgroundView, 0,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			backgroundView.setVisibility(View.VISIBLE);
		}
		if (galleryView != null) {
			galleryView.setVisibility(View.GONE);
		}

	}

	/**
	 * Does the same reset as highlightSubTab with taj selected, but shows no ad, so opening the
	 * tab for the first time does not follow the tab click's ad with a second one.
	 */
	private void highlightDefaultBackground() {
		tajButton
		.setBackgroundResource(R.drawable.bg_subtabs);
			natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			forestButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

			forestButton.setTextColor(getResources().getColor(R.color.black_color));
			natureButton.setTextColor(getResources().getColor(R.color.black_color));
			tajButton.setTextColor(getResources().getColor(R.color.black_color));
			waterfallButton.setTextColor(getResources().getColor(R.color.black_color));

		
	}

	/**
	 * StringCallback entry point: passes the path on through resultListener with a null licence,
	 * so no "licence" extra is added.
	 */
	@Override
	public void onResult(String path) {
		resultListener.onPathResult(path, null);
	}

	/**
	 * The outcome depends on returnResult. On a normal launch it finishes at once with RESULT_OK,
	 * the raw path under "path" (even when null) and "licence" when present. On an image-type
	 * launch, a non-null path is kept in url and sent to StickerActivityCP as request 20 with
	 * "result return" set. A null path sets RESULT_CANCELED but leaves the screen open.
	 */
	@Override
	public void onPathResult(String path, String licence) {
		if (returnResult) {
			if (path != null) {
				url = path;
				Intent stickerIntent = new Intent();
				stickerIntent.setClass(this, StickerActivityCP.class);
				stickerIntent.putExtra("url", url);
				stickerIntent.putExtra("iscut", cutOutput);
				stickerIntent.putExtra("result return", true);
				startActivityForResult(stickerIntent, 20);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("path", path);
			if (licence != null) {
				intent.putExtra("licence", licence);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	String url;

	/**
	 * Only RESULT_OK results are acted on, so a cancelled sticker or edit screen leaves this
	 * activity open. Any exception in a case is caught and only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		resultPath = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20:
				try {
					String path = returnedIntent
							.getStringExtra("path");
					// If the sticker screen asks for advanced editing, its path goes to
					// EditActivity as request 30; otherwise the path is returned at once.
					if (path != null
							&& returnedIntent.getBooleanExtra("open advance edit", false)) {
						Intent intent = new Intent(this, EditActivity.class);
						intent.putExtra("editimagepath", path);
						intent.putExtra("result return", true);
						startActivityForResult(intent, 30);
					} else {
						returnPath(path);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// EditActivity sets "path" only after a successful save, so a missing path leaves this
			// screen open.
			case 30:
				try {
					String path = returnedIntent
							.getStringExtra("path");
					if (path != null) {
						returnPath(path);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 300:
				try {
					if (returnedIntent != null) {
						String path = returnedIntent
								.getStringExtra("path");
						Intent intent = new Intent();
						intent.setData(Uri.fromFile(new File(path)));
						setResult(RESULT_OK);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows a ready ad, then leaves as usual; the caller gets RESULT_CANCELED unless a result was
	 * set earlier.
	 */
	@Override
	public void onBackPressed() {
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_tab_swipe);
		// cutMode must be read before the views are built, since it decides between the full tab
		// bar and the gallery alone.
		cutMode = getIntent().getBooleanExtra("isCutSelected", false);
		titleText = (TextView) findViewById(R.id.txtTitle);

		if (!cutMode) {
			tabBar = (LinearLayout) findViewById(R.id.tabBar);
			tabBar.setVisibility(View.VISIBLE);
			setupTabs();
		} else {
			showGallery();
		}
		Intent intent = getIntent();
		
		if (intent != null) {
			// A later image-type match overwrites this title with the choose-image text.
			titleKey = intent.getStringExtra("titleKey");
			titleText.setText(titleKey);
		}
		

		Log.e("Inside", "onCreate()");
		if (intent != null && intent.getType() != null
				&& intent.getType().indexOf("image/") != -1) {
			fromImageIntent = true;
			cutOutput = true;
			returnResult = true;
			cutMode = true;
			titleText.setText(getString(R.string.choose_image));
		}

		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
