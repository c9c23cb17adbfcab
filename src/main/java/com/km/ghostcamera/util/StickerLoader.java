/*
 * Fills a horizontal strip with one thumbnail ImageView per sticker, loaded from a remote PNG
 * named by the sticker's id through the shared Universal Image Loader. Each view's id is set to
 * its index in the list. A click uses that id to fetch the full image at a 400x600 target size
 * while a modal progress dialog is shown. On success it stores the bitmap on the matching
 * StickerInfo and passes the index to the callback. On failure it dismisses the dialog and shows a
 * centred network-error toast.
 */
package com.km.ghostcamera.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.ghostcamera.R;
import com.km.ghostcamera.callback.IntCallback;
import com.km.ghostcamera.data.StickerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class StickerLoader {
    public static ArrayList<ImageView> loadedViews = new ArrayList<>();
    public static void populateStickers(final Context context, final LinearLayout head, final IntCallback callback, final ArrayList<StickerInfo> stickers){
        final int iconSize = (int) context.getResources().getDimension(R.dimen.texture_view_size);
        final ImageSize imageSize = new ImageSize(400,600);
        final ImageLoader imageLoader = ImageLoader.getInstance();
        LinearLayout.LayoutParams textureDimension;
        // Both thumbnails and full-size loads use these options. Memory and disk caching let a
        // clicked sticker reuse what was already fetched.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.btn_download_normal)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        if( head!= null)
            head.removeAllViewsInLayout();
        for (int i = 0; i < stickers.size(); i++) {

            textureDimension= new LinearLayout.LayoutParams(iconSize, iconSize);
            textureDimension.setMargins(5, 5, 5, 5);
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(textureDimension);
            // The index becomes the view id so the click handler can find its sticker. The
            // stickers list must keep the same order while the views exist.
            imageView.setId(i);
            imageLoader.displayImage("http://backgrounds.example/ghost/" + stickers.get(i).stickerId+ ".png", imageView, options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 400x600 ImageSize is a decoding target. The loader can decode the full
                    // image at about that size rather than the small icon size.
                    imageLoader.loadImage("http://backgrounds.example/ghost/" + stickers.get(imageView.getId()).stickerId+ ".png", imageSize, options, new ImageLoadingListener() {
                        ProgressDialog progressDialog;
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The dialog is created when loading starts and is dismissed in every
                            // finish path: complete, failed and cancelled.
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(context.getString(R.string.msg_downloadingstickers));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                            if(loadedImage!= null){
                                // The bitmap is stored on the shared StickerInfo before the callback,
                                // so the receiver can read it by index. A null image skips the
                                // callback silently and shows no error.
                                stickers.get(imageView.getId()).bitmap =  loadedImage;
                                callback.onSelected(imageView.getId());
                            }
                            if(progressDialog!= null)
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if(progressDialog!= null)
                                progressDialog.dismiss();
                            createNetworkErrorToast(context).show();
                        }


                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if(progressDialog!= null)
                                progressDialog.dismiss();
                        }
                    });
                }
            });
            head.addView(imageView);}

    }

    /**
     * The lint warning is suppressed because the toast is returned unshown. The caller calls show
     * on it.
     */
    @SuppressLint("ShowToast")
    private static Toast createNetworkErrorToast(Context context){
        Toast msg = Toast.makeText( context,context.getString(R.string.check_ntwrk),Toast.LENGTH_SHORT);
        // The toast is centred on screen rather than shown at the default bottom position.
        msg.setGravity(Gravity.CENTER, 0, 0);
        return msg;
    }
}
