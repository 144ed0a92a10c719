/*
 * The constructor builds a tab strip, a divider and a weighted container. setDropDownMenu later
 * fills the container with the content, the mask and the popup frame, stacked in that order.
 * setDropDownMenu is meant to run once, with one popup per tab text. It creates a tab for each
 * text and places each popup, hidden, at the same index in the shared popups frame. current holds
 * the open index or -1, and open, closeMenu and paintTabs keep visibilities and tab colours in
 * step with it.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.tobebeauty.R;

import java.util.List;

/**
 * A row of tabs over the content. A tab opens its popup view at the top of the content, over a
 * dimmed mask; tapping the open tab or the mask closes it. It fills the space it is given.
 */
public class DropDownMenu extends LinearLayout {
    private final LinearLayout tabs;
    private final FrameLayout container;
    private final FrameLayout popups;
    private final View mask;
    /**
     * -1 means closed; any other value is the index of both the open tab and its popup child.
     */
    private int current = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        tabs.setBackgroundColor(getResources().getColor(R.color.white));
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.divider));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.divider)));
        container = new FrameLayout(context);
        // Height 0 with weight 1 gives the container all the space left below the tabs and the
        // divider.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mask = new View(context);
        mask.setBackgroundColor(0x88000000);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // popups is not attached here; setDropDownMenu adds it to the container.
        popups = new FrameLayout(context);
        popups.setBackgroundColor(getResources().getColor(R.color.white));
        popups.setVisibility(GONE);
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        int padding = getResources().getDimensionPixelSize(R.dimen.dp10);
        // The loop runs over tabTexts, so popupViews needs at least that many entries.
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setSingleLine();
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == index) closeMenu();
                    else open(index);
                }
            });
            // Equal weights split the width evenly, so three tabs take a third each.
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            popupViews.get(i).setVisibility(GONE);
            popups.addView(popupViews.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        container.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so it draws over the mask and the content, anchored at the top with its own
        // height; the mask covers the rest and closes the menu when tapped.
        container.addView(popups, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        paintTabs();
    }

    /**
     * Renames the open tab.
     */
    public void setTabText(String text) {
        // Does nothing while the menu is closed.
        if (current >= 0) ((TextView) tabs.getChildAt(current)).setText(text);
    }

    public void closeMenu() {
        // When already closed, there is nothing to hide.
        if (current < 0) return;
        popups.getChildAt(current).setVisibility(GONE);
        popups.setVisibility(GONE);
        mask.setVisibility(GONE);
        current = -1;
        paintTabs();
    }

    private void open(int index) {
        // Switching straight to another tab hides the previous popup first, while the mask stays
        // visible.
        if (current >= 0) popups.getChildAt(current).setVisibility(GONE);
        current = index;
        popups.getChildAt(index).setVisibility(VISIBLE);
        popups.setVisibility(VISIBLE);
        mask.setVisibility(VISIBLE);
        paintTabs();
    }

    /**
     * The open tab gets defaultColor and every other tab gets primary_text.
     */
    private void paintTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == current ? R.color.defaultColor : R.color.primary_text));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Even under wrap_content the menu takes all the space it is offered.
        super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
    }

    /**
     * An AT_MOST spec becomes EXACTLY at the same size; EXACTLY and UNSPECIFIED specs pass through
     * unchanged.
     */
    private static int fill(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY) : measureSpec;
    }
}
