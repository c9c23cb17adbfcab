/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

import android.app.Activity;
import android.os.Bundle;

public class EndWall extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
