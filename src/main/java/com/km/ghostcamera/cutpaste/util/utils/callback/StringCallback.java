/*
 * Declares a callback that receives a single string result.
 */
package com.km.ghostcamera.cutpaste.util.utils.callback;

public interface StringCallback {
    void onResult(String value);
}
