/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Application;

public class AdManager {
    public static boolean isAdReady(Application app) { return false; }
    public static boolean isAdAvailable(Application app) { return false; }
    public static boolean isLoaded(Application app) { return false; }
    public static void showAd() { }
    public static void show() { }
}
