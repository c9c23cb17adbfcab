/*
 * Hosts an editor where the user places text stickers and free-hand drawing over an image whose
 * path arrives in the "inputpath" intent extra. onCreate binds the views, waits for the first
 * layout to load a screen-sized bitmap into the sticker view, wires the brush seek bar and hands
 * taps to a TextStickerController. The textMode flag is flipped by the text and draw buttons. It
 * decides which stored color key the color picker reads and writes, and whether a chosen color
 * recolors the newest text sticker or the brush. Back presses close open panels before leaving,
 * and save passes the rendered bitmap and clipping rectangle to a SaveImageTask.
 */
package com.km.ghostcamera.draw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rennero.adclient.AdManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.R;
import com.km.ghostcamera.pinchtozoom.MultiTouchController.PositionAndScale;
import com.km.ghostcamera.pinchtozoom.TextOverlay;
import com.km.ghostcamera.util.BitmapLoader;

import java.util.Random;

public class DrawTextScreen extends Activity {

	private SeekBar brushSeekBar;
	private StickerViewPath stickerView;
	private LinearLayout drawLayout;
	private String inputPath;
	private Point screenSize;
	private View addTextView;
	private View addTextMainLayout;
	private View addTextFontLayout;
	/**
	 * True while editing text, which selects the "color_2" preference and text recoloring in the
	 * color picker; false selects "color_1" and the brush color.
	 */
	private boolean textMode;
	/**
	 * Created in setupTapListener; it receives the clicks onClick forwards, including every id
	 * without a case of its own.
	 */
	private TextStickerController tapListener;

	private String toHexColor(int color) {

		// Masking with 0xFFFFFFFF leaves an int unchanged, and %X prints a negative int as
		// unsigned, so alpha is included: Color.WHITE gives "#FFFFFFFF", while 0x00FF00 is padded
		// to "#00FF00".
		return String.format("#%06X", (0xFFFFFFFF & color));
	}

	/**
	 * Rebuilds the newest sticker with a new text or color, keeping its font, size and saved
	 * position. A null text or a color of 0 keeps the sticker's current value, and nothing happens
	 * when the list is empty or its last item is not a TextOverlay.
	 */
	private void addTextSticker(String text, int color) {


		int max = 100;
		Random r = new Random();
		int minLeft = (int) (0.25 * screenSize.x);
		int minTop = (int) (0.25 * screenSize.y);
		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;

		// nextInt needs a positive bound, so the width must exceed minLeft plus 100. On a
		// 1080-pixel width minLeft is 270 and the bound is 710, so randomLeft falls in 270..979;
		// the same rule holds for the height.
		int randomLeft = minLeft + r.nextInt(screenWidth - minLeft
				- max);
		int randomTop = minTop + r.nextInt(screenHeight - minTop
				- max);
		Resources res = getResources();
		if (stickerView.getImages().size() > 0) {
			final Object object = stickerView.getImages().get(stickerView.getImages().size() - 1);
			if (object instanceof TextOverlay) {

				if(color == 0 )
                    color= ((TextOverlay)object).getColor();
				if (text == null) text = ((TextOverlay)object).getText();

				String fontFileName = ((TextOverlay) object).getFontPath();
				String colorHexaCode = toHexColor(color);
				int sizeText = (int) ((TextOverlay) object).getTextSize();
				// The source holds the old sticker's position and scale; when it is null, a
				// snapshot is taken from the view while the old sticker is still in the list.
				PositionAndScale stickerSnapshot = ((TextOverlay) object).getSource();

				if (stickerSnapshot == null) {
					stickerSnapshot = stickerView.createSnapshot(object);
				}

				// The old sticker is removed before the new one is appended at the end, so the
				// list keeps a single entry for this text.
				stickerView.getImages().remove(object);
				TextOverlay sticker = new TextOverlay(
						text, fontFileName, sizeText, color, colorHexaCode, res, this);

				// A 100 by 50 box whose bottom edge is randomTop; for example, left 300 and top
				// 500 give (300, 450, 400, 500).
				RectF rect = new RectF(randomLeft, randomTop - 50, randomLeft + 100, randomTop);
				stickerView.addSticker(sticker);
				stickerView.applyToSticker(this, rect);
				// The snapshot must be applied after applyToSticker has placed the sticker, or
				// applyToSticker would overwrite the restored state.
				if (stickerSnapshot != null) {
					sticker.bindSource(stickerSnapshot);
				}
				stickerView.invalidate();
			}
		}

	}

	/**
	 * Needs stickerView, addTextView and screenSize, so it must run after initViews.
	 */
	private void setupTapListener() {
		tapListener= new TextStickerController(this,stickerView,addTextView,screenSize);
		stickerView.setOnTapListener(tapListener);
	}

	private void initViews() {
		brushSeekBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
		stickerView = (StickerViewPath) findViewById(R.id.drawview);
		drawLayout = (LinearLayout) findViewById(R.id.layout_draw);
		// Uses display metrics, so the size is the whole display in pixels rather than the sticker
		// view's own size.
		screenSize = getScreenSize();
		addTextView = findViewById(R.id.view_add_text);
		addTextMainLayout = findViewById(R.id.layout_add_text_main);
		addTextFontLayout = findViewById(R.id.layout_add_text_font);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// textMode is still false when onCreate calls this, so the draw branch runs and the brush
		// gets the stored "color_1" value, or white when none is saved.
		if (textMode) {
			prefs.getInt("color_2", Color.WHITE);
		} else {
			int defaultColor = prefs.getInt("color_1",
					Color.WHITE);
			stickerView.setDrawColor(defaultColor);
		}
	}

	private Point getScreenSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The dialog starts from the stored color for the current mode, or white when none is saved;
	 * in draw mode that color is also reapplied to the brush before the dialog opens.
	 */
	public void showColorPicker() {

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int defaultColor;
		if (textMode) {
			defaultColor = prefs.getInt("color_2",
					Color.WHITE);
		} else {
			defaultColor = prefs.getInt("color_1", Color.WHITE);
			stickerView.setDrawColor(defaultColor);
		}
		final ColorPickerDialog colorDialog = new ColorPickerDialog(this,defaultColor);
		colorDialog.setTitle("Pick a Color!");
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					// OK stores the picked color under the current mode's key and applies it. In
					// text mode it rebuilds the newest text sticker with a null text so its words
					// stay; otherwise it sets the brush color.
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						if (textMode) {
							editor.putInt("color_2",
									colorDialog.getColor());
							addTextSticker( null, colorDialog.getColor());

						} else {
							editor.putInt("color_1",
									colorDialog.getColor());
							stickerView.setDrawColor(colorDialog.getColor());
						}
						// commit writes synchronously, so the value is stored before the picker
						// can be opened again.
						editor.commit();
					}
				});

		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					// Cancel leaves both the preferences and the view untouched.
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		colorDialog.show();

	}

	/**
	 * Swaps the text panel from its main row to the font row; imageView_back in onClick swaps them
	 * back.
	 */
	public void showFontPanel() {
		addTextMainLayout.setVisibility(View.GONE);
		addTextFontLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Only one panel is closed per press; with none open the activity finishes.
		if (addTextView.isShown()) {
			addTextView.setVisibility(View.GONE);
		} else if (drawLayout.isShown()) {
			drawLayout.setVisibility(View.GONE);
		} else {
            // An ad is shown only when the ad library reports one as loaded, and only on the press
            // that leaves the activity.
            if(AdManager.isLoaded(getApplication())){
                AdManager.show();
            }
			super.onBackPressed();
		}
	}

    /**
     * Click handler for the layout's buttons, dispatched by view id; ids without a case, plus
     * imageView_color and imageView_next, go to tapListener.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgViewSave: {
                // The current bitmap and clipping rectangle are taken at click time, and the task
                // receives inputPath as its argument.
                SaveImageTask task = new SaveImageTask(this, stickerView.getBitmap(), stickerView.getClippingRect());
                task.execute(inputPath);
            }
            break;
            case R.id.imageView_text: {
                // Entering text mode turns off free-hand drawing and hides the draw panel. A
                // second tap hides the text panel, and opening it always starts on the main row.
                textMode = true;
                stickerView.setFreHandDrawMode(false);
                drawLayout.setVisibility(View.GONE);
                if (addTextView.isShown()) {
                    addTextView.setVisibility(View.GONE);
                } else {
                    addTextView.setVisibility(View.VISIBLE);
                    addTextMainLayout.setVisibility(View.VISIBLE);
                    addTextFontLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.imageView_draw:
                // Draw mode enables free-hand drawing and toggles the draw panel, always hiding
                // the text panel.
                textMode = false;
                stickerView.setFreHandDrawMode(true);
                if (drawLayout.isShown()) {
                    drawLayout.setVisibility(View.GONE);
                } else {
                    drawLayout.setVisibility(View.VISIBLE);
                }
                addTextView.setVisibility(View.GONE);
                break;
            case R.id.imageView_Brush: {
                if (brushSeekBar.getVisibility() == View.VISIBLE) {
                    brushSeekBar.setVisibility(View.GONE);
                } else {
                    brushSeekBar.setVisibility(View.VISIBLE);
                }
            }
            break;

            case R.id.imageView_colordraw:
                showColorPicker();
                break;

            case R.id.imageView_Undo:
                stickerView.undo();
                break;

            case R.id.imageView_Redo:
                stickerView.redo();
                break;
            // Closes the draw panel and stops free-hand drawing but leaves textMode unchanged.
            case R.id.imageView_draw_done:
                drawLayout.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                break;
            case R.id.imageView_color:
                tapListener.onClick(v);
                break;
            case R.id.imageView_next:
                tapListener.onClick(v);
                break;
            case R.id.imageView_back:
                addTextMainLayout.setVisibility(View.VISIBLE);
                addTextFontLayout.setVisibility(View.GONE);
                break;
            case R.id.imageView_done_text:
                // Leaves text editing: free-hand drawing stays off and every text panel is hidden.
                stickerView.setFreHandDrawMode(false);
                addTextView.setVisibility(View.GONE);
                addTextFontLayout.setVisibility(View.GONE);
                addTextMainLayout.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
                addTextView.startAnimation(animation);
                break;

            default:
                tapListener.onClick(v);
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_text_screen);
		inputPath = getIntent().getStringExtra("inputpath");
		initViews();
		// The bitmap is loaded after the first layout pass; the listener removes itself first so
		// later layouts do not reload it.
		ViewTreeObserver viewTreeObserver = stickerView.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						stickerView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Scaled to the display size from getScreenSize; the view then starts in
						// text mode with free-hand drawing off.
						Bitmap bmp = BitmapLoader
								.loadScaledBitmap(
										DrawTextScreen.this, screenSize.x,
										screenSize.y, true, null,
										inputPath);
						stickerView.setBitmap(bmp);
                        textMode = true;
                        stickerView.setFreHandDrawMode(false);
					}
				});
		// setProgress runs before the listener is attached, so the initial 20 is not passed to
		// setBrushSize here; only later changes in the 0..100 range are.
		brushSeekBar.setMax(100);
		brushSeekBar.setProgress(20);
		brushSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						stickerView.setBrushSize(progress);
					}
				});
		setupTapListener();
        if(AdManager.isLoaded(getApplication())){
            AdManager.show();
        }

	}

}
