/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class CrossPromotion {
    public static void load(Application app, LinearLayout layout, int count, String[] names,
                            String[] titles, String[] packages, Integer[] images) { }
}
