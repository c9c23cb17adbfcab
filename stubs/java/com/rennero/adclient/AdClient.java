/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Application;

public class AdClient {
    public static boolean isReady(Application app) { return false; }
    public static boolean isAdLoaded(Application app) { return false; }
    public static void show() { }
    public static void showAd() { }
}
