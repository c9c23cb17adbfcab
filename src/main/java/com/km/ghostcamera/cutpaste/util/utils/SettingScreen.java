/*
 * Settings screen for two on/off options, cut magnify and advanced edit, and a color, all stored
 * through SettingPrefs. Each tap in onClickImageView flips a stored option or opens the color
 * picker, then refreshCheckboxes redraws every toggle image and the color swatch from the stored
 * values. The screen keeps no state of its own, so what it shows always comes from SettingPrefs.
 * Only the picker's OK button saves a new color.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennero.adclient.AdClient;
import com.km.ads.AdBanner;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.R;

public class SettingScreen extends Activity {
    /**
     * The swatch shows the color as the view's background.
     */
    private void showCurrentColor(int color) {
        ImageView imageView = findViewById(R.id.imageview_current_color);
        imageView.setBackgroundColor(color);
    }

    /**
     * Reads each preference again rather than tracking it locally, so it is safe to call at
     * startup and after any tap.
     */
    private void refreshCheckboxes() {
        if (SettingPrefs.isCutMagnify(this)) {
            ImageView iv = findViewById(R.id.imageview_checkbox_mgnify_cut);
            iv.setImageResource(R.drawable.btn_on);
        } else {
            ImageView iv = findViewById(R.id.imageview_checkbox_mgnify_cut);
            iv.setImageResource(R.drawable.btn_off);
        }
        if (SettingPrefs.isAdvancedEdit(this)) {
            ImageView iv = findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
            iv.setImageResource(R.drawable.btn_on);

        } else {
            ImageView iv = findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
            iv.setImageResource(R.drawable.btn_off);
        }
        showCurrentColor(SettingPrefs.getColor(getApplicationContext()));
    }

    /**
     * Kept as a field so the OK listener can read the color chosen in this dialog.
     */
    ColorPickerDialog colorDialog;

    public void showColorPickerDialog() {
        // The picker opens at the currently saved color.
        int color = SettingPrefs.getColor(this);
        colorDialog = new ColorPickerDialog(this, color);
        colorDialog.setTitle(getString(R.string.dialog_pick_color));

        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the choice, then reads it back from SettingPrefs to redraw the
                        // swatch.
                        SettingPrefs.setColor(SettingScreen.this, colorDialog.getColor());
                        showCurrentColor(SettingPrefs.getColor(getApplicationContext()));
                    }
                });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    // Cancel leaves the saved color unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        colorDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (AdClient.isReady(this.getApplication())) {
            AdClient.show();
        }

        super.onBackPressed();
    }

    public void onClickImageView(View v) {
        // Each checkbox case flips its stored value, so two taps return it to where it started.
        switch (v.getId()) {
            case R.id.imageview_checkbox_mgnify_cut:
                if (SettingPrefs.isCutMagnify(this)) {
                    SettingPrefs.setCutMagnify(this, false);
                } else {
                    SettingPrefs.setCutMagnify(this, true);
                }
                break;
            case R.id.imageview_checkbox_mgnify_adv_edit:
                if (SettingPrefs.isAdvancedEdit(this)) {
                    SettingPrefs.setAdvancedEdit(this, false);
                } else {
                    SettingPrefs.setAdvancedEdit(this, true);
                }
                break;
            case R.id.imageview_current_color:
                showColorPickerDialog();
                break;
        }
        // Runs after every case. For the color case the dialog has only just opened, so this
        // redraws unchanged values, and the swatch changes later in the OK listener.
        refreshCheckboxes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);
        // Sets the images to match the stored values before the user sees the screen.
        refreshCheckboxes();
        if(AdClient.isReady(this.getApplication())){
            AdClient.show();
        }
        AdBanner.load((LinearLayout) findViewById(R.id.adViewBottom),this);


    }
}
