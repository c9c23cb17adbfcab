/*
 * Covers the cut-and-paste part of the app. The home screen's actions are checked against an empty
 * and a non-empty cut folder. MainActivityTab is checked in three modes: picking for a cut,
 * serving an ACTION_GET_CONTENT request, and the remote backgrounds tab. The cut gallery and the
 * persisted settings are checked as well. next() and grid() are shared shortcuts. Tests that
 * depend on CutPaths.cutDirectory clear it first, because storage stays in one folder for the
 * whole run.
 */
package com.km.ghostcamera.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.Photos;
import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;
import com.km.ghostcamera.Touch;
import com.km.ghostcamera.cutpaste.util.tabswipenew.MainActivityTab;
import com.km.ghostcamera.cutpaste.util.utils.CutPaths;
import com.km.ghostcamera.cutpaste.util.utils.EditActivity;
import com.km.ghostcamera.cutpaste.util.utils.EditGalleryActivity;
import com.km.ghostcamera.cutpaste.util.utils.Help;
import com.km.ghostcamera.cutpaste.util.utils.MainActivityCP;
import com.km.ghostcamera.cutpaste.util.utils.SettingPrefs;
import com.km.ghostcamera.cutpaste.util.utils.SettingScreen;
import com.km.ghostcamera.cutpaste.util.utils.StickerActivityCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutPasteHomeTest {
    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * moves to the next start. If nothing was started, this throws a NullPointerException.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * This assumes the gallery's first child is a GridView; when the empty message is shown there,
     * the cast fails.
     */
    static GridView grid(Activity a) {
        return (GridView) ((LinearLayout) a.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
    }

    @Test
    public void theHomeOpensCutPasteAdvancedHelpAndSettings() throws Exception {
        // With no cuts, paste shows msg_cutpaste and advanced shows msg_nocutphotos. Neither
        // starts anything, so the next intent read is the one from onCut.
        File cuts = new File(CutPaths.cutDirectory);
        Photos.clear(cuts);
        MainActivityCP home = Robolectric.buildActivity(MainActivityCP.class).setup().get();
        Screens.shot(home, "cutpaste-home");
        home.onPaste(null);
        assertEquals(home.getString(R.string.msg_cutpaste), ShadowToast.getTextOfLatestToast());
        home.onAdvanced(null);
        assertEquals(home.getString(R.string.msg_nocutphotos), ShadowToast.getTextOfLatestToast());

        // Cut opens the picker with isCutSelected and cut_title. Feeding back a RESULT_OK with a
        // "path" makes home start StickerActivityCP, with that path as "url" and iscut true.
        home.onCut(null);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("isCutSelected", false));
        assertEquals(home.getString(R.string.cut_title), pick.getStringExtra("titleKey"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerActivityCP.class.getName(), cut.getComponent().getClassName());
        assertEquals("/photo.jpg", cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("iscut", false));

        // Once a cut exists, paste opens the picker with isCutSelected false. The default of true
        // makes a missing extra fail. Advanced, Settings and Help each start their own screen.
        Photos.write(new File(cuts, "1.png"), 20, 20, Color.RED, 1000);
        home.onPaste(null);
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("isCutSelected", true));
        home.onAdvanced(null);
        assertEquals(EditGalleryActivity.class.getName(), next(home));
        home.onClickSetting(null);
        assertEquals(SettingScreen.class.getName(), next(home));
        home.onClickHelp(null);
        assertEquals(Help.class.getName(), next(home));
        // Help's content view is a ScrollView whose first child is a TextView showing help_text.
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        android.widget.ScrollView page = (android.widget.ScrollView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void thePickerReturnsAGalleryPhotoOrForAnotherAppACutAsAContentUri() throws Exception {
        // The Pictures folder is emptied so that p.png is the photo this test expects at grid
        // position 0.
        Photos.clear(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        File photo = Photos.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.png"), 50, 50, Color.RED, 1000);
        // isCutSelected hides the tab bar, and titleKey becomes the title; a tap returns the
        // photo's path directly.
        MainActivityTab cutPicker = Robolectric.buildActivity(MainActivityTab.class, new Intent()
                .putExtra("isCutSelected", true).putExtra("titleKey", "Cut")).setup().get();
        assertEquals(View.GONE, cutPicker.findViewById(R.id.tabBar).getVisibility());
        assertEquals("Cut", ((TextView) cutPicker.findViewById(R.id.txtTitle)).getText().toString());
        Screens.shot(cutPicker, "tab-picker");
        grid(cutPicker).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cutPicker).getResultCode());
        assertEquals(photo.getPath(), shadowOf(cutPicker).getResultIntent().getStringExtra("path"));

        MainActivityTab forApp = Robolectric.buildActivity(MainActivityTab.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")).setup().get();
        assertEquals(forApp.getString(R.string.choose_image), ((TextView) forApp.findViewById(R.id.txtTitle)).getText().toString());
        grid(forApp).performItemClick(null, 0, 0);
        Intent cut = shadowOf(forApp).getNextStartedActivity();
        assertEquals(StickerActivityCP.class.getName(), cut.getComponent().getClassName());
        assertTrue(cut.getBooleanExtra("iscut", false) && cut.getBooleanExtra("result return", false));
        File square = EditActivityTest.cut("square.png", 60);
        // A cut result with "open advance edit" keeps the picker open and makes it start
        // EditActivity on that cut.
        shadowOf(forApp).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("path", square.getPath()).putExtra("open advance edit", true));
        assertFalse(forApp.isFinishing());
        Intent edit = shadowOf(forApp).getNextStartedActivity();
        EditActivity eraser = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        View view = eraser.findViewById(R.id.sticker);
        // The 160-pixel horizontal drag through the view's centre erases a band across the 60x60
        // red square.
        Touch.drag(view, view.getWidth() / 2f - 80, view.getHeight() / 2f, view.getWidth() / 2f + 80, view.getHeight() / 2f);
        eraser.findViewById(R.id.imageButtonIcDone).performClick();
        Photos.settle(300);
        // Passing the editor's result back makes the picker finish with a content URI, not a file
        // path, which is read back through the ContentResolver.
        shadowOf(forApp).receiveResult(edit, Activity.RESULT_OK, shadowOf(eraser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(forApp).getResultCode());
        android.net.Uri uri = shadowOf(forApp).getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        android.graphics.Bitmap returned = android.graphics.BitmapFactory.decodeStream(forApp.getContentResolver().openInputStream(uri));
        // The returned image has a transparent centre (30,30) where the band was erased and red at
        // (30,2) above it.
        assertEquals(0, Color.alpha(returned.getPixel(30, 30)));
        assertEquals(Color.RED, returned.getPixel(30, 2));
    }

    @Test
    public void theBackgroundsTabShowsRemotePhotosAndReturnsADownloadedOneWithItsLicence() throws Exception {
        // With no extras the picker shows its tab bar. The backgrounds tab lists two photos from
        // the server, and each adapter item is a String[] whose first entry is the photo's URL.
        stubserver.StaticFileServer.start(new File("stubs/server"));
        MainActivityTab picker = Robolectric.buildActivity(MainActivityTab.class).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tabBar).getVisibility());
        picker.findViewById(R.id.topBackgroundTab).performClick();
        Photos.settle(800);
        GridView photos = (GridView) ((RelativeLayout) picker.findViewById(R.id.layout_remote_photo)).getChildAt(0);
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(((String[]) photos.getAdapter().getItem(0))[0].endsWith("/ghost/taj/taj1.jpg"));
        Screens.shot(picker, "backgrounds");
        picker.findViewById(R.id.imageButtonNature).performClick();
        Photos.settle(500);
        assertTrue(((String[]) photos.getAdapter().getItem(1))[0].endsWith("/ghost/nature/nature2.jpg"));
        // Tapping item 1 downloads it and returns its "path" and "licence". The colour check
        // compares the packed ints as doubles, so the 0x030303 tolerance applies to the whole
        // value, not to each channel.
        photos.performItemClick(null, 1, 1);
        Photos.settle(500);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Color.rgb(0x9c, 0xcc, 0x65), android.graphics.BitmapFactory.decodeFile(result.getStringExtra("path")).getPixel(5, 5), 0x030303);
        assertEquals("Placeholder nature photo 2, free to use", result.getStringExtra("licence"));

        // With the server stopped, loading the Forest category gives the check_ntwrk toast and
        // empties the adapter.
        stubserver.StaticFileServer.stop();
        picker.findViewById(R.id.imageButtonForest).performClick();
        Photos.settle(500);
        assertEquals(picker.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertEquals(0, photos.getAdapter().getCount());
    }

    @Test
    public void theCutGalleryOpensATappedCutInTheEraseEditor() throws Exception {
        // Two cuts are written, and 2.png, with the larger last argument, is expected first;
        // tapping it opens the erase editor with its path as "editimagepath".
        File cuts = new File(CutPaths.cutDirectory);
        Photos.clear(cuts);
        Photos.write(new File(cuts, "1.png"), 20, 20, Color.RED, 1000);
        File newest = Photos.write(new File(cuts, "2.png"), 20, 20, Color.BLUE, 2000);
        EditGalleryActivity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        assertEquals(2, grid(gallery).getAdapter().getCount());
        grid(gallery).performItemClick(null, 0, 0);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.getPath(), edit.getStringExtra("editimagepath"));
    }

    @Test
    public void theSettingsFlipAndKeepTheMagnifiersAndTheLineColour() throws Exception {
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        // The stored states are read first so that the test works whatever an earlier run left
        // behind; each click then flips one setting.
        boolean cutMagnify = SettingPrefs.isCutMagnify(settings), editMagnify = SettingPrefs.isAdvancedEdit(settings);
        settings.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        settings.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        ImageView swatch = settings.findViewById(R.id.imageview_current_color);
        swatch.performClick();
        // The colour is taken from the dialog by tag and confirmed with the positive button, after
        // which the swatch shows blue.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.getWindow().getDecorView().findViewWithTag(Color.BLUE).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.settle(0);
        assertEquals(Color.BLUE, ((ColorDrawable) swatch.getBackground()).getColor());
        Screens.shot(settings, "cutpaste-settings");

        // A fresh screen reads everything back from SettingPrefs. Both magnifiers are flipped, the
        // cut checkbox shows btn_on if it was off before, and the colour is blue.
        SettingScreen again = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertEquals(!cutMagnify, SettingPrefs.isCutMagnify(again));
        assertEquals(!editMagnify, SettingPrefs.isAdvancedEdit(again));
        assertEquals(cutMagnify ? R.drawable.btn_off : R.drawable.btn_on,
                shadowOf(((ImageView) again.findViewById(R.id.imageview_checkbox_mgnify_cut)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.BLUE, SettingPrefs.getColor(again));
        assertEquals(Color.BLUE, ((ColorDrawable) ((ImageView) again.findViewById(R.id.imageview_current_color)).getBackground()).getColor());
    }
}
