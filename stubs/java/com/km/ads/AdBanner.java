/* Stand-in for the banner ad library (com.km.ads), which cannot be had here: called members only; no banner is ever shown. */
package com.km.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdBanner {
    public static void load(LinearLayout layout, Activity activity) { }
}
