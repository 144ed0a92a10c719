/* Stand-in for CameraLibrary (com.cjt2325.cameralibrary, not served): no camera; a tap captures a solid grey picture. */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends View {
    private JCameraListener listener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(v -> {
            if (listener == null) return;
            Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
            listener.captureSuccess(picture);
        });
    }

    public void setJCameraLisenter(JCameraListener listener) { this.listener = listener; }
    /**
     * These do nothing here. CameraLibrary keeps these settings and callbacks, and starts or stops
     * the camera in onResume and onPause.
     */
    public void setSaveVideoPath(String path) {}
    public void setFeatures(int features) {}
    public void setMediaQuality(int quality) {}
    public void setErrorLisenter(ErrorListener listener) {}
    public void setLeftClickListener(ClickListener listener) {}
    public void onResume() {}
    public void onPause() {}
}
