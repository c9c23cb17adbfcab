/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Activity;
import android.app.Application;

public class InterstitialAds {
    public static void init(Application app) { }
    public static boolean isLoaded(Application app) { return false; }
    public static boolean hasExitAd(Application app) { return false; }
    public static void show() { }
    public static void showExitAd(Activity activity) { }
}
