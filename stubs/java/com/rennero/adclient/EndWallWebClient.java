/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Activity;
import android.webkit.WebViewClient;

public class EndWallWebClient extends WebViewClient {
    public EndWallWebClient(Activity activity) { }
}
