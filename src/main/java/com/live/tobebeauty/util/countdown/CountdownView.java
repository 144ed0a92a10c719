/*
 * Wraps the library's end listener so that callers receive this subclass in onEnd rather than the
 * library type.
 */
package com.live.tobebeauty.util.countdown;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's countdown view, with an end listener that is handed this class.
 */
public class CountdownView extends cn.iwgang.countdownview.CountdownView {

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(final OnCountdownEndListener listener) {
        // Null clears the listener. Otherwise the wrapper ignores the library's cv argument and
        // passes this view instead.
        super.setOnCountdownEndListener(listener == null ? null : new cn.iwgang.countdownview.CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(cn.iwgang.countdownview.CountdownView cv) {
                listener.onEnd(CountdownView.this);
            }
        });
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
