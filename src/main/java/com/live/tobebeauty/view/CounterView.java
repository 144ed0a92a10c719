/*
 * Quantity stepper whose only state is the number shown in its text view. Each button parses that
 * text, steps it by one, tells the optional listener the new value and then writes it back. The
 * minus button does nothing when the text is exactly "1", and its icon swaps between two drawables
 * depending on whether another decrement is possible.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.tobebeauty.R;

public class CounterView extends FrameLayout {

    private ImageView minus;
    private ImageView add;
    private TextView countText;
    /**
     * Optional; both click handlers check it for null before notifying.
     */
    private OnCountChangeListener countChangeListener;

    public CounterView(@NonNull Context context) {
        this(context, null);
    }

    public CounterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCountChangeListener(OnCountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    /**
     * Text must be an integer string, because both buttons and getCount parse it. This does not
     * update the minus icon, so it can show the wrong state until the next click.
     */
    public void setCount(String count) {
        countText.setText(count);
    }

    private void initView() {
        // Attaching to this FrameLayout puts the inflated children inside the view, so
        // findViewById on the returned root finds them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_counter, this, true);
        minus = view.findViewById(R.id.counterMinus);
        add = view.findViewById(R.id.counterAdd);
        countText = view.findViewById(R.id.counterCount);
        setListener();
    }

    private void setListener() {
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the text, not the number. Example: "3" becomes 2, the listener gets 2,
                // the text becomes "2" and the icon turns red; from "2" the result is 1 and the
                // icon switches to the plain reduce drawable.
                if (!countText.getText().toString().equals("1")) {
                    int temp = Integer.parseInt(countText.getText().toString());
                    temp--;
                    if (countChangeListener != null) {
                        // Fires before the text changes, so calling getCount inside the listener
                        // still returns the old value.
                        countChangeListener.onChange(temp);
                    }
                    countText.setText(temp + "");
                    if (temp == 1) {
                        minus.setImageResource(R.drawable.reduce);
                    } else {
                        minus.setImageResource(R.drawable.reducered);
                    }
                }
            }
        });
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is enforced; the value only grows.
                int temp = Integer.parseInt(countText.getText().toString());
                temp++;
                if (countChangeListener != null) {
                    countChangeListener.onChange(temp);
                }
                countText.setText(temp + "");
                // After an increment from 1 or more, the count is at least 2, so decrementing
                // becomes possible again.
                minus.setImageResource(R.drawable.reducered);
            }
        });
    }

    public interface OnCountChangeListener {
        void onChange(int count);
    }

    /**
     * Parses the displayed text each time; there is no separate cached count.
     */
    public int getCount() {
        return Integer.parseInt(countText.getText().toString());
    }
}
