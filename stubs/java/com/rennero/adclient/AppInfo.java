/* Stand-in for the ad client library (com.rennero.adclient), which cannot be had here: called members only; no ad is ever ready and nothing is shown. */
package com.rennero.adclient;

public class AppInfo {
    public static String country = "";
    public static String packageName = "";
    public static String devId = "";
    public static String appVersion = "";
}
