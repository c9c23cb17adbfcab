/*
 * Callback delivering a picked image path and optional licence text.
 */
package com.km.ghostcamera.cutpaste.util.tabswipenew;

public interface PathResultListener {
	void onPathResult(String path, String licence);
}
