/*
 * Editing screen where a photo, decoded from a file path passed in the intent, is decorated on a
 * StickerView with image stickers, text overlays and freehand drawing, then rendered to a bitmap
 * and saved. onCreate wires the panels, the text-style rows and the sticker strip. Sticker picks
 * come back through onSelected, and taps on placed items come back through onTap, which opens a
 * delete dialog for text or an alpha dialog for image stickers. The isTextColor flag is set by
 * whichever button opened the color picker. It decides whether the chosen color is stored under
 * color_2 and applied to the last text overlay, or stored under color_1 and used as the draw
 * color.
 */
package com.km.ghostcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennero.adclient.AdManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.ghostcamera.callback.IntCallback;
import com.km.ghostcamera.data.StickerInfo;
import com.km.ghostcamera.pinchtozoom.StickerItem;
import com.km.ghostcamera.pinchtozoom.StickerView;
import com.km.ghostcamera.pinchtozoom.TextOverlay;
import com.km.ghostcamera.pinchtozoom.MultiTouchController;
import com.km.ghostcamera.util.JsonParser;
import com.km.ghostcamera.util.SaveImageTask;
import com.km.ghostcamera.util.StickerLoader;
import com.km.ghostcamera.util.TypefaceCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements IntCallback so StickerLoader can report sticker picks to onSelected, and TapListener
 * so photoView can report taps to onTap.
 */
public class StickerActivity extends Activity implements  IntCallback,StickerView.TapListener
{
    /**
     * Rebuilt on every showColorPicker call; the OK handler reads the picked color back from this
     * field.
     */
    ColorPickerDialog colorPickerDialog;
    /**
     * Set from the isGallery extra; a photo is decoded from the imguri path only when it is true.
     */
    private boolean isFromGallery = false;
	/**
	 * Pixels per dp, used to size new text at 40 dp.
	 */
	private float densityOfScreen;
	private int ghostId;
	/**
	 * Decoded photo handed to photoView; this activity recycles it in onDestroy.
	 */
	private Bitmap psBitmap;
	private String mImgUri;
 	private StickerView photoView;
	
	/**
	 * Display size in pixels, used to place new text overlays at random.
	 */
	private Point sizeOfScreen;
	
	
    /**
     * Image sticker last tapped. The transparency dialog reads and changes it, so it must be set
     * before that dialog opens.
     */
    private StickerItem currentStickerItem;
    
  
     
    /**
     * Created once in onCreate, shown when offline, cancelled in onDestroy.
     */
    private Toast nwConnectivityToast;
         
    
     /**
      * Chooses the target of the color picker: true for text (color_2), false for the draw color
      * (color_1). Callers set it just before showColorPicker.
      */
     private boolean isTextColor=false;
     
     /**
      * Labels for the text-style rows. Its length sets the row count, and each row's index also
      * indexes fontStyle, so fontStyle needs at least as many entries.
      */
     private String[] textStyleDesc={"Abc","Abc","Abc","Abc","Abc"};
     /**
      * Alpha chosen in the transparency dialog, 0 to 255, where 0xFF is fully opaque.
      */
     private int brushAlpha=0xFF;
     
     private boolean isClosing=false;
     
     boolean isBackAvailable=false;
     
    /**
     * Asset font paths, one per text-style row, in the same order as textStyleDesc.
     */
    private String[] fontStyle =  {
			"fonts/AlexBrush-Regular.ttf",
			"fonts/Chunkfive.otf",
			"fonts/KaushanScript-Regular.otf",
			"fonts/Nobile-Regular.ttf",
			"fonts/Quicksand-Regular.otf"};
    
    //Text tool
     
     private LinearLayout mTextStyleContainer;
     private View mTextStyleOption;
     
     private LinearLayout mLayoutTextTool; 
     private EditText editText;
     /**
      * Font paths from the font_path resource; onClickDialogDone uses only the first.
      */
     private String[] fontPathArray;
     
     private RelativeLayout mLayoutBottomExpanded;
     
     //Stickers
     
     private LinearLayout mBottomPSLayout;
     
     /**
      * Stickers parsed from stickers.txt; this list is what StickerLoader draws in the sticker
      * strip.
      */
     private ArrayList<StickerInfo> mStickerInfoList;
	 /**
	  * Copy of the parsed stickers that onSelected indexes by the position StickerLoader reports.
	  */
	 private ArrayList<StickerInfo> mAllStickers=new ArrayList<StickerInfo>();
     
	 
	//Free hand
	 private View mLayoutFreeHandTools;
     
     /**
      * Decodes the photo at path, scaled down by a power of two, then turns it upright according
      * to its EXIF orientation. The file is opened twice because the bounds-only decode uses up
      * the first stream. Throws IOException if the file cannot be opened, while EXIF read failures
      * just leave the angle at 0.
      */
     private Bitmap loadBitmap(String path) throws IOException {
    	 
    	 final Display display  = getWindowManager().getDefaultDisplay();
         final int width = display.getWidth();
         final int height = display.getHeight();
     
      	 File file=new File(path);
      	
   	     FileInputStream fis = new FileInputStream(file);
   	     
    	 BitmapFactory.Options options = new BitmapFactory.Options();
    	 
    	 // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
    	 options.inJustDecodeBounds = true;
    	 
    	 BitmapFactory.decodeStream(fis, null, options);
    	 fis.close();
    	 
    	 //Read the rotation from the EXIF header
    	 int rotationAngle = 0;	 
	        try {
	            ExifInterface ei = new ExifInterface(path);
	            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
	            	rotationAngle = 90;
	            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
	            	rotationAngle = 180;
	            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
	            	rotationAngle = 270;
	            }
	        } catch (IOException e) {
	        	//Do nothing
	        }
    	 
    	 //Halve the sample size until the image fits the smaller screen side
    	 int w=(width < height)?width:height;
    	 // Example: a 1080x1920 screen gives w = 1080. A 4000x3000 photo halves once to 2000x1500
    	 // (scale 2) and stops, since 1000 < 1080, so both sides stay at least w. A photo already
    	 // smaller than w keeps scale 1.
    	 int originalWidth = options.outWidth;
    	 int originalHeight = options.outHeight;
    	 int resizeScale = 1;

    	 while ((originalWidth / 2) >= w && (originalHeight / 2) >= w){    
    		 originalWidth /= 2;
    	     originalHeight /= 2;
    	     resizeScale *= 2;
    	 }
     

    	 BitmapFactory.Options options2 = new BitmapFactory.Options();
    	 // BitmapFactory treats inSampleSize as a divisor, so 2 halves both width and height.
    	 options2.inSampleSize = resizeScale;
    	 fis = new FileInputStream(file);
    	 Bitmap bitmap2 = BitmapFactory.decodeStream(fis, null, options2);
    	 fis.close();
    	 
    	 if(rotationAngle!=0)
    	 {
		     Matrix matrix = new Matrix();
		     matrix.postRotate(rotationAngle);
		     // Creates a rotated copy, where 90 or 270 swaps width and height. The unrotated
		     // bitmap is recycled to free its memory.
		     Bitmap temp=Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
		     
		     bitmap2.recycle();
		     bitmap2=temp;
    	 }
    	 return bitmap2;
    	 } 
     
     
     /**
      * Returns the display size in pixels. Display.getSize is missing below API level 13, where
      * calling it throws NoSuchMethodError, so the older getWidth and getHeight are used instead.
      */
     @SuppressLint("NewApi") @Deprecated
     private static Point getDisplaySize(Display display)
	{
	    Point point = new Point();
	    try
	    {
	        display.getSize(point);
	    }
	    catch (NoSuchMethodError ignore)
	    {
	       point.x = display.getWidth();
	       point.y = display.getHeight();
	    }      
	    return point;
	}
     
     //text tool code
     
     private void addTextSticker(String fontPath,int color)
     {
    	 // Restyles the newest text overlay. If the last item in photoView is a TextOverlay, it is
    	 // removed and re-added with the new font and color, keeping its text, size and position
    	 // source; otherwise nothing happens. A null fontPath or a color of 0 keeps the overlay's
    	 // current value, so a color pick passes null and a font pick passes 0. A picked color of
    	 // exactly 0 (transparent black) therefore cannot be set here.
    	 Random random=new Random();
    	 int x =(int) (sizeOfScreen.x * 0.25);
    	 int y = (int) (sizeOfScreen.y * 0.25);
    	 int wid = sizeOfScreen.x;
    	 int ht = sizeOfScreen.y;
    	 // Random placement needs 0.75 × screen width and 0.75 × screen height to exceed 100 px,
    	 // since nextInt throws on a bound of 0 or less. Example at 1080x1920: x = 270 and wid =
    	 // 270 + nextInt(710), giving 270 to 979; y = 480 + nextInt(1340), giving 480 to 1819.
    	 wid = x+ random.nextInt(wid - x - 100);
    	 y = y + random.nextInt(ht - y - 100);
    	 Resources res = getResources();
    	 
    	 if(photoView.getImages().size()>0)
		 {
    		if( photoView.getImages().get(photoView.getImages().size() - 1) instanceof TextOverlay)
    		{   
	    		 
	    		 TextOverlay overlay = (TextOverlay) photoView.getImages().get(photoView.getImages().size() - 1) ;
	    		
	    		 if(color== 0)
	    		{
	    			color = overlay.getColor() ;
		    	 }
	    		 if(fontPath == null)
		    	 {
		    		 fontPath = overlay.getFontPath() ;
		    	 }
	    		 
	    		 String text = overlay.getText();
	    		 
	    		 String  col = toHexColor(color);
	    		 int size = (int) overlay.getTextSize();
	    		 MultiTouchController.PositionAndScale source = overlay.getSource() ;
	    		 // The old overlay is removed before its replacement is added, so only one overlay
	    		 // for this text remains.
	    		 photoView.getImages().remove(overlay);
	    		 
	    		 overlay = new TextOverlay(text, fontPath, size,color , col, res, getBaseContext())  ;
	    		 overlay.setSelected(true) ;
	    		 overlay.setEditable(true) ;
	    		 photoView.addSticker(overlay);
	    		 
	  			
	  			// A 100 x 50 box ending at the random point. Afterwards the old overlay's source
	  			// is bound to the new one when it had one.
	  			RectF currentRect = new RectF(wid, y - 50, wid + 100, y);
	  			photoView.applyToSticker(this,
	  					currentRect);
	  			
	  			 if(source != null)
	              {
	            	 overlay.bindSource(source);
	              }
	         
	  			photoView.invalidate();
    		}
		}
     }
     
     /**
      * Centered, long-duration toast with the connectivity message; it is built here but not
      * shown.
      */
     @SuppressLint("ShowToast")
	private Toast createNetworkToast()
     {
  	   Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
         toast.setGravity(Gravity.CENTER, 0, 0);
         return toast;
     }
     
     
     /**
      * Formats an ARGB int as hex with at least six digits. Opaque white 0xFFFFFFFF gives
      * #FFFFFFFF, because %X prints a negative int in its 8-digit unsigned form, while 0x00FF00
      * gives #00FF00.
      */
     private String toHexColor(int color) {
		    return String.format("#%06X", 0xFFFFFFFF & color);
		}
     
     
 	
 	
	/**
	 * True only when there is an active network that reports connected; no active network gives
	 * false.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	 /**
	  * Renders whatever photoView draws into a new ARGB_8888 bitmap of the view's size and passes
	  * it to SaveImageTask, started with execute(). The view must be laid out, because a width or
	  * height of 0 makes createBitmap throw.
	  */
	 private void saveImage() {
		 	
		 	
		 	photoView.invalidate();
		 	Bitmap b = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(),Bitmap.Config.ARGB_8888);
		 	Canvas canvas = new Canvas(b);
    	    photoView.draw(canvas);
    	    SaveImageTask task=new SaveImageTask(this, b);
    	    task.execute();
    	   
      }

	
    
	
	/**
	 * Back closes at most one panel per press, checked in this order: text style options, text
	 * tool, expanded bottom bar, freehand toolbar (which also leaves freehand drawing mode),
	 * sticker menu. Closing the text tool, the bottom bar or the freehand toolbar brings the main
	 * button bar back.
	 */
	@Override
	public void onBackPressed() {
		if(AdManager.isAdAvailable(getApplication()))
		{
			AdManager.showAd();
		}
		isBackAvailable=false;
		if(mTextStyleOption.isShown())
		{
			if(isBackAvailable)
			{
				isClosing=true;
				mTextStyleOption.setVisibility(View.GONE);
			}
			else
			{
				mTextStyleOption.setVisibility(View.GONE);
				mTextStyleOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));

			}
		}
		else if(mLayoutTextTool.isShown())
		{
			if(isBackAvailable)
			{
				isClosing=true;
				mLayoutTextTool.setVisibility(View.GONE);
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mLayoutTextTool.setVisibility(View.GONE);
				mLayoutTextTool.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}	
		}
		else if(mLayoutBottomExpanded.isShown())
		{
			if(isBackAvailable)
			{
				isClosing=true;
				mLayoutBottomExpanded.setVisibility(View.GONE);
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}
			else 
			{
				mLayoutBottomExpanded.setVisibility(View.GONE);
				mLayoutBottomExpanded.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(mLayoutFreeHandTools.isShown())
		
		{
			if(isBackAvailable)
			{
				isClosing=true;
				mLayoutFreeHandTools.setVisibility(View.GONE);
				photoView.setFreHandDrawMode(false);
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mLayoutFreeHandTools.setVisibility(View.GONE);
				mLayoutFreeHandTools.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
				photoView.setFreHandDrawMode(false);
				mBottomPSLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(findViewById(R.id.stickerMenuLayout).isShown())
		{
			findViewById(R.id.stickerMenuLayout).setVisibility(View.GONE);
		}
		else 
		{
			if(isBackAvailable)
			{
				isClosing=true;
			}
			else
			{
				if(AdManager.isAdAvailable(getApplication()))
				{
					AdManager.showAd();
				}
				// Only with no panel open does back leave the screen.
				finish();
			}
		}
		
		
	}
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        
        // Being offline is only reported and does not block editing; the toast is kept so
        // onDestroy can cancel it.
        nwConnectivityToast=createNetworkToast();
        if(!isNetworkAvailable())
        {
        	nwConnectivityToast.show();
        }
        
      //top view
        mLayoutFreeHandTools=findViewById(R.id.layouttopBarFreeHand);
        
        Intent i = getIntent();
        isFromGallery  = i.getBooleanExtra("isGallery", false);
        
        mBottomPSLayout=(LinearLayout)findViewById(R.id.linearLayout_btn_ps);
        
        WindowManager mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
        Display mDisplay = mWindowManager.getDefaultDisplay();

         sizeOfScreen= getDisplaySize(mDisplay);
        
        //text style tool
        mTextStyleOption=findViewById(R.id.textStyle_option);
    	 mTextStyleContainer=(LinearLayout)findViewById(R.id.containerText_style);
    	 LayoutInflater inflater = (LayoutInflater) getSystemService (LAYOUT_INFLATER_SERVICE);
    	 for(int i1=0;i1<textStyleDesc.length;i1++)
    	 {
    		 RelativeLayout categoryrLayout = (RelativeLayout) inflater.inflate(R.layout.text_style_layout_item,null);
    		 // The row's view id is set to its index so the shared click handler can look up
    		 // fontStyle[v.getId()]. It then restyles the newest text overlay with that font,
    		 // passing color 0 to keep its color.
    		 categoryrLayout.setId(i1);
    		 categoryrLayout.setOnClickListener(new View.OnClickListener() {

 				@Override
 				public void onClick(View v) {
 					 String fontPath = fontStyle[v.getId()];
 					 addTextSticker(fontPath,0);
 					
 				}
 			});
    		 TextView categoryTextView=(TextView)categoryrLayout.findViewById(R.id.textViewCategoryIcon);
    		categoryTextView.setText(textStyleDesc[i1]);
    		String fontPath = fontStyle[i1];
    		// Each label is drawn in its own font as a preview.
    		TypefaceCache.applyTypeface(getBaseContext(), categoryTextView, fontPath);
    		mTextStyleContainer.addView(categoryrLayout);
    	 }
    	 
    //Text layout
    		 
       mLayoutTextTool=(LinearLayout)findViewById(R.id.layoutTextTool);
       mLayoutTextTool.setVisibility(View.GONE);
   	   editText=(EditText)findViewById(R.id.editText);
   	   
       editText.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
         
	   fontPathArray = getResources().getStringArray(
					R.array.font_path);
		
	   mLayoutBottomExpanded=(RelativeLayout)findViewById(R.id.layoutBottomExpanded);
	   // INVISIBLE rather than GONE: the bar is hidden but still takes layout space.
	   mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
	   
	   // i comes from getIntent above, and the photo path is decoded only for gallery launches. On
	   // any load failure a message is shown, MainActivity is started and this activity is
	   // finished.
	   if(isFromGallery&&i!=null)
       {
        	mImgUri=i.getStringExtra("imguri");
        	try
        	{
        		psBitmap=loadBitmap(mImgUri);
        	}
        	catch (OutOfMemoryError e)
     		{
     			
     			if(psBitmap!=null)
    	 		{	
     				psBitmap.recycle();
     				psBitmap=null;
     				System.gc();
    	 		}
     			Toast.makeText(this, getString(R.string.loading_fail_message),Toast.LENGTH_SHORT).show();
     			startActivity(new Intent(getApplicationContext(),MainActivity.class));
     			finish();
     		}
     		catch (Exception e) {
     			Toast.makeText(this, getString(R.string.loading_fail_message),Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				finish();
     		}        

       }
        
       photoView = (StickerView) findViewById(R.id.photoView);
       photoView.setOnTapListener(this);
       photoView.setVisibility(View.VISIBLE);
       
       SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
       
       int color=0;
       
       // isTextColor is still false at this point, so creation takes the else branch and sets the
       // freehand draw color from color_1, default white.
       if(isTextColor)
       {
    	   color=pref.getInt(
   					"color_2", Color.WHITE);
    	   addTextSticker(null,color);
       }else {
    	   color=pref.getInt(
      					"color_1", Color.WHITE);
    	   photoView.setDrawColor(color);
       }	

       
       // The picker starts at that color; showColorPicker later replaces this dialog with a new
       // one.
       colorPickerDialog = new ColorPickerDialog(this,color);
         
       ghostId=i.getIntExtra("ghost_id", 0);
       // psBitmap is null when the screen was not launched from the gallery or when loading
       // failed.
       photoView.setBitmap(psBitmap);  
   
       DisplayMetrics metrics = getResources().getDisplayMetrics();
       // Density is pixels per dp; for example, 2.0 makes the 40 dp text size 80 px.
       densityOfScreen=metrics.density;
       mBottomPSLayout.setVisibility(View.VISIBLE);
       //Stickers
       mStickerInfoList=JsonParser.parseStickers(this, "stickers.txt");
      
       // mAllStickers gets the same entries in the same order, so an index from StickerLoader maps
       // to the same sticker in both lists.
       for(int indx=0;indx<mStickerInfoList.size();indx++)
       {
    	   mAllStickers.add(mStickerInfoList.get(indx));
       }
  
       // Fills the sticker strip; this activity is passed as the IntCallback that receives picks
       // in onSelected.
       StickerLoader.populateStickers(this, (LinearLayout) findViewById(R.id.sticker_container), this,mStickerInfoList);
       if(AdManager.isAdAvailable(getApplication()))
		{
			AdManager.showAd();
		}
    }

    @Override
    public void onSelected(int index) {
    	// Adds the sticker at index as a new StickerItem and applies it around the view centre (a
    	// 720x1280 view gives point 360,640). It then redraws and rebuilds the strip. index must
    	// lie within mAllStickers, or get throws.
    	StickerItem item=new StickerItem(mAllStickers.get(index).bitmap,getResources());
    	photoView.addSticker(item);
    	int point[] =  {photoView.getWidth()/2,photoView.getHeight()/2};
    	photoView.applyToStickers(this,true ,point);
    	photoView.invalidate();
    	StickerLoader.populateStickers(this, (LinearLayout) findViewById(R.id.sticker_container), StickerActivity.this, mStickerInfoList);
    	
    }
    
    private void showTransparencyDialog() {
        
        // Dialog to change or delete currentStickerItem, which must be non-null before the call
        // because its alpha is read at once. The seek bar's 0 to 255 range matches alpha and
        // starts from the sticker's own value.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own views show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_transparancy);
        
        ImageView deleteImageView=(ImageView)dialog.findViewById(R.id.imageView_delete);
        ImageView doneView=(ImageView)dialog.findViewById(R.id.imageView_done);
        SeekBar brushSize =(SeekBar)dialog.findViewById(R.id.seekbar_brushsize);
        brushSize.setMax(255);
        brushSize.setProgress(currentStickerItem.getAlpha());
        brushAlpha=currentStickerItem.getAlpha();
        brushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// brushAlpha starts at this sticker's alpha, so tapping the bar without dragging keeps
				// it.
				currentStickerItem.setAlpha(brushAlpha);
				photoView.invalidate();
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Moving the bar only records the value; the sticker changes when the drag ends.
				brushAlpha=progress;
				
			}
		});
        
        
        doneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				
			}
		});

      deleteImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Delete removes the sticker and closes the dialog. Done only closes it, because
				// alpha is already applied when a drag ends.
				if(currentStickerItem!=null)
				{
					photoView.removeSticker(currentStickerItem);
					photoView.invalidate();
				}
				
				dialog.dismiss();
			}
		});
  
      dialog.show();
    }
    
    public void showColorPicker()
	{
    	 // Opens a new color dialog seeded from the preference that isTextColor selects, default
    	 // white. On OK the color is saved under that key with commit, which writes before
    	 // returning, and is then applied. For text it goes through addTextSticker, which restyles
    	 // only a text overlay that is the last placed item; otherwise it goes to photoView as the
    	 // draw color. Cancel changes nothing.
    	 final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
    	 int color;
    	
    	 if(isTextColor)
    	 {
    		 color=pref.getInt(
    					"color_2", Color.WHITE);
    	 }else 
    	 {
			color=pref.getInt(
					"color_1", Color.WHITE);
		}
    
    	 colorPickerDialog = new ColorPickerDialog(this, color);
   		 colorPickerDialog.setTitle("Pick a Color!");
   		 
			
   		colorPickerDialog.setButton(
				Dialog.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
						if (isTextColor) {
							SharedPreferences.Editor editor=pref.edit();
							editor.putInt("color_2",colorPickerDialog.getColor());
							editor.commit();
							addTextSticker(null, colorPickerDialog.getColor());
						}
						else 
						{
							SharedPreferences.Editor editor=pref.edit();
							editor.putInt("color_1",colorPickerDialog.getColor());
							editor.commit();
							photoView.setDrawColor(colorPickerDialog.getColor());
						}
					}
				});
		
		colorPickerDialog.setButton(Dialog.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				      new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) 
						{
							
						}
							
				});
			
		 colorPickerDialog.show();
	
	}

	@Override
	protected void onDestroy() {
		// Cancels the toast if it is still on screen and recycles the photo; psBitmap is nulled so
		// the recycled bitmap is not used again.
		nwConnectivityToast.cancel();
		if(psBitmap!=null)
		{
			psBitmap.recycle();
			psBitmap=null;
		}
		super.onDestroy();
	}

	@Override
	public void onTap(final Object sticker, MultiTouchController.PointInfo point) {
		
		// A null sticker means the tap hit no sticker and is ignored. Any non-text object is cast
		// to StickerItem.
		if(sticker!=null)
		{	
		   // Text overlays get an options list from Options1, where only the first entry (which ==
		   // 0) acts, deleting the tapped item.
		   if(sticker instanceof TextOverlay)
		   {
			   AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.msg_chooseoptions));

				dialog.setItems(R.array.Options1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									photoView.deleteSticker(sticker);
									photoView.invalidate();
								}

							}
						});

			    AlertDialog alert = dialog.create();
			    alert.show();
		   }
		   else
		   {
			// Assigned before showTransparencyDialog, which reads it at once.
			currentStickerItem = (StickerItem) sticker;
	            showTransparencyDialog();
		   }
		}
	}
	
	
	    /**
	     * Shared handler for the buttons below, told apart by view id; other ids do nothing.
	     * Brush, color, undo and redo all switch photoView into freehand mode first, while done
	     * leaves that mode and restores the main bar.
	     */
	    public void onClick(View view) {
	        switch (view.getId()) {
	            case R.id.btn_done:
	                findViewById(R.id.stickerMenuLayout).setVisibility(View.GONE);
	                break;
	            case R.id.imgViewSave:
	            	
	            	saveImage();
	            	break;
	            
	            case R.id.imageViewBrushSize:
	            	photoView.setFreHandDrawMode(true);
	            	break;
	            
	            case R.id.imageViewColorbtn:
	            	photoView.setFreHandDrawMode(true);
	            	// Set before showColorPicker so the pick goes to the draw color (color_1).
	            	isTextColor=false;
	            	showColorPicker();
	            	break;
	            	
	            case R.id.imageViewUndoClick:
	            	photoView.setFreHandDrawMode(true);
	            	photoView.undo();
	            	break;

	            case R.id.imageViewRedoClick:
	            	photoView.setFreHandDrawMode(true);
	            	photoView.redo();
	            	break;	
	            	
	            case R.id.imageViewDoneClick:
	            	photoView.setFreHandDrawMode(false);
	            	// The toolbar is animated out only when it is showing.
	            	if(mLayoutFreeHandTools.isShown())
	            	{
	            		mLayoutFreeHandTools.setVisibility(View.GONE);
	            		mLayoutFreeHandTools.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
	            	}
	            	mBottomPSLayout.setVisibility(View.VISIBLE);
	            	break;
	            	
	          
	        }
	    }
	 
	//Text tool on click 

	 public void onClickTextDone(View v)
	 {
		// Closes the text tool and its style options and brings back the main bar.
		mLayoutTextTool.setVisibility(View.GONE);
		mTextStyleOption.setVisibility(View.GONE);
		mTextStyleOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
		mBottomPSLayout.setVisibility(View.VISIBLE);
	 }

	 public void onClickTextStyle(View v)
	 {
		 // Toggles the style panel, sliding it down when it is shown and up when it is hidden.
		 if( mTextStyleOption.isShown())
		 {
			 mTextStyleOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
			 mTextStyleOption.setVisibility(View.GONE);
		 }
		 else 
		 {
			 mTextStyleOption.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_up_anim));
		 	 mTextStyleOption.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 public void onClickCancel(View v)
	 {
		// Closes the expanded bottom bar without adding text.
		mLayoutBottomExpanded.setVisibility(View.GONE);
		mLayoutBottomExpanded.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
		mBottomPSLayout.setVisibility(View.VISIBLE);
	 }
	 public void onClickDialogDone(View v)
	 {
		// Adds a new text overlay from editText, then opens the text tool and style options so its
		// font and color can be changed. Those later picks restyle this overlay while it is the
		// last item in photoView. Color comes from color_2 (default white), size is 40 dp (density
		// 1.5 gives 60 px), and the font is the first font_path entry, or an empty path when the
		// array is null.
		mTextStyleOption.setVisibility(View.VISIBLE);
		mLayoutBottomExpanded.setVisibility(View.GONE);
		mLayoutTextTool.setVisibility(View.VISIBLE);
		
		Random random=new Random();
   	 	int x =(int) (sizeOfScreen.x * 0.25);
   	 	int y = (int) (sizeOfScreen.y * 0.25);
   	 	int wid = sizeOfScreen.x;
   	 	int ht = sizeOfScreen.y;
   	 	// Same random placement as in addTextSticker, with the same need that three quarters of
   	 	// each screen side exceed 100 px.
   	 	wid = x+ random.nextInt(wid - x - 100);
   	 	y = y + random.nextInt(ht - y - 100);
   	 	String text=editText.getText().toString();
   	 	Resources res = getResources();
   	 	
   	 	SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
   		int color=pref.getInt(
  					"color_2", Color.WHITE);
   	 	
   	 	String  col = toHexColor(color);

   	 	int size = (int) (40 * densityOfScreen);
   	 	
   	 	String fontPath = fontPathArray!=null?fontPathArray[0]:"";   	 	
   	 	
   	 	TextOverlay overlay =new TextOverlay(text, fontPath, size,color , col, res, getBaseContext());
   	 	overlay.setSelected(true);
   	    overlay.setEditable(true);
   	 	photoView.addSticker(overlay);

  			
  			RectF currentRect = new RectF(wid, y - 50, wid + 100, y);
  			photoView.applyToSticker(this,
  					currentRect);
  		
	        photoView.invalidate();
	 }
	 
	 public void onClickTextColor(View v)
	 {
        // Set before showColorPicker so the pick goes to text (color_2).
        isTextColor=true;
        showColorPicker();
	 }
	 
	 public void onClickSticker(View v)
	 {
		 // Shows the sticker menu; back or btn_done hides it.
		 findViewById(R.id.stickerMenuLayout).setVisibility(View.VISIBLE);
	 }
    
}
