/*
 * Places and edits text stickers on a sticker canvas. It builds a row of font buttons, turns the
 * input field into a new sticker and offers removal on long press. For a new font or color it
 * rebuilds the topmost sticker rather than changing it in place. The text color lives in default
 * SharedPreferences under "color_text", which addTextSticker reads and showColorPicker writes.
 * Font and color changes act only when the last item in the sticker list is a TextOverlay.
 */
package com.km.ghostcamera.draw;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class TextStickerController implements OnClickListener, StickerViewPath.StickerActionListener {
	
	private Context context;
	private View rootView;
	private Point screenSize;
	private StickerViewPath stickerView;
	private LinearLayout textStylesLayout;
	private EditText textInput;
	/**
	 * Each label is the sample text of one font button, and the array's length sets how many
	 * buttons are built; every index must also exist in fontPaths.
	 */
	private String[] styleLabels = new String[] { "Abc", "Abc", "Abc", "Abc", "Abc" };
	/**
	 * Asset paths loaded with Typeface.createFromAsset; index 0 is the font every new sticker
	 * starts with.
	 */
	private String[] fontPaths = new String[] {
			"fonts/AlexBrush-Regular.ttf",
			"fonts/Chunkfive.otf",
			"fonts/KaushanScript-Regular.otf",
			"fonts/Nobile-Regular.ttf",
			"fonts/Quicksand-Regular.otf"
			};
	private View addTextFontView;
	private float density;
	private String selectedFontPath;

	public TextStickerController(Context context, StickerViewPath stickerView, View rootView, Point screenSize) {
		this.context = context;
		this.stickerView = stickerView;
		this.rootView = rootView;
		this.screenSize = screenSize;
		
		// findViews must run first because buildStyleList adds its items to textStylesLayout.
		findViews();
		
		buildStyleList();
	}

	private String colorToHex(int color) {
        // The mask leaves the int unchanged; %06X pads to six digits but prints all eight once
        // alpha is set, so opaque white (-1) gives "#FFFFFFFF" while 0x00FF00 gives "#00FF00".
        return String.format("#%06X", (0xFFFFFFFF & color));
    }

	/**
	 * Replaces the topmost text sticker with a copy using the given font and color,
	 * keeping its previous transform. A null font or a zero color keeps the current one.
	 */
	private void recreateLastSticker(String font, int color) {
		
		Random random = new Random();
		// x starts at a quarter of the width and gains nextInt(width - x - 100); for width 1080
		// that is 270 plus 0..709. The bound must stay positive or nextInt throws.
		int x = (int) (screenSize.x * 0.25);
		int y = (int) (screenSize.y * 0.25);
		int width = screenSize.x;
		int height = screenSize.y;
		x = x + random.nextInt(width - x - 100);
		y = y + random.nextInt(height - y - 100);
		Resources res = context.getResources();
		if(stickerView.getImages().size() > 0) {
			
			// Only the last list entry, the most recently added sticker, is considered; any other
			// kind of item is left untouched.
			final Object obj = stickerView.getImages().get(stickerView.getImages().size() - 1);
			if (obj instanceof TextOverlay) {
				
				if(color == 0)
					color = ((TextOverlay)obj).getColor();
				if(font == null) {
					font = ((TextOverlay)obj).getFontPath();
				}
				
				String text = ((TextOverlay)obj).getText();
				String hexColor = colorToHex(color);
				int textSize = (int) ((TextOverlay)obj).getTextSize();
				
				// The old transform is taken from the sticker's source or a fresh snapshot and
				// bound after applyToSticker, so it is applied after the rect placement.
				PositionAndScale ts = ((TextOverlay)obj).getSource();
				if(ts == null)
					ts = stickerView.createSnapshot(obj);
				
				// Removing before adding puts the rebuilt sticker back at the end of the list,
				// where the next rebuild will find it again.
				stickerView.getImages().remove(obj);
				
				TextOverlay sticker	= new TextOverlay(text,font, textSize, color, hexColor, res, context);
				RectF rect = new RectF(x, y - 50, x+100, y);
				stickerView.addSticker(sticker);
				stickerView.applyToSticker(context, rect);
				
				if(ts != null)
					sticker.bindSource(ts);
				
				stickerView.invalidate();

			}
		}
		

	}

	private void findViews() {
		textStylesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_text_styles);
		addTextFontView = rootView.findViewById(R.id.layout_add_text_font);
		textInput = (EditText) rootView.findViewById(R.id.editText_add_text);
		density = context.getResources().getDisplayMetrics().density;
	}

	private void buildStyleList() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout layout = null;
		for (int i = 0; i < styleLabels.length; i++) {
			layout = (RelativeLayout) inflater.inflate(R.layout.layout_text_style_item, null);
			// the view id is the index into fontPaths
			layout.setId(i);
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The view id was set to the loop index, so it picks the matching font path.
					TextStickerController.this.selectedFontPath = fontPaths[v.getId()];
					// Passing 0 as the color keeps the sticker's current color.
					recreateLastSticker(selectedFontPath, 0);
				}
			});
			TextView tv = ((TextView) layout.findViewById(R.id.textView_text_style));
			tv.setText(styleLabels[i]);
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
			String font = fontPaths[i];
			tv.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
			textStylesLayout.addView(layout);
		}
	}

	@Override
	public void onItemLongPress(final Object item, final MultiTouchController.PointInfo point,final int stickerCount) {
		if (item != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			// Only the first option, index 0, has an action: it removes the pressed item and
			// redraws. Other choices close the dialog with no effect.
			alertDialog.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:

						stickerView.removeSticker(item);
						stickerView.invalidate();

						break;
					

					}
				}
			});
			final AlertDialog alert = alertDialog.create();
			alert.show();
		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches on the id of whichever registered view was tapped.
		switch (v.getId()) {
		case R.id.imageView_next:
			addTextSticker();

			break;
		case R.id.imageView_color:
			// Free-hand drawing is switched off before the color picker opens.
			stickerView.setFreHandDrawMode(false);

			showColorPicker();

			break;
		
		}
	}

	private void addTextSticker() {

		
		// Empty input adds nothing and only shows a toast.
		if (textInput.getText().toString().length() > 0) {
			hideKeyboard();
			int width = stickerView.getWidth();
			int height = stickerView.getHeight();
			int x = width / 2;
			int y = height / 2;
			String text = textInput.getText().toString();
			Resources res = context.getResources();
			SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// If no color has been picked yet, the default is opaque white.
			int color = prefs.getInt("color_text", Color.WHITE);
			String hexColor = colorToHex(color);
			
			// 40 dp converted to pixels; at density 2.0 that is 80 px.
			int textSize = (int) (40 * density);
			String font="";
			// If fontPaths were null, the sticker would get an empty font path.
			if(fontPaths!=null){
				font = fontPaths[0];
			}

			TextOverlay sticker	= new TextOverlay(text, font, textSize, color, hexColor, res, context);
			sticker.setSelected(true);
			stickerView.addSticker(sticker);
			// The initial rect is 100 by 50 px, with its lower-left corner at the view's center.
			RectF rect = new RectF(x, y - 50, x + 100, y);
			stickerView.applyToSticker(context, rect);
			stickerView.invalidate();
			// Clearing the input lets a later color pick recolor this sticker, since that path
			// runs only when the field is empty. The cast below requires the context to be a
			// DrawTextScreen.
			textInput.setText("");
			((DrawTextScreen) context).showFontPanel();

			Toast.makeText(context, context.getString(R.string.msg_text_added), Toast.LENGTH_SHORT).show();


		} else {
			Toast.makeText(context, context.getString(R.string.msg_empty_text), Toast.LENGTH_SHORT).show();
		}

	}

	private void hideKeyboard() {
		if (textInput != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			imm.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public void showColorPicker() {
		final SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The picker opens on the stored color, defaulting to opaque white.
		int color = prefs.getInt("color_text", Color.WHITE);
		final ColorPickerDialog dialog = new ColorPickerDialog(context, color);
		dialog.setTitle("Pick text Color");

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						// The saved color also applies to every sticker added later, not just the
						// one recolored here.
						editor.putInt("color_text", dialog.getColor());
						editor.commit();
						// with no pending input, recolor the last placed sticker
						if (TextUtils.isEmpty(textInput.getText().toString())) {
							
							recreateLastSticker(null, dialog.getColor());
						}
					}
				});

		// Cancel changes neither the stored color nor any sticker.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});

		dialog.show();
	}

}
