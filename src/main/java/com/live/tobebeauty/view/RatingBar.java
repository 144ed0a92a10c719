/*
 * Builds one star path in the constructor and draws it five times side by side, first in gray and
 * then again in defaultColor, clipped to the filled width. setRating keeps rating within 0..5, and
 * every touch goes through it. Star size and gap are fixed in dp, so onMeasure asks for five
 * stars, four gaps and the padding.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.live.tobebeauty.R;

/**
 * Five stars filled up to the rating (fractions fill part of a star). Only a clickable one takes
 * a rating from touch, in whole stars; otherwise it just shows.
 */
public class RatingBar extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int size;
    private final int gap;
    private float rating = 0;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The star box is 16dp and the gap is 4dp, both truncated to whole pixels.
        size = (int) (16 * density);
        gap = (int) (4 * density);
        // Ten points alternate between an outer radius of 0.5·size and an inner radius of
        // 0.2·size, 36° apart. They start straight up at -90° around a centre at x 0.5·size and y
        // 0.55·size.
        for (int i = 0; i < 10; i++) {
            double r = size * (i % 2 == 0 ? 0.5 : 0.2);
            double a = Math.PI * i / 5 - Math.PI / 2;
            float x = (float) (size / 2.0 + r * Math.cos(a));
            float y = (float) (size * 0.55 + r * Math.sin(a));
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        // Clamped, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(COUNT, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = COUNT * size + (COUNT - 1) * gap + getPaddingLeft() + getPaddingRight();
        int h = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (size + gap), getPaddingTop());
            paint.setColor(getResources().getColor(R.color.gray));
            canvas.drawPath(star, paint);
            // Star i fills by rating - i, clamped to 0..1. A rating of 3.4 fills stars 0 to 2
            // fully, star 3 to 40% and star 4 not at all.
            canvas.clipRect(0, 0, size * Math.max(0, Math.min(1, rating - i)), size);
            paint.setColor(getResources().getColor(R.color.defaultColor));
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The star comes from ceil((x - paddingLeft) / (size + gap)), with a minimum of 1.
            // With size 48 and gap 12 px, x 70 gives ceil(70/60) = 2. A touch inside a gap counts
            // as the next star, and a touch past the end clamps to 5.
            setRating(Math.max(1, (float) Math.ceil((event.getX() - getPaddingLeft()) / (size + gap))));
        }
        // Consumes every event while clickable, so move events keep arriving.
        return true;
    }
}
