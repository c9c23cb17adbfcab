/*
 * Fills the frame chooser's grid cells. Each cell is a square ImageView about 110 dp wide, loaded
 * by the shared image loader from a server address built from the template's frameId, with memory
 * and disk caching on.
 */
package com.km.ghostcamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.km.ghostcamera.frames.Template;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The frame chooser's cells: each template's thumbnail from the server, kept in the disk cache so
 * that a frame seen once can be opened offline.
 */
public class FrameAdapter extends ArrayAdapter<Template> {
    /**
     * A single options object serves all cells; the disk cache is what keeps a seen thumbnail
     * available offline.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public FrameAdapter(Context context, ArrayList<Template> frames) {
        super(context, 0, frames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to ImageView, because this adapter only ever creates
        // ImageViews.
        ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getContext());
        // Converts 110 dp to pixels; at density 2 that gives 220 px.
        int size = (int) (110 * getContext().getResources().getDisplayMetrics().density);
        thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage("http://backgrounds.snapmedia.example/ghost/"
                + getItem(position).frameId + ".jpg", thumb, options);
        return thumb;
    }
}
