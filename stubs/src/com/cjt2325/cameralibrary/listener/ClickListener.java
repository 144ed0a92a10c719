/* Stand-in for CameraLibrary (com.cjt2325.cameralibrary, not served): button click callback. */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
