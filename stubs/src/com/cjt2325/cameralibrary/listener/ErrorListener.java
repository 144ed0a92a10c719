/* Stand-in for CameraLibrary (com.cjt2325.cameralibrary, not served): camera error callback. */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();
    void AudioPermissionError();
}
