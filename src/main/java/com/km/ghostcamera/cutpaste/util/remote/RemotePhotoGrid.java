/*
 * Runs two background steps. A category's index is read off the main thread and parsed into pairs
 * of photo address and licence, then onPostExecute swaps in a new grid adapter. A tap starts a
 * second task that copies the photo into the app cache and hands its path and licence to the
 * listener. A failure in either step shows the network toast. The grid has three columns and fills
 * the given layout.
 */
package com.km.ghostcamera.cutpaste.util.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.km.ghostcamera.R;
import com.km.ghostcamera.cutpaste.util.tabswipenew.PathResultListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds tab's photos: a category's index is fetched from the backgrounds host (a line
 * per photo: its file name, a "|", its licence text), its photos are shown as thumbnails, and a
 * tapped photo is downloaded to a local file whose path and licence go to the listener.
 */
public class RemotePhotoGrid {
    /**
     * download cuts this prefix off each photo address to name its file, so every address must
     * start with it, as the ones built in loadCategory do.
     */
    private static final String HOST = "http://backgrounds.example/ghost/";

    private final Context context;
    private final PathResultListener listener;
    private final GridView grid;

    public RemotePhotoGrid(Context context, RelativeLayout layout, PathResultListener listener) {
        this.context = context;
        this.listener = listener;
        grid = new GridView(context);
        grid.setNumColumns(3);
        layout.addView(grid, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads are never cancelled, so with two loads in flight, the one that finishes last sets the
     * grid.
     */
    public void loadCategory(final String category) {
        new AsyncTask<Void, Void, List<String[]>>() {
            @Override
            protected List<String[]> doInBackground(Void... params) {
                // try-with-resources closes the stream; any exception, including a bad status or a
                // timeout, returns null, which marks failure.
                try (InputStream in = open(HOST + category + ".txt")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    List<String[]> photos = new ArrayList<String[]>();
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Lines without a bar, such as blank ones, are skipped.
                        if (line.contains("|")) {
                            // The limit of 2 keeps later bars in the licence. For example, "a.jpg
                            // | CC | x" gives "a.jpg" and "CC | x" after trimming, and the address
                            // becomes HOST plus the category, "/" and "a.jpg".
                            String[] parts = line.split("\\|", 2);
                            photos.add(new String[]{HOST + category + "/" + parts[0].trim(), parts[1].trim()});
                        }
                    }
                    return photos;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<String[]> photos) {
                // On failure, an empty grid replaces the previous category and the toast is shown.
                // An index with no valid lines shows an empty grid without a toast.
                show(photos == null ? new ArrayList<String[]>() : photos);
                if (photos == null) {
                    networkMessage();
                }
            }
        }.execute();
    }

    private void show(final List<String[]> photos) {
        // 96 dp in pixels; at density 3 that is 288 px.
        final int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        grid.setAdapter(new ArrayAdapter<String[]>(context, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(context);
                thumb.setLayoutParams(new GridView.LayoutParams(size, size));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(photos.get(position)[0], thumb);
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap downloads again, even for a photo fetched before.
                download(photos.get(position));
            }
        });
    }

    private void download(final String[] photo) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The part after HOST, with slashes turned to underscores, names the file:
                // "city/a.jpg" becomes "backgrounds/city_a.jpg" in the cache dir, so the same
                // photo overwrites the same file.
                File file = new File(context.getCacheDir(), "backgrounds/" + photo[0].substring(HOST.length()).replace('/', '_'));
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // output stream throws, and the task returns null.
                file.getParentFile().mkdirs();
                try (InputStream in = open(photo[0]); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // copies up to 8192 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return file.getPath();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                // A null path means the download or write failed.
                if (path != null) {
                    listener.onPathResult(path, photo[1]);
                } else {
                    networkMessage();
                }
            }
        }.execute();
    }

    /**
     * Both connecting and reading give up after 10 seconds; an HTTP error status makes
     * getInputStream throw, which the callers turn into null.
     */
    private static InputStream open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    private void networkMessage() {
        Toast.makeText(context, R.string.check_ntwrk, Toast.LENGTH_SHORT).show();
    }
}
