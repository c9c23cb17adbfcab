package com.km.ghostcamera;

import android.app.Application;

import com.google.android.gms.analytics.i;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader once for every screen and holds the analytics tracker.
 */
public class ApplicationController extends Application {
    private i tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized i getTracker() {
        if (tracker == null) {
            tracker = new i();
        }
        return tracker;
    }
}
