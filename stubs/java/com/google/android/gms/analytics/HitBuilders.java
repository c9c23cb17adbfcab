/* Stand-in for the analytics library (com.google.android.gms.analytics), which cannot be had here: called members only; hits are kept in memory and sent nowhere. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** The hit builders. */
public class HitBuilders {
    /** The screen-view hit builder. */
    public static class ScreenViewBuilder {
        /** Builds the hit. */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
