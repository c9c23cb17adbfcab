/*
 * Loads a photo into the sticker view and lets the user mark a region on it. It crops that region
 * from the full-resolution file and, after a confirmation dialog, saves it as a PNG. In paste mode
 * it instead offers the saved cut files as stickers and renders them onto the base image for
 * saving. Control runs from onCreate through loadSticker, whose decoding records the EXIF
 * rotation, to onCutFinished, cropAndConfirm and cropRegion, which read that rotation and write
 * resultBitmap, resultStatus and, through saveBitmap, resultPath. Heavy steps run in AsyncTasks
 * whose UI callbacks read these shared fields, while brushSize and scale carry the shadow setting
 * from the sticker dialog to BitmapLoadTask and addShadowFrame.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennero.adclient.AdManager;
import com.km.ghostcamera.R;
import com.km.ghostcamera.pinchtozoom.MultiTouchController;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Receives cut and sticker-selection events from the view through OnActionListener, and button
 * clicks through onClick.
 */
public class StickerActivityCP extends Activity implements OnClickListener, StickerView.OnActionListener {

	private Bitmap resultBitmap;
	/**
	 * Set to 1 when cropRegion produces a cut and to 0 when the clamped region is empty;
	 * cropAndConfirm opens its dialog only for a nonzero value.
	 */
	private int resultStatus;
	private String imagePath;
	/**
	 * Keeps the confirmation dialog from being shown twice; it is cleared when the user confirms
	 * or closes that dialog.
	 */
	private boolean confirmShown;
	private boolean isCollage;
	private ImageButton saveButton;
	private StickerView stickerView;
	private LinearLayout savePasteLayout;
	LinearLayout bottomBar;
	private Point screenSize;
	private String licence;
	private RelativeLayout infoLayout;
	private TextView infoText;
	private ImageButton pasteButton;
	private boolean isCut;
	private String resultPath;
	RelativeLayout pasteListLayout;
	private LinearLayout categoryContainer;
	private View textureMenu;
	private boolean pasteListVisible = false;
	private boolean pendingFlag = false;
	private StickerImage currentSticker;
	/**
	 * EXIF rotation in degrees (0, 90, 180 or 270) recorded by decodeSampledBitmap; cropRegion
	 * relies on it to map the on-screen region back to the file.
	 */
	private int rotation;
	public ImageLoader imageLoader;
	/**
	 * Read only by buildCutPath; onCutFinished branches on the view's own mode, which initViews
	 * sets.
	 */
	public static CutMode cutMode = CutMode.FREE_FORM;
	/**
	 * Shared by BitmapLoadTask and SaveTask. Each creates it only when it is null and clears it
	 * when done, so overlapping tasks reuse one dialog.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Last seekbar progress from the sticker dialog, also stored as the sticker's shadow level;
	 * with the default of 10 a new sticker gets a shadow scale of 1.2.
	 */
	float brushSize = 10;
	/**
	 * Factor by which addShadowFrame enlarges the halo behind a sticker; BitmapLoadTask and the
	 * seekbar write it before each rebuild.
	 */
	private float scale = 1f;
	
	/**
	 * Builds a path based on the cut region and the cut mode.
	 * 
	 * @param path
	 *            The cut region
	 * @return The shape path for the current cut mode
	 */
	private Path buildCutPath(RectF path) {
		
		// FREE_FORM, and any mode not handled below, returns this path empty.
		Path cropPath = new Path();
		
		// Region coordinates are truncated to whole pixels.
		Rect region = new Rect((int) path.left, (int) path.top,
				(int) path.right, (int) path.bottom);
		
		
		// Heart shape, designed on a 130x120 grid and scaled to the region
		if (cutMode == CutMode.HEART) {
			float x = region.width();
			float y = region.height();
			// Example: a 260 by 240 region gives sx = sy = 2, so the grid point (65, 20) lands 130
			// px right of and 40 px below the region's corner.
			float sx = x/130;
			float sy = y/120;
			cropPath.moveTo(region.left + 65 * sx, region.top + 20 * sy);
	        cropPath.cubicTo(region.left + 65 * sx, region.top + 17 * sy, region.left +60*sx, region.top +5*sy, region.left +45*sx, region.top +5 *sy);
	        cropPath.cubicTo(region.left + 0 * sx, region.top + 5 * sy, region.left +0*sx, region.top +42.5f*sy, region.left +0*sx, region.top +42.5f*sy);
	        cropPath.cubicTo(region.left + 0 * sx, region.top + 80 * sy, region.left +20*sx, region.top +102*sy, region.left +65*sx, region.top +120*sy);
	        cropPath.cubicTo(region.left + 110 * sx, region.top + 102*sy, region.left +130*sx, region.top +80*sy, region.left +130*sx, region.top +42.5f*sy);
	        cropPath.cubicTo(region.left + 130 * sx, region.top + 42.5f * sy, region.left +130*sx, region.top +5*sy, region.left +90*sx, region.top +5*sy);
	        cropPath.cubicTo(region.left + 75 * sx, region.top + 5 * sy, region.left +65*sx, region.top +17*sy, region.left +65*sx, region.top +20*sy);
	        cropPath.close();
			
		} else if (cutMode == CutMode.STAR) {
			// The star is sized from the shorter side so it fits both ways, and its apex sits at
			// the top centre of the region.
			int width = region.width();
			int minSide = Math.min(width, region.height());
			double outRadius = minSide / Math.cos(Math.toRadians(18));

			double outSideLength = minSide;
			// With minSide 100, tan 18° ≈ 0.325 puts the two lower tips about 32 px on either side
			// of the centre line, 100 px below the apex.
			double inSideLength = Math.tan(Math.toRadians(18)) * outSideLength;

			double armLength = outRadius / (2 + Math.cos(Math.toRadians(72)) + Math.cos(Math.toRadians(72)));
			double l2 = Math.cos(Math.toRadians(72)) * armLength;
			double h2 = armLength * Math.sin(Math.toRadians(72));

			int centerX = width / 2 + region.left;
			int centerY = region.top;
			// The lines alternate across the shape (apex, lower right, upper left, upper right,
			// lower left), so the outline crosses itself into a five-pointed star.
			cropPath.moveTo(centerX, centerY);
			cropPath.lineTo((int) (centerX + inSideLength), (int) (centerY + outSideLength));
			cropPath.lineTo((int) (centerX - l2 - h2), (int) (centerY + h2));
			cropPath.lineTo((int) (l2 + centerX + h2), (int) (h2 + centerY));
			cropPath.lineTo((int) (centerX - inSideLength), (int) (outSideLength + centerY));
			cropPath.lineTo(centerX, centerY);

			cropPath.close();
		} else if (cutMode == CutMode.CIRCLE) {
			// The radius is half the width, so a region taller than it is wide gets a circle that
			// does not reach its top and bottom.
			float width = region.width();
			float height = region.height();
			cropPath.addCircle(region.left + width / 2, region.top + height / 2,
					width / 2, Path.Direction.CW);
		}				
		// Add a square if selected
		else if (cutMode == CutMode.SQUARE) {
			cropPath.addRect(new RectF(region), Path.Direction.CW);
		}
		return cropPath;
	}

	/**
	 * Uses Display.getSize and falls back on the older width and height getters when that method
	 * is missing at run time, which shows up as NoSuchMethodError.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
	  Point screenSize = new Point();
	  
	  try {
		  display.getSize(screenSize);
	  }catch(NoSuchMethodError e) {
	      screenSize.x = display.getWidth();
	      screenSize.y = display.getHeight();
	  }
	  return screenSize;
	}

	/**
	 * Corrects the region selected by the user to consider the image rotation.
	 * 
	 * @param _path
	 *            The region to be cropped
	 * @param rotation
	 *            The rotation angle
	 * @param inWidth
	 *            The width of the displayed image bounds
	 * @param inHeight
	 *            The height of the displayed image bounds
	 * @return The new region
	 */
	private RectF rotateRect(RectF _path, int rotation, int inWidth, int inHeight) {
		// Maps a rectangle given in the displayed, rotated image back into the stored orientation
		// of the file, so that the region decoder reads the right pixels. Any angle other than 90,
		// 180 or 270 returns the same object. For 180 with inWidth 100, a span from 10 to 30
		// becomes 70 to 90.
		RectF rotated = _path;
		if (rotation != 0) {
			if (rotation == 90) {
				rotated = new RectF(_path.top, inWidth - _path.right, _path.top + _path.height(), inWidth- _path.right + _path.width());
			} else if (rotation == 180) {
				rotated = new RectF(inWidth - _path.right, inHeight - _path.bottom, inWidth - _path.left, inHeight- _path.top);
			} else if (rotation == 270) {
				rotated = new RectF(inHeight - _path.bottom, _path.left, inHeight - _path.top, _path.right);
			}
		}
		return rotated;
	}

	/**
	 * Names have one-second resolution, so two saves within the same second produce the same name.
	 */
	public static String generateFileName() {
		  String date =
		      new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		  return date + ".png";
	}
	
	

	/**
	 * Crops a region of the original image and asks the user to confirm it.
	 * 
	 * @param _path
	 *            The region
	 * @throws IOException
	 */
	private void cropAndConfirm(final RectF _path, final Path cutPath)
			throws IOException {
		
		// Runs the crop twice: first without saving, to fill the preview, and then, once the user
		// taps done, again from the file with saving on. Tapping close discards the preview and
		// resets the cut in the view. The dialog is not cancelable, so only these two buttons end
		// it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
		      Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog_confirmation);
		final ImageView done = (ImageView) dialog.findViewById(R.id.button_done);
		ImageView close = (ImageView) dialog.findViewById(R.id.button_close);
		final ImageView cropped = (ImageView) dialog.findViewById(R.id.imageView_cropped);
		
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.msg_processing));
		pd.setCancelable(false);
		
	    AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					cropRegion(_path, cutPath, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		      @Override
	  	      protected void onPostExecute(String result) {
		        pd.dismiss();
		        
		        // A zero status means the region was too small; cropRegion has already shown a
		        // toast, so no dialog opens.
		        if(resultStatus != 0) {
		            if(!confirmShown) {
		            	dialog.show();
		            	confirmShown = true;
		            }
		            
		        }
		        
		        cropped.setImageBitmap(resultBitmap);
		        
		        done.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    // The preview bitmap is released before the second crop, which decodes and
					    // allocates a fresh one.
					    if(resultBitmap != null) {
							resultBitmap.recycle();
							resultBitmap = null;
				        }
						
				        final ProgressDialog pd2 = new ProgressDialog(StickerActivityCP.this);
				        pd2.setMessage(getString(R.string.msg_processing));
				        pd2.setCancelable(false);

				        AsyncTask<String, Void, String> task2 = new AsyncTask<String, Void, String>() {

							@Override
							protected String doInBackground(String... params) {
								try {
									cropRegion(_path, cutPath, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
						        pd2.dismiss();
						        // Clearing the flag lets a later cut show the dialog again.
						        confirmShown = false;
						        if(AdManager.isLoaded(getApplication())) {
									AdManager.show();
								}
						        if(getIntent().getBooleanExtra("result return", false)) {
							        returnResult(resultPath, false);	
						        }
						        
						        if(getIntent().getBooleanExtra("result return", false)) {
							        returnResult(resultPath, true);	
						        }
						        	
						        // The activity ends after the saved cut whether or not a result
						        // was set.
						        StickerActivityCP.this.finish();
							}
			
							@Override
							protected void onPreExecute() {
						        // Dismissing here runs on the UI thread before the background crop
						        // starts.
						        dialog.dismiss();
						        pd2.show();
							}
					    	
					    };
					    
					    task2.execute();
					}
				});
		        
		        close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        if(resultBitmap != null) {
							resultBitmap.recycle();
							resultBitmap = null;
				        }
						stickerView.resetCut();
						dialog.dismiss();
						confirmShown = false;
					}
				});
			    super.onPostExecute(result);
		      }

		      @Override
		      protected void onPreExecute() {
		        pd.show();
		        super.onPreExecute();
		      }
		    };

	    task.execute();
	}

	/**
	 * Performs the real region cropping, on the original image.
	 * 
	 * @param _path
	 *            The region to be cropped
	 * @param save
	 *            If set, the result is saved
	 * @throws IOException
	 */

	private void cropRegion(RectF _path, Path cutPath, boolean save)
			throws IOException {
		// Reads only the file's bounds first, then decodes just the chosen rectangle at full or
		// half resolution instead of the whole image.
		File handle = new File(imagePath);
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
		BitmapFactory.decodeFile(imagePath, options);

		FileInputStream in = new FileInputStream(handle);
		BitmapRegionDecoder decoder = BitmapRegionDecoder
				.newInstance(in, false);
		in.close();

		RectF path = new RectF(_path);
		// Moves the region into coordinates relative to the displayed image's top-left corner.
		path.offset(-stickerView.imageBounds.left, -stickerView.imageBounds.top);

		Path nPath = new Path(cutPath);
		// The cut path is made relative to the corner of the region clipped to the image, because it
		// is later drawn onto the bitmap decoded from that clipped region.
		nPath.offset(-Math.max(_path.left, stickerView.imageBounds.left),
				-Math.max(_path.top, stickerView.imageBounds.top));

		// A 90 or 270 degree image is shown with width and height swapped, so the file's width
		// matches the displayed height.
		boolean rotated = rotation == 270 || rotation == 90;
		float sampleScale = 1f;
		
		if (rotated) {
			// sampleScale converts displayed pixels to file pixels: a file 4000 px wide shown 1000
			// px across gives 4.
			sampleScale = options.outWidth * 1f / stickerView.imageBounds.height();
		} else {
			sampleScale = options.outWidth * 1f / stickerView.imageBounds.width();
		}

		path = rotateRect(path, rotation, stickerView.imageBounds.width(),  stickerView.imageBounds.height());
		
		Matrix matrix = new Matrix();
		matrix.postScale(sampleScale, sampleScale);

		RectF rectF = new RectF();
		matrix.mapRect(rectF, new RectF(path));

		// A region that starts left of or above the image is clamped to 0 on that side.
		if (rectF.left < 0) {
			rectF.left -= rectF.left;
		}
		if (rectF.top < 0) {
			rectF.top -= rectF.top;
		}

		Rect rect = new Rect();

		rectF.roundOut(rect);

		// The rectangle is then clamped to the file's bounds; if nothing is left, the else branch
		// reports the area as too small.
		rect.set(rect.left > 0 ? rect.left : 0, rect.top > 0 ? rect.top : 0,
				rect.right > options.outWidth ? options.outWidth : rect.right,
				rect.bottom > options.outHeight ? options.outHeight : rect.bottom);

		if (rect.width() > 0 && rect.height() > 0) {
			options.inJustDecodeBounds = false;
			float f = 1f;
			// Files of 2000 px or more on either side are decoded at half resolution (inSampleSize
			// 2), and f records that factor so the path can be scaled to match.
			if (options.outWidth < 2000 && options.outHeight < 2000) {
				f = 1f;
			} else {
				options.inSampleSize = 2;
				f = 2f;
			}

			Bitmap portion = decoder.decodeRegion(rect, options);

			matrix.reset();
			// The decoded piece is in the file's orientation; rotating it by the EXIF angle brings
			// it to the orientation the cut was drawn on.
			matrix.postRotate(rotation);

			// If the decoder returns null or an empty piece, resultBitmap and resultStatus keep
			// their previous values.
			if (portion != null) {
				if (portion.getWidth() > 0 && portion.getHeight() > 0) {
					portion = Bitmap.createBitmap(portion, 0, 0,
							portion.getWidth(), portion.getHeight(), matrix,
							true);

					Bitmap bmOverlay = Bitmap.createBitmap(portion.getWidth(),
							portion.getHeight(), Bitmap.Config.ARGB_8888);

					Matrix m = new Matrix();
					// Scales the path from displayed pixels to decoded pixels: with sampleScale 4
					// and f 2, a point 50 px into the region moves to 100 px.
					m.setScale(sampleScale / f, sampleScale / f);
					nPath.transform(m);

					// Only pixels inside the cut path are copied; the rest of the overlay stays
					// transparent.
					Canvas canvas = new Canvas(bmOverlay);

					Paint paint = new Paint();

					canvas.save();
					canvas.clipPath(nPath);
					canvas.drawBitmap(portion, 0, 0, paint);
					canvas.restore();
					
					resultStatus = 1;
					resultBitmap = bmOverlay;
					// Saving runs on this background thread; only the toast is posted to the UI
					// thread.
					if(save) {
						final boolean saved = saveBitmap(bmOverlay);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {					
								Toast.makeText(StickerActivityCP.this, saved ? R.string.msg_cutphotosaved : R.string.msg_unable_to_save, Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			}
		} else {
			resultBitmap = null;
			resultStatus = 0;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(StickerActivityCP.this, R.string.msg_areatoosamll, Toast.LENGTH_LONG).show();
				}
			});
		}
		decoder.recycle();
	}

	/**
	 * Loads the base image into the sticker view.
	 * 
	 * @param path
	 *            The image file path
	 */
	private void loadSticker(String path) {
		// Decodes the photo off the UI thread. A null bitmap, which includes any exception during
		// decoding, shows a toast and closes the activity.
		AsyncTask<String, Void, Bitmap> bitmapTask = new AsyncTask<String, Void, Bitmap>() {
			
			ProgressDialog progressDialog;
			
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					bitmap = decodeSampledBitmap(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				
				if (result != null) {
					stickerView.setBitmap(result);
					StickerActivityCP.this.stickerView.invalidate();
				} else {
					Toast.makeText(
							StickerActivityCP.this, 
							getString(R.string.msg_unabletoload), 
							Toast.LENGTH_LONG).show();
					StickerActivityCP.this.finish();
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivityCP.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.msg_loading));
				progressDialog.show();
			}
		};
		
		bitmapTask.execute(path);
	}

	
	

	/**
	 * Fills in the activity result with the saved path and whether to open advanced editing.
	 * Nothing is set for a null path, or when the caller did not pass the "result return" extra.
	 */
	private void returnResult(String path, boolean shouldOpenAdvanced) {
		if (path != null && path != "") {
			if (getIntent().getBooleanExtra("result return", false)) {
				Intent intent = new Intent();
				intent.putExtra("path", path);
				intent.putExtra("open advance edit",shouldOpenAdvanced);	
				setResult(RESULT_OK, intent);				
			}
		}
	}

	private void populatePasteList(final ArrayList<PasteItem> paths) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < paths.size(); i++) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.layout_paste_item, null);
			
			layout.setId(i);
			layout.setTag(paths.get(i).getPath());
			
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BitmapProcessor processor = new BitmapProcessor(
							StickerActivityCP.this, screenSize.x, screenSize.y);
					pasteListLayout.setVisibility(View.GONE);
					pasteListVisible = false;
					// The path is read from the tag rather than from the loop variable, so each
					// listener loads its own item.
					String path = (String) v.getTag();

					if (!TextUtils.isEmpty(path)) {
						new BitmapLoadTask(path, true).execute();
					}
				}
			});
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageViewCategoryIcon);
			imageLoader.displayImage("file://" + paths.get(i).getPath(), imageView);
			categoryContainer.addView(layout);
		}
	}

	/**
	 * Converts touch points in place from screen coordinates to pixels of the displayed bitmap,
	 * assuming the content is centred with equal margins on both sides. With a 1080 px wide
	 * screen, a 40 px left margin (drawable width 1000) and a 2000 px bitmap, x = 540 becomes (540
	 * - 40) * 2 = 1000.
	 */
	private void scalePoints(List<Point> points) {
		for (Point p : points) {
			Bitmap bitmap = stickerView.getBitmap();
			float w = screenSize.x;
			float h = screenSize.y;

			int origheight = bitmap.getHeight();
			int origwidth = bitmap.getWidth();
			int sy = (int) (h - stickerView.contentRect.top * 2);
			int sx = (int) (w - stickerView.contentRect.left * 2);
			float sdx = (p.x - stickerView.contentRect.left);
			float sdy = (p.y - stickerView.contentRect.top);

			p.x = (int) (origwidth * 1f / sx * sdx);
			p.y =  (int)  (origheight * 1f / sy * sdy);
		}
	}

	
	/**
	 * Decodes the photo at a power-of-two downsample close to the screen's shorter side, then
	 * turns it upright according to its EXIF orientation; the angle stays in the rotation field
	 * for cropRegion.
	 */
	private Bitmap decodeSampledBitmap(String path) throws IOException {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		File handle = new File(path);
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    FileInputStream in = new FileInputStream(handle);
	    BitmapFactory.decodeStream(in, null, o);
	    in.close();
		// Reset first, so a missing or unreadable EXIF tag, or a flip orientation, leaves 0.
		rotation = 0;
	    
	    try {
			ExifInterface exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
		}
		
	    int REQUIRED_SIZE = screenWidth < screenHeight ? screenWidth : screenHeight;

	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp = o.outWidth; 
	    int height_tmp = o.outHeight;
	    int scale = 1;

	    while (true) {
	        // Halves while both halves still reach the target. A 4000 x 3000 photo on a 1080 px
	        // wide screen stops at scale 2 (2000 x 1500), since another halving would give 1000 x
	        // 750.
	        if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }
		
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
		in = new FileInputStream(handle);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		// The unrotated bitmap is recycled once the rotated copy exists.
		if(rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			bmp.recycle();
			return result;
		}
	    return bmp;
	}

	/**
	 * In cut mode, hides the save/paste bar and shows the cut instructions. Otherwise it shows the
	 * paste instructions and both buttons, and toggles the paste list; the list starts hidden, so
	 * the first call from onCreate opens it.
	 */
	private void refreshPasteUi() {
		if (isCut) {
			savePasteLayout.setVisibility(View.GONE);
			infoText.setText(getString(R.string.label_screen_1_cut_message));
		} else {
			infoText.setText(getString(R.string.label_screen_1_paste_message));
			pasteButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			
			if(pasteListVisible) {
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				pasteListVisible = true;
			}
			
		}
	}

	/**
	 * Collects every regular file in the cut directory off the UI thread, sorts them with
	 * ModifiedDateComparator and hands them to populatePasteList; a missing directory yields an
	 * empty list.
	 */
	private void loadPasteItems() {
		AsyncTask<String, Void, ArrayList<PasteItem>> task = new AsyncTask<String, Void, ArrayList<PasteItem>>() {
			ProgressDialog progressDialog;

			@Override
			protected ArrayList<PasteItem> doInBackground(String... params) {
				ArrayList<PasteItem> paths = new ArrayList<PasteItem>();
				File fileDir = new File(CutPaths.cutDirectory);
				if (fileDir.exists()) {
					File files[] = fileDir.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							PasteItem item = new PasteItem();
							item.setLastModified(files[i].lastModified());
							item.setPath(files[i].getAbsolutePath());
							paths.add(item);
						}
					}
				}
				Collections.sort(paths, new ModifiedDateComparator());
				return paths;
			}
			
			@Override
			protected void onPostExecute(ArrayList<PasteItem> paths) {
				if (paths != null) {
					populatePasteList(paths);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onPostExecute(paths);
			}
			
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(
						StickerActivityCP.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.msg_loading));
				progressDialog.show();
			}
		};
		task.execute();
	}

	/**
	 * Writes the bitmap as a PNG under external storage, using the image_path string and a
	 * timestamp name, and creates the folders first. It returns the file only when compress
	 * reports success, and null for a recycled bitmap. PNG is lossless, so the quality value 90
	 * has no effect.
	 */
	private File saveBitmapToGallery(Bitmap bitmap) throws FileNotFoundException {
		String fileName = Environment.getExternalStorageDirectory() + getString(R.string.image_path) + generateFileName();
		
		Uri outputFileUri = Uri.fromFile(new File(fileName));
		File file = new File(fileName);
		file.getParentFile().mkdirs();

		FileOutputStream out = new FileOutputStream(file);
		if(bitmap.isRecycled()) {
			return null;
		}
		boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return written ? file : null;
	}

	
	/**
	 * Resolves the views of activity_sticker_2 and registers this activity for cut and sticker
	 * events; screenSize is set here because all the scaling code reads it.
	 */
	private void initViews() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE); 
		Display display = windowManager.getDefaultDisplay(); 
		screenSize = getScreenSize(display);
		imageLoader = ImageLoader.getInstance();
		stickerView = (StickerView) findViewById(R.id.sticker);
		stickerView.setCutMode(CutMode.FREE_FORM);
		
		textureMenu = findViewById(R.id.textureMenuLayout);
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
		stickerView.setOnActionListener(StickerActivityCP.this);
		saveButton = (ImageButton)findViewById(R.id.imageButtonIcSave);
		pasteButton = (ImageButton)findViewById(R.id.imageButtonIcPaste);
		pasteListLayout = (RelativeLayout)findViewById(R.id.layoutPasteList);
		categoryContainer = (LinearLayout)findViewById(R.id.containerCategory);
		infoLayout = (RelativeLayout)findViewById(R.id.relativeLayoutActivityStickerInfo);
		infoText = (TextView)findViewById(R.id.textViewActivityStickerInfoSticker);

	}

	/**
	 * In cut mode, writes to the cut directory under a millisecond timestamp name, so the file
	 * later appears in the paste list; other modes go to the gallery. resultPath ends up as the
	 * cut file's path, stays empty after a gallery save, and becomes null on any failure.
	 */
	private boolean saveBitmap(Bitmap bitmap) {
		OutputStream os = null;
		boolean saved = false;
		resultPath = "";
		if (isCut) {
			resultPath = CutPaths.cutDirectory;
			new File(resultPath).mkdirs();
			resultPath += File.separator + System.currentTimeMillis() + ".png";
			final Uri outputFileUri = Uri.fromFile(new File(resultPath));
			if (outputFileUri != null) {
				try {
					// An IOException is caught here and leaves saved false.
					os = getContentResolver().openOutputStream(outputFileUri);
					if (os != null) {
						saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					}
				} catch (IOException e) {
				} finally {
					StreamUtils.closeQuietly(os);
				}
			}
		} else { // save to gallery
			try {
				saved = saveBitmapToGallery(bitmap) != null;
			} catch (FileNotFoundException e) {
			}
		}
		// A path is handed back only for a written file.
		if (!saved) {
			resultPath = null;
		}
		return saved;
	}
	
	/**
	 * Produces a same-size silhouette of the input. The canvas is filled with a solid colour, and
	 * the input is drawn with DST_IN, which keeps that colour only where the input has alpha. The
	 * paint also carries a radial gradient centred on half the larger side: white up to 80% of
	 * that radius and transparent at the edge.
	 */
	public Bitmap applyRadialMask(Bitmap aMask) {
		int size = Math.max(aMask.getWidth(), aMask.getHeight());
		RadialGradient radialGradient = new RadialGradient((size / 2), (size / 2), (size / 2), new int[] { Color.WHITE, Color.WHITE, 0x00FFFFFF }, new float[] { 0.0f, 0.8f, 1.0f }, Shader.TileMode.CLAMP);
		Bitmap radialGradientBitmap = Bitmap.createBitmap(aMask.getWidth(), aMask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(radialGradientBitmap);
		canvas.drawColor(Color.parseColor("#ccfeff"));
		Paint paint = new Paint();
		paint.setShader(radialGradient);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(aMask, 0, 0, paint);
		return radialGradientBitmap;
	}
	
	@Override
	public void onCutFinished(RectF region, Path path, List<Point> points) {
		Path firstPath = new Path();
		if (stickerView.getCutMode() != CutMode.FREE_FORM) {
			// Add the upperleft and the bottom-right coordinates of the rect
			points.add( new Point((int) region.left, (int) region.top));
			points.add(new Point((int) region.right, (int) region.bottom));
		}

		// Scale point
		scalePoints(points);

		if (stickerView.getCutMode() == CutMode.FREE_FORM) {
			// Build the freehand path
			for (int i = 0; i < points.size(); i++) {
				if (i == 0) { // Move to the first point
					firstPath.moveTo(points.get(i).x, points.get(i).y);
				} else if (i == points.size() - 1) { // Make a line to the last
														// point
					firstPath.lineTo(points.get(i - 1).x, points.get(i - 1).y);
				} else { // Use a quad (curve) to get a smoother path
					firstPath.quadTo(points.get(i - 1).x, points.get(i - 1).y,
							(points.get(i - 1).x + points.get(i).x) / 2,
							(points.get(i - 1).y + points.get(i).y) / 2);
				}
			}
		} else {
			buildCutPath(new RectF(points.get(0).x,points.get(0).y,  points.get(1).x, points.get(1).y));
		}
		
		try {
			cropAndConfirm(region, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Renders all stickers onto a copy of the base bitmap.
	 *
	 * @return The rendered bitmap
	 */
	public Bitmap renderStickersToBitmap() {
		// Draws every sticker onto a mutable ARGB copy of the base bitmap, so the view's own
		// bitmap is left untouched. Screen bounds are mapped to bitmap pixels with the same
		// centred-margin scaling as scalePoints.
		Bitmap bitmap = stickerView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		ArrayList<StickerImage> images = stickerView.getImages();
		Canvas c = new Canvas(bitmap);
		// Convert to scale
		float w = screenSize.x;
		float h = screenSize.y;
		int origheight = bitmap.getHeight();
		int origwidth = bitmap.getWidth();
		int sy = (int) (h - stickerView.contentRect.top * 2);
		int sx = (int) (w - stickerView.contentRect.left * 2);
		float sry = origheight * 1f / sy;
		float srx = origwidth * 1f / sx;
		
		for (StickerImage image : images) {
			float left = image.getMinX() - stickerView.contentRect.left;
			float right = image.getMaxX() - stickerView.contentRect.left;
			float top = image.getMinY() - stickerView.contentRect.top;
			float bottom = image.getMaxY() - stickerView.contentRect.top;
			// Apply scale
			left = left * srx;
			right = right * srx;
			top = top * sry;
			bottom = bottom * sry;
			RectF rectF = new RectF(left, top, right, bottom);		
			c.save();
			float cx = (left + right) / 2;
			float cy = (top + bottom) / 2;
			c.translate(cx, cy);
			// Sticker angles are in radians and canvas rotation takes degrees, so π/2 becomes 90.
			// The translations before and after rotate the canvas about the sticker's centre.
			float angle = 180 * image.getAngle() / (float) Math.PI;
			c.rotate(angle);
			c.translate(-cx, -cy);
			c.drawBitmap(image.getBitmap(), null, rectF, image.getPaint());
			c.restore();
		}
		return bitmap;
	}

	
	/**
	 * Builds a sticker bitmap off the UI thread: load, add the shadow halo, trim transparent
	 * borders, then fade the edges. The result either becomes a new centred sticker or replaces
	 * the bitmap of the selected sticker.
	 */
	class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

		String imageFilePath;
		
		boolean addAsSticker;
		
		public BitmapLoadTask(String path, boolean addAsSticker) {
			this.addAsSticker = addAsSticker;
			imageFilePath = path;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			if(addAsSticker) {
				// New stickers take the halo scale from brushSize over 50, so the default of 10
				// gives 1.2; rebuilds of an existing sticker keep the scale set by the seekbar.
				scale = 1 + brushSize / 50;
			}
			BitmapProcessor processor = 
					new BitmapProcessor(
							StickerActivityCP.this, 
							screenSize.x, 
							screenSize.y);
			// Trimming after the halo removes the empty margin of the square frame, and fading
			// last softens the trimmed outline.
			return fadeEdges(trimTransparent(addShadowFrame(processor.loadBitmap(imageFilePath, true))));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(progressDialog != null) {
		      progressDialog.dismiss();
		      progressDialog = null;
			}
			if (bitmap != null) {

				if (addAsSticker) {
					StickerImage img = new StickerImage(bitmap, getResources());
					img.setPath(imageFilePath);
					stickerView.addSticker(img);
					// Centres the sticker in the view: a 300 x 200 bitmap in a 1000 x 800 view
					// gets (350, 300, 650, 500).
					Rect rect = new Rect(stickerView.getWidth() / 2 - bitmap.getWidth() / 2, 
							stickerView.getHeight() / 2 - bitmap.getHeight() / 2,
							stickerView.getWidth() / 2 + bitmap.getWidth() / 2,
							stickerView.getHeight() / 2 + bitmap.getHeight() / 2);
					stickerView.applyToSticker(StickerActivityCP.this, new RectF(rect));
					stickerView.invalidate();
				} else {
					currentSticker.setBitmap(bitmap);
					stickerView.invalidate();
				}
			} 
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivityCP.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.msg_loading));
				progressDialog.setMessage(getString(R.string.msg_processing));
				progressDialog.show();
			}
		}
	}

	/**
	 * Saves either the collage texture or the stickers rendered onto the base image. It then shows
	 * an ad if one is loaded, and otherwise a toast with the outcome.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {
		private boolean saved;

		@Override
		protected Void doInBackground(Void... params) {
			if(isCollage) {
				Bitmap txBitmap = stickerView.getTextureBitmap();
				saved = saveBitmap(txBitmap);
			} else {
				Bitmap bitmap = renderStickersToBitmap();
				saved = saveBitmap(bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(progressDialog != null) {
		      progressDialog.dismiss();
		      progressDialog = null;
			}
			if(AdManager.isLoaded(getApplication())) {
				AdManager.show();
			} else {
				Toast.makeText(StickerActivityCP.this, getString(saved ? R.string.saved_msg : R.string.msg_unable_to_save), Toast.LENGTH_LONG).show();	
			}
		}

		@Override
		protected void onPreExecute() {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(StickerActivityCP.this);
				progressDialog.setCancelable(false);
				progressDialog.setTitle(getString(R.string.msg_pleasewait));
				progressDialog.setMessage(getString(R.string.msg_saveprogress));
				progressDialog.show();
			}
		}
	}
	
	/**
	 * Opens a dialog at the bottom of the screen for the tapped sticker, with a shadow-level
	 * seekbar, a delete button and a done button. currentSticker keeps the target for these
	 * listeners and for BitmapLoadTask.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStickerSelected(StickerImage sticker, MultiTouchController.PointInfo point) {
		if (sticker != null) {
			try {
				currentSticker = sticker;
				final Dialog dialog = new Dialog(this);
	
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(true);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.setContentView(R.layout.dialog_transparancy);
				ImageView delete = (ImageView) dialog.findViewById(R.id.imageView_delete);
				ImageView done = (ImageView) dialog.findViewById(R.id.imageView_done);
				SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_brushsize);
				bar.setProgress((int) currentSticker.getShadowLevel());
				bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						currentSticker.setShadowLevel(brushSize);
						// A level of 40 gives a halo scale of 1.4 for the rebuild.
						scale = 1 + brushSize / 100;
						// At level 0 the plain file is reloaded on the UI thread without halo,
						// trim or fade; any other level rebuilds through BitmapLoadTask with
						// addAsSticker false.
						if (brushSize == 0) {
							BitmapProcessor processor = 
									new BitmapProcessor(
											StickerActivityCP.this, 
											screenSize.x, 
											screenSize.y);
							Bitmap capturedBitmap = processor.loadBitmap(currentSticker.getPath(), true);
							currentSticker.setBitmap(capturedBitmap);
							stickerView.invalidate();
						} else {
							new BitmapLoadTask(currentSticker.getPath(), false).execute();
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						brushSize = progress;
					}
				});
				
				done.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        dialog.dismiss();
					}
				});
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(currentSticker != null) {
							stickerView.removeSticker(currentSticker);
							stickerView.invalidate();
						}
				        dialog.dismiss();
					}
				});
				
			    dialog.show();	
			}catch(Exception e) {}
		}
	}
	

	/**
	 * Cut modes
	 */
	enum CutMode {
		/**
		 * FREE_FORM follows the drawn outline; each other value selects a shape that buildCutPath
		 * fits into the cut region.
		 */
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	}
	
	/**
	 * Places the sticker in the centre of a square canvas whose side is the view's larger
	 * dimension. The silhouette from applyRadialMask is drawn twice at alpha 100: once enlarged by
	 * scale about the centre, forming a halo behind the image, and once at normal size over it.
	 */
	public Bitmap addShadowFrame(Bitmap src)  
	{
		Bitmap maskBitmap = applyRadialMask(src);
		Bitmap outputBitmap = null;
		int outputSize = 0;
		if (stickerView.getWidth() > stickerView.getHeight()) {
			outputSize = stickerView.getWidth();
		} else {
			outputSize = stickerView.getHeight();
		}

		outputBitmap = Bitmap.createBitmap(outputSize, outputSize,
					Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);
		canvas.save();
		canvas.scale(scale, scale, outputSize / 2, outputSize / 2);
		Paint paint = new Paint();
		paint.setAlpha(100);
		canvas.drawBitmap(maskBitmap,
				(outputSize - maskBitmap.getWidth()) / 2,
				(outputSize - maskBitmap.getHeight()) / 2, paint);
		canvas.restore();
		canvas.drawBitmap(src,
				(outputSize - src.getWidth()) / 2,
				(outputSize - src.getHeight()) / 2, new Paint());
		canvas.drawBitmap(maskBitmap,
				(outputSize - maskBitmap.getWidth()) / 2,
				(outputSize - maskBitmap.getHeight()) / 2, paint);
		return outputBitmap;
	}
	
	/**
	 * Copies the input into a new ARGB bitmap, then runs four passes (from the top, bottom, left
	 * and right) that lower the alpha of the first visible pixels along each line. Transparent
	 * pixels are skipped without advancing the ramp, so the fade starts at the shape's edge. Alpha
	 * is only ever reduced.
	 */
	public Bitmap fadeEdges(Bitmap bmp) 
	{
		Bitmap mutableBitmap = Bitmap.createBitmap(
				bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mutableBitmap);
		Paint p = new Paint();
		p.setAlpha(255);
		c.drawBitmap(bmp, 0, 0, p);
		bmp = mutableBitmap;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int a = 0, r = 0, g = 0, b = 0;
		int counter;
		// Top to bottom
		for (int x = 0; x < width; x++) 
		{
			counter = 0;
			for (int y = 0; y < height; y++) 
			{
				if (counter > 255)
					break;
				int colour = bmp.getPixel(x, y);
				a = Color.alpha(colour);
				if (a == 0) 
					continue;
				else if (a > counter || a == 255) 
				{
					r = Color.red(colour);
					g = Color.green(colour);
					b = Color.blue(colour);
					bmp.setPixel(x, y, Color.argb(counter, r, g, b));
				}
				// The ramp steps by 1 up to 16, then by 15 (31, 46, ... 241); once it passes 255
				// the line stops, so at most 32 visible pixels per line are faded.
				if (counter > 15) 
					counter += 15;
				else 
					counter++;
			}
		}
		// Bottom to top
		for (int x = 0; x < width; x++) 
		{
			counter = 0;
			for (int y = height - 1; y >= 0; y--) 
			{
				if (counter > 255)
					break;
				int colour = bmp.getPixel(x, y);
				a = Color.alpha(colour);
				if (a == 0) 
					continue;
				else if (a > counter || a == 255) 
				{
					r = Color.red(colour);
					g = Color.green(colour);
					b = Color.blue(colour);
					bmp.setPixel(x, y, Color.argb(counter, r, g, b));
				}
				if (counter > 15) 
					counter += 15;
				else 
					counter++;
			}
		}
		// Left to right
		for (int y = 0; y < height; y++) 
		{
			counter = 0;
			for (int x = 0; x < width; x++) 
			{
				if (counter > 255)
					break;
				int colour = bmp.getPixel(x, y);
				a = Color.alpha(colour);
				if (a == 0) 
					continue;
				else if (a > counter || a == 255) 
				{
					r = Color.red(colour);
					g = Color.green(colour);
					b = Color.blue(colour);
					bmp.setPixel(x, y, Color.argb(counter, r, g, b));
				}
				if (counter > 15) 
					counter += 15;
				else 
					counter++;
			}
		}
		// Right to left
		for (int y = 0; y < height; y++) 
		{
			counter = 0;
			for (int x = width - 1; x >= 0; x--) 
			{
				if (counter > 255)
					break;
				int colour = bmp.getPixel(x, y);
				a = Color.alpha(colour);
				if (a == 0) 
					continue;
				else if (a > counter || a == 255) 
				{
					r = Color.red(colour);
					g = Color.green(colour);
					b = Color.blue(colour);
					bmp.setPixel(x, y, Color.argb(counter, r, g, b));
				}
				if (counter > 15) 
					counter += 15;
				else 
					counter++;
			}
		}
		return bmp;
	}
	
	
	/**
	 * Crops to the bounding box of every pixel whose ARGB value is nonzero, so a pixel with zero
	 * alpha but some colour still counts as visible. The source is recycled in every case, so
	 * callers must not use it afterwards.
	 */
	public Bitmap trimTransparent(Bitmap source) 
	{
		int minX = source.getWidth();
		int minY = source.getHeight();
		int maxX = 0;
		int maxY = 0;
		
		for (int x = 0; x < source.getWidth(); x++) 
		{
			for (int y = 0; y < source.getHeight(); y++) 
			{
				if(source.getPixel(x, y) != Color.TRANSPARENT) 
				{
					if(minY > y){
						minY = y;
					}
					maxY = (maxY < y) ? y : maxY;
					if(minX > x){
						minX = x;
					}
					if(maxX < x){
						maxX = x;
					}
				}
			}
		}
		
		// The extreme indices are inclusive. When nothing is visible they stay inverted and the
		// size is not positive.
		int width = maxX - minX + 1;
		int height = maxY - minY + 1;
		Bitmap bitmap = null;
		
		// When nothing is visible the result is null.
		if ((width > 0) && (height > 0)) 
		{
			bitmap = Bitmap.createBitmap(source, minX, minY, width, height);
		}
		source.recycle();
		return bitmap;
	}
	
	/**
	 * Reads the extras: "url" gives the photo, "iscut" chooses cut or paste mode, and "iscollage"
	 * skips loading a photo and shows the bottom bar instead. Any failure while reading them or
	 * starting the load shows a toast and finishes before the paste UI is set up.
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_sticker_2);
		initViews();
		
		Intent intent = getIntent();
		if(intent != null) {
			try {
				imagePath = intent.getStringExtra("url");
				isCut = intent.getBooleanExtra("iscut", false);
				isCollage = intent.getBooleanExtra("iscollage", false);
				licence = intent.getStringExtra("licence");
				if(isCollage) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					stickerView.setMode(isCut);
					loadSticker(imagePath);
				}			

			} catch(Exception e) {
				Toast.makeText(this, R.string.msg_unabletoload, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		refreshPasteUi();
		loadPasteItems();
		if(AdManager.isLoaded(getApplication())) {
			AdManager.show();
		}
	}

	/**
	 * Clears ImageLoader's shared memory cache, which includes the paste-list thumbnails loaded
	 * here.
	 */
	@Override
	protected void onDestroy() {
		if(imageLoader != null) {
		  imageLoader.clearMemoryCache();	
		}
		super.onDestroy();
	}
	
	/**
	 * Shows a loaded ad before the normal back handling closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(AdManager.isLoaded(getApplication())) {
			AdManager.show();
		}
		super.onBackPressed();
	}
	
	/**
	 * Save requires at least one sticker in either mode and hides the paste list first; the paste
	 * button toggles the list.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageButtonActivityStickerCloseNotification:
			infoLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageButtonIcDone:
			finish();
			break;
		case R.id.imageButtonIcSave:
			pasteListLayout.setVisibility(View.GONE);
			pasteListVisible = false;
			if(isCollage) {
				if(stickerView.hasStickers()) {
					new SaveTask().execute();	
				} else {
					Toast.makeText(StickerActivityCP.this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
				}
			} else {
				if(stickerView.hasStickers()) {
					new SaveTask().execute();	
				} else {
					Toast.makeText(StickerActivityCP.this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.imageButtonIcPaste:
			if(pasteListVisible) {
				pasteListLayout.setVisibility(View.GONE);
				pasteListVisible = false;
			} else {
				pasteListLayout.setVisibility(View.VISIBLE);
				pasteListVisible = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the texture menu between visible and invisible; while invisible it keeps its space
	 * in the layout.
	 */
	public void onTextureChoose(View view) {
		if(textureMenu.getVisibility() == View.VISIBLE) {
			textureMenu.setVisibility(View.INVISIBLE);
		} else {
			textureMenu.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void onClickMagnifyingSetting(View view) {
		
	}
}
