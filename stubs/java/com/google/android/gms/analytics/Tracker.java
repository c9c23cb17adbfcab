/* Stand-in for the analytics library (com.google.android.gms.analytics), which cannot be had here: called members only; hits are kept in memory and sent nowhere. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The tracker. */
public class Tracker {
    public final List<Object> sent = new ArrayList<Object>();
    private String screenName;

    /** Sets the screen name. */
    public void setScreenName(String screenName) { this.screenName = screenName; }

    /** Sends a hit. */
    public void send(Map<String, String> hit) { sent.add(screenName + " " + hit); }
}
