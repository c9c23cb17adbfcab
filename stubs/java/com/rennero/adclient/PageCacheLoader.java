/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.content.Context;

public class PageCacheLoader {
    public PageCacheLoader(Context context) { }

    public void cachePage(String url, String fileName, String mimeType, String encoding, long maxAge) { }
}
