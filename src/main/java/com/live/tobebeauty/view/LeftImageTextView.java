/*
 * Compound row of an image and a text, inflated from a layout into this LinearLayout; the two
 * setters change the image resource and the text after construction.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.tobebeauty.R;

public class LeftImageTextView extends LinearLayout {

    private ImageView leftimage;
    private TextView leftText;

    public LeftImageTextView(Context context) {
        this(context, null);
    }

    public LeftImageTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this makes the layout's views children of this row, so the ids are found
        // through it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_left_image_textview, this, true);
        leftimage = view.findViewById(R.id.leftImage);
        leftText = view.findViewById(R.id.leftText);
    }

    /**
     * Takes a drawable resource id.
     */
    public void setLeftImage(int image) {
        leftimage.setImageResource(image);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }
}
