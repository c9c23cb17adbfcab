package com.km.ghostcamera;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader once for every screen and holds the analytics tracker.
 */
public class ApplicationController extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be initialised before any displayImage call, so it is done here, before
        // any screen's adapters run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Synchronized so that concurrent first calls still create only one tracker; every later call
     * returns that same one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
