/*
 * Builds a photo picker inside a given layout. It walks the given folders recursively for jpg,
 * jpeg and png files and sorts them by last-modified time, newest first. It then adds either a
 * text message, when nothing is found, or a grid of square thumbnails. One list of paths, built
 * once in the constructor, feeds both the adapter and the click listener, so a cell's position is
 * also the index of its path.
 */
package com.km.ghostcamera.cutpaste.util.utils.callback;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.ghostcamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's photos (jpg, jpeg and png files under the camera and pictures folders, or under
 * the folders given, newest first) as a grid of thumbnails in the given layout; a tapped photo's
 * path goes to the callback.
 */
public class GalleryGridLoader {

    /**
     * With no folders given, the photos are searched for under the public DCIM and Pictures
     * directories.
     */
    public GalleryGridLoader(Context context, LinearLayout layout, StringCallback callback) {
        this(context, layout, callback, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /** The grid of the image files under the given folders. */
    public GalleryGridLoader(final Context context, LinearLayout layout, final StringCallback callback, File... folders) {
        final List<String> photos = findPhotos(folders);
        // With no photos, only the message view is added to the layout, and no grid or listener is
        // created.
        if (photos.isEmpty()) {
            TextView message = new TextView(context);
            message.setText(R.string.msg_nophotos);
            layout.addView(message);
            return;
        }
        // 96 dp is converted to pixels; at density 2.0 this gives 192. The same size serves as the
        // column width and as each thumbnail's width and height, so cells are square.
        final int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setColumnWidth(size);
        // AUTO_FIT places as many columns of that width as the grid's width allows.
        grid.setNumColumns(GridView.AUTO_FIT);
        // The resource id is 0 because getView builds each cell itself and never inflates a
        // layout.
        grid.setAdapter(new ArrayAdapter<String>(context, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view can be cast safely, because this adapter only ever returns
                // ImageViews.
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(context);
                thumb.setLayoutParams(new GridView.LayoutParams(size, size));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage("file://" + photos.get(position), thumb);
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in the grid match indexes in photos, so the tapped cell's path is
                // passed on as it stands.
                callback.onResult(photos.get(position));
            }
        });
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * A file reached through two of the given folders is listed twice, because nothing removes
     * repeats.
     */
    private static List<String> findPhotos(File... folders) {
        List<File> files = new ArrayList<File>();
        for (File folder : folders) {
            collect(folder, files);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are compared in reverse order to sort newest first: times 200 and 100
                // put the 200 file first. Long.compare avoids casting a long difference to int.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    private static void collect(File folder, List<File> into) {
        // listFiles returns null for a missing, unreadable or non-directory path, and such a
        // folder just adds nothing.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Lowercasing the name lets extensions such as .JPG or .Png match too.
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                // Subfolders are searched at any depth, depth first.
                collect(child, into);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                into.add(child);
            }
        }
    }
}
