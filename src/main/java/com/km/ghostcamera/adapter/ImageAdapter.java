/*
 * Fills a grid cell from the given layout. The text view gets the item's date, and the image
 * loader loads the item's local file into the image view.
 */
package com.km.ghostcamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.ghostcamera.R;
import com.km.ghostcamera.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of the creations: the picture's thumbnail and its date.
 */
public class ImageAdapter extends ArrayAdapter<ImageItem> {
    /**
     * Kept so that getView can inflate the same layout the adapter was built with.
     */
    private final int layout;

    public ImageAdapter(Context context, int layout, ArrayList<ImageItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : ((Activity) getContext()).getLayoutInflater().inflate(layout, parent, false);
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getDate());
        // The image loader works with URIs, so a local path needs the file scheme in front.
        ImageLoader.getInstance().displayImage("file://" + item.getPath(), (ImageView) row.findViewById(R.id.image));
        return row;
    }
}
