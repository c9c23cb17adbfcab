/*
 * Shows an ad page at the end of a session in a full-window WebView, or passes control to the
 * EndWall activity. When the static showEndWall flag is set and the API level is above 10,
 * onCreate clears the flag, asks PageCacheLoader to cache the page under endWallPage, and loads
 * the endpoint that buildAdUrl builds from device and AppInfo values. Otherwise it starts EndWall
 * only when a network is connected, then closes itself. Both paths record a screen view.
 */
package com.rennero.adclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.ghostcamera.ApplicationController;
import com.km.ghostcamera.R;

import java.net.URLEncoder;
import java.util.Random;

public class EndWall2 extends Activity {
    static boolean adShown = false;
    public static String endWallUrl = "http://apps.adserver.example/adserver/api/1/pages/end";
    public static String endWallPage = "EndWall.html";
    public static boolean showEndWall = false;
    PageCacheLoader pageCache = null;

    public static String buildAdUrl() {
        // The random parameter is 0 to 9999. Model, product and manufacturer are URL-encoded,
        // while the AppInfo fields are appended as they are.
        return endWallUrl + "?random=" + new Random().nextInt(10000) + "&country=" + AppInfo.country + "&package=" + AppInfo.packageName + "&devid=" + AppInfo.devId + "&model=" + URLEncoder.encode(Build.MODEL) + "&product=" + URLEncoder.encode(Build.PRODUCT) + "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER) + "&appversion=" + AppInfo.appVersion + "&osversion=" + Build.VERSION.SDK_INT;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onClose(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (showEndWall && Build.VERSION.SDK_INT > 10) {
            // The flag is cleared before loading, so a later launch goes to the else branch unless
            // something sets the flag again.
            showEndWall = false;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.endwall);
            WebView webView = (WebView) findViewById(R.id.adWebView);
            this.pageCache = new PageCacheLoader(this);
            this.pageCache.cachePage(buildAdUrl(), endWallPage, "text/html", "UTF-8", 1800000L);
            webView.setWebViewClient(new EndWallWebClient(this));
            String buildAdUrl = buildAdUrl();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setInitialScale(1);
            webView.loadUrl(buildAdUrl);
        } else {
            if (isNetworkAvailable(this)) {
                Intent intent = new Intent(this, EndWall.class);
                startActivity(intent);
            }
            // The activity finishes whether or not EndWall was started.
            finish();
        }
        // This still runs after finish(), so screen views are also counted for the hand-off path.
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("EndWall2");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
