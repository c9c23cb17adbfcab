/*
 * Runs the text-sticker controls of a sticker screen: a row of font samples, adding typed text as
 * a TextOverlay, restyling the newest text sticker, choosing a text color and removing a sticker
 * on long press. The constructor finds the views before filling the font row, because
 * populateStyleList adds rows to the container that findViews looks up. The color passes through
 * the default SharedPreferences key "color_2": the picker writes it and addTextFromInput reads it.
 * A font tap acts on whatever sticker is last in stickerView's list. onClick handles the color and
 * next buttons, and onStickerLongPress answers long presses on stickers.
 */
package com.km.ghostcamera.frames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.R;
import com.km.ghostcamera.pinchtozoom.MultiTouchController;
import com.km.ghostcamera.pinchtozoom.MultiTouchController.PositionAndScale;
import com.km.ghostcamera.pinchtozoom.TextOverlay;

import java.util.Random;

public class TextStickerPanel implements View.OnClickListener,
		StickerViewPath.OnButtonClickListener {

	/**
	 * Indexed by the id each style row gets in populateStyleList, so it must stay as long as
	 * sampleTexts.
	 */
	private String[] fontPaths = { "fonts/AlexBrush-Regular.ttf",
			"fonts/Chunkfive.otf", "fonts/KaushanScript-Regular.otf",
			"fonts/Nobile-Regular.ttf", "fonts/Quicksand-Regular.otf" };

	/**
	 * Its length sets how many style rows are built; each entry is the preview text drawn in the
	 * matching font.
	 */
	private String[] sampleTexts = { "Abc", "Abc", "Abc", "Abc", "Abc" };

	private Context context;
	private StickerViewPath stickerView;
	private Point screenSize;
	private LinearLayout styleContainer;
	private View fontLayout, rootView;
	private EditText textInput;
	/**
	 * Holds the font of the last tapped style row.
	 */
	private String selectedFontPath;
	/**
	 * Pixels per dp, read in findViews, so that method must run before addTextFromInput uses it.
	 */
	private float density;

	public TextStickerPanel(Context context, StickerViewPath stickerView,
			View rootView, Point screenSize) {

		this.context = context;
		this.stickerView = stickerView;
		this.rootView = rootView;
		this.screenSize = screenSize;

		findViews();
		populateStyleList();

	}

	private String toHexColor(int c) {

		// A negative int prints all 32 bits, alpha included, so opaque white gives "#FFFFFFFF".
		return String.format("#%06X", c);

	}

	// Replaces the last text sticker with a copy using the given font and color
	private void addStyledText(String fontPath, int color) {

		Random random = new Random();

		// The random point falls between a quarter of the screen and 100 px short of its far edge;
		// for a width of 1080, minX is 270 and nextInt(710) gives x from 270 to 979. If the screen
		// is 133 px or narrower, the bound is zero or less and nextInt throws.
		int minX = (int) (0.25 * screenSize.x);
		int minY = (int) (0.25 * screenSize.y);

		int x = minX
				+ random.nextInt(screenSize.x - minX - 100);
		int y = minY
				+ random.nextInt(screenSize.y - minY - 100);

		Resources r = context.getResources();

		if (stickerView.getImages().size() > 0) {

			final int lastIndex = stickerView.getImages().size() - 1;

			Object tlSticker = stickerView.getImages().get(lastIndex);

			// A last sticker that is not a TextOverlay is left alone, and so is an empty list.
			if (tlSticker instanceof TextOverlay) {

				// Zero is the "keep color" signal, so the font rows, which pass 0, change only the
				// font.
				if (color == 0) {

					color = ((TextOverlay) tlSticker).getColor();

				}

				String font = fontPath;

				// Null likewise keeps the sticker's current font.
				if (fontPath == null) {

					font = ((TextOverlay) tlSticker).getFontPath();

				}

				String text = ((TextOverlay) tlSticker).getText();

				String tColor = toHexColor(color);

				int size = (int) ((TextOverlay) tlSticker).getTextSize();

				PositionAndScale t = ((TextOverlay) tlSticker).getSource();

				// A sticker with no stored transform gets one from a snapshot, so its place and
				// scale survive the replacement.
				if (t == null) {

					t = stickerView.createSnapshot(tlSticker);

				}

				// Removing before adding keeps the new copy last in the list, so the next font tap
				// restyles it again.
				stickerView.getImages().remove(tlSticker);

				TextOverlay tSticker = new TextOverlay(text, font, size,
						color, tColor, r, context);

				// A 100 by 50 box whose bottom-left corner is the random point.
				RectF rect = new RectF(x, y - 50, x + 100, y);

				stickerView.addSticker(tSticker);

				stickerView.applyToSticker(context, rect);

				// This runs after applyToSticker so the old transform replaces the one placement
				// gives.
				if (t != null) {

					tSticker.bindSource(t);

				}

				stickerView.invalidate();

			}

		}

	}

	private void findViews() {

		styleContainer = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_text_styles);

		fontLayout = rootView.findViewById(R.id.layout_add_text_font);

		textInput = (EditText) rootView.findViewById(R.id.editText_add_text);

		density = context.getResources().getDisplayMetrics().density;

	}

	private void populateStyleList() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < sampleTexts.length; i++) {

			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.layout_text_style_item, null);

			// The view id doubles as the index into fontPaths that the click listener reads back.
			layout.setId(i);

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectedFontPath = fontPaths[v.getId()];
					addStyledText(selectedFontPath, 0);

				}

			});

			TextView textStyle = (TextView) layout
					.findViewById(R.id.textView_text_style);

			textStyle.setText(sampleTexts[i]);

			textStyle.setTextColor(context.getResources().getColor(
					android.R.color.white));

			String fontPath = fontPaths[i];

			Typeface tf = Typeface
					.createFromAsset(context.getAssets(), fontPath);

			textStyle.setTypeface(tf);

			styleContainer.addView(layout);

		}

	}

	private void addTextFromInput() {

		// Empty input adds nothing and shows the empty-text message.
		if (textInput.getText().toString().length() > 0) {

			hideKeyboard();

			// New text is centered on the sticker view, not placed at random as in addStyledText.
			int x = stickerView.getWidth() / 2;
			int y = stickerView.getHeight() / 2;

			String text = textInput.getText().toString();

			Resources r = context.getResources();

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			// If no color was ever picked, the default is opaque white.
			int currentColor = prefs.getInt("color_2", Color.WHITE);

			String tColor = toHexColor(currentColor);

			// 40 dp in pixels; at density 2.0 that is 80.
			int size = (int) (density * 40);

			String fontPath = "";

			// New text always starts in the first font; a style tap can change it afterwards.
			if (fontPaths != null)
				fontPath = fontPaths[0];

			TextOverlay tSticker = new TextOverlay(text, fontPath, size,
					currentColor, tColor, r, context);

			tSticker.setSelected(true);

			stickerView.addSticker(tSticker);

			RectF rect = new RectF(x, y - 50, x + 100, y);

			stickerView.applyToSticker(context, rect);

			stickerView.invalidate();

			// Clearing the field means a second tap on next shows the empty message until more
			// text is typed.
			textInput.setText("");

			((StickerActivityPath) context).hideAddTextPanels();

			Toast.makeText(context, context.getString(R.string.msg_text_added),
					Toast.LENGTH_SHORT).show();

		} else {

			Toast.makeText(context, context.getString(R.string.msg_empty_text),
					Toast.LENGTH_SHORT).show();

		}

	}

	private void hideKeyboard() {

		if (textInput != null) {

			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// HIDE_NOT_ALWAYS asks the keyboard to close unless the user opened it explicitly.
			imm.hideSoftInputFromWindow(textInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	/**
	 * Picking a color changes only the stored value; existing stickers keep theirs, and the color
	 * applies to the next text added from input.
	 */
	public void openColorPicker() {

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		// White is used when no color has been saved yet, the same default that addTextFromInput
		// uses.
		int color = prefs.getInt("color_2", Color.WHITE);

		final ColorPickerDialog picker = new ColorPickerDialog(context, color);

		picker.setTitle("Pick a Color!");

		picker.setButton(AlertDialog.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("color_2", picker.getColor());
						// commit writes synchronously, so the new color is stored when the dialog
						// closes.
						editor.commit();

					}

				});

		picker.setButton(AlertDialog.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}

				});

		picker.show();

	}

	@Override
	public void onStickerLongPress(final Object item,
			MultiTouchController.PointInfo stickerSelection, int count) {

		// A long press on empty space, where item is null, opens no menu.
		if (item != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Choose your option");
			builder.setItems(R.array.Options1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only the first menu entry, remove, is handled; picking any other
							// entry just closes the dialog.
							switch (which) {
							case 0: {

								stickerView.removeSticker(item);

								stickerView.invalidate();

								break;
							}
							}
						}
					});
			AlertDialog boxDialog = builder.create();
			boxDialog.show();

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_color:

			// Free-hand drawing is switched off before the picker opens.
			stickerView.setFreHandDrawMode(false);
			openColorPicker();
			break;
		case R.id.imageView_next:

			addTextFromInput();
			break;

		}

	}

}
