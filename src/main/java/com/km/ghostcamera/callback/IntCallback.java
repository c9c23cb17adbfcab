/*
 * Declares a callback that receives a single selected integer value.
 */
package com.km.ghostcamera.callback;

public interface IntCallback {
    void onSelected(int value);
}
