/*
 * Lays out text chips in a wrapping flow and keeps track of which are selected. addTag builds each
 * chip as a TextView whose position is fixed when it is created. A tap asks the listener first;
 * mark then updates selectPositions and repaints every chip from it. setSelect lets code select a
 * chip the same way, and removeAllTags resets chips and selection together.
 */
package com.live.tobebeauty.view.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.live.tobebeauty.R;
import com.live.tobebeauty.view.LkxFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Chips that wrap onto new lines and toggle on tap (one at a time in single-select mode).
 * selectPositions holds the selected chips' positions as strings; positions added before the chips
 * are added show as selected.
 */
public class TagView extends LkxFlowLayout {
    private final List<Tag> tags = new ArrayList<>();
    /**
     * Positions are kept as strings such as "0" or "3", in the order they were selected.
     */
    private final List<String> selectPositions = new ArrayList<>();
    private final int space;
    private boolean singleSelect = false;
    private OnTagClickListener listener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One spacing value drives the padding, the margins and the corner radius of every chip.
        space = getResources().getDimensionPixelSize(R.dimen.dp10);
    }

    public List<String> getSelectPositions() {
        return selectPositions;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void addTags(String[] texts) {
        for (String text : texts) addTag(new Tag(text, -1));
    }

    public void addTags(ArrayList<Tag> list) {
        for (Tag tag : list) addTag(tag);
    }

    /**
     * Clears the chips and the selection.
     */
    public void removeAllTags() {
        tags.clear();
        selectPositions.clear();
        removeAllViews();
    }

    /**
     * Selecting tells the listener as a tap would, and its veto holds.
     */
    public void setSelect(int position, boolean select) {
        // Out-of-range positions are ignored, so calling this before the chips exist does nothing.
        if (position < 0 || position >= tags.size()) return;
        // The listener is asked only when selecting; clearing a chip skips it.
        if (select && listener != null && !listener.onTagClick(position, tags.get(position))) return;
        mark(position, select);
    }

    private void addTag(final Tag tag) {
        // The position equals the chip's index among the children, which paint and mark rely on.
        // This holds because chips are only ever added here and only removed all at once.
        final int position = tags.size();
        tags.add(tag);
        TextView chip = new TextView(getContext());
        chip.setText(tag.getText());
        chip.setPadding(space, space / 2, space, space / 2);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the listener runs, so a listener that changes the
                // selection does not affect which way this tap toggles.
                boolean selected = selectPositions.contains(String.valueOf(position));
                if (listener != null && !listener.onTagClick(position, tag)) return;
                // In single-select mode a tap always selects, so tapping the selected chip keeps
                // it selected. Otherwise the tap flips the chip; a selected chip 2 is removed.
                mark(position, singleSelect || !selected);
            }
        });
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = space;
        params.bottomMargin = space;
        addView(chip, params);
        paint(position);
    }

    private void mark(int position, boolean select) {
        // In single-select mode the old selection is dropped before the add, so at most one
        // position remains.
        if (select && singleSelect) selectPositions.clear();
        // Removing first avoids a duplicate entry when an already selected chip is selected again.
        selectPositions.remove(String.valueOf(position));
        if (select) selectPositions.add(String.valueOf(position));
        for (int i = 0; i < getChildCount(); i++) paint(i);
    }

    private void paint(int position) {
        boolean selected = selectPositions.contains(String.valueOf(position));
        // A selected chip is filled with the default color and has white text; any other chip is
        // white with a gray outline and gray text.
        int color = getResources().getColor(selected ? R.color.defaultColor : R.color.gray);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(space * 2);
        background.setColor(getResources().getColor(selected ? R.color.defaultColor : R.color.white));
        background.setStroke(2, color);
        TextView chip = (TextView) getChildAt(position);
        chip.setBackground(background);
        chip.setTextColor(selected ? getResources().getColor(R.color.white) : color);
    }
}
