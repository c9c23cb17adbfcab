/*
 * Home screen for cut and paste. onCut and onPaste store a mode in isCut, isCollage, isCutSelected
 * and title, then launchTabActivity opens MainActivityTab for a result. onActivityResult takes the
 * chosen path and an optional licence and passes them, with the stored mode, to StickerActivityCP.
 * Paste and the advanced editor both need CutPaths.cutDirectory to hold at least one file;
 * otherwise a toast is shown. onCreate records the start time and screen size, shows a ready
 * interstitial, and loads the bottom banner.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennero.adclient.AdClient;
import com.km.ads.AdBanner;
import com.km.ghostcamera.R;
import com.km.ghostcamera.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;

public class MainActivityCP extends Activity {
    private boolean isCut = false;
    private boolean isCollage;
    private boolean isCutSelected;
    private String title;

    long startTime = 0;


    String imagePath;

    Uri imageUri = null;
    private String licence;

    /**
     * Request code 200 must match the case in onActivityResult. The extras carry the mode that
     * onCut or onPaste set just before calling this.
     */
    public void launchTabActivity() {
        Intent intent = new Intent(MainActivityCP.this, MainActivityTab.class);
        intent.putExtra("isCutSelected", isCutSelected);
        intent.putExtra("titleKey", title);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared on every result so a licence from an earlier pick is not forwarded when the new
        // result carries none.
        licence = null;
        try {
            if (resultCode == RESULT_OK) {
                Log.e("Result", "Ok");
                switch (requestCode) {
                    case 200:
                        if (intent != null) {
                            imagePath = intent.getStringExtra("path");
                            if (intent.getStringExtra("licence") != null) {
                                licence = intent.getStringExtra("licence");
                                Log.e("license", "" + licence);
                            }
                            Log.e("GalleryImagePath", imagePath);


                            // The flags still hold the mode from before the tab screen opened.
                            // After onCut the sticker screen gets iscut true and iscollage false;
                            // after onPaste it gets both false.
                            Intent stickerIntent = new Intent();
                            stickerIntent.setClass(MainActivityCP.this, StickerActivityCP.class);
                            stickerIntent.putExtra("url", imagePath);
                            stickerIntent.putExtra("iscut", isCut);
                            stickerIntent.putExtra("licence", licence);
                            stickerIntent.putExtra("iscollage", isCollage);
                            startActivity(stickerIntent);
                        } else {
                            // With an OK result but no data, nothing is opened and this activity's
                            // own result is marked canceled.
                            setResult(RESULT_CANCELED);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception raised while handling the result is only printed, so the sticker
            // screen may not open.
            e.printStackTrace();

        }
    }


    public void onAdvanced(View v) {
        File file = new File(CutPaths.cutDirectory);
        // The folder counts as having cut photos only if it exists and lists at least one entry.
        if (file.exists() && file.listFiles().length > 0) {

            Intent in = new Intent(MainActivityCP.this, EditGalleryActivity.class);
            startActivity(in);
        } else {
            Toast.makeText(MainActivityCP.this, R.string.msg_nocutphotos, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // A ready interstitial is shown before the activity closes.
        if (AdClient.isReady(this.getApplication())) {
            AdClient.show();
        }

        super.onBackPressed();
    }
    public void onClickHelp(View v) {
        Intent it = new Intent(this, Help.class);
        startActivity(it);
    }

    public void onClickSetting(View v) {
        Intent it = new Intent(this, SettingScreen.class);
        startActivity(it);
    }

    /**
     * Static, so it is shared by every instance; it stays 0 until onCreate reads the default
     * display.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cp);
        startTime = System.currentTimeMillis();
        final LinearLayout layout = (LinearLayout) findViewById(R.id.adViewBottom);


        final Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        if(AdClient.isReady(this.getApplication())){
            AdClient.show();
        }
        AdBanner.load(layout, this);
    }

    public void onCut(View v) {
        // Cut mode: the tab screen is told a cut is selected and the sticker screen is told to
        // cut.
        isCut = true;
        isCollage = false;
        isCutSelected = true;
        title = getString(R.string.cut_title);
        launchTabActivity();
    }

    public void onPaste(View v) {

        File file = new File(CutPaths.cutDirectory);
        // Pasting needs at least one saved cut, the same check that onAdvanced uses.
        if (file.exists() && file.listFiles().length > 0) {
            isCut = false;
            isCollage = false;
            isCutSelected = false;
            title = getString(R.string.paste_title);
            launchTabActivity();
        } else {
            Toast.makeText(MainActivityCP.this, R.string.msg_cutpaste, Toast.LENGTH_LONG).show();
        }
    }


}
