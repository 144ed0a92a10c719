/* Stand-in for CountdownView (cn.iwgang.countdownview), not served: members this app calls. */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as HH:mm:ss (days are counted into the hours), ticking each second. The
 * timer stops while the view is detached and resumes toward the same end time when it returns.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private CountDownTimer timer;
    private OnCountdownEndListener listener;
    private long endTime = 0;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(0);
    }

    public void start(long millisecond) {
        endTime = SystemClock.elapsedRealtime() + millisecond;
        run();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    private void run() {
        if (timer != null) timer.cancel();
        long left = Math.max(0, endTime - SystemClock.elapsedRealtime());
        show(left);
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                endTime = 0;
                if (listener != null) listener.onEnd(CountdownView.this);
            }
        }.start();
    }

    private void show(long ms) {
        long s = (ms + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null && endTime > 0) run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();
        timer = null;
    }
}
