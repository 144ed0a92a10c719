/* Stand-in for FlycoTabLayout (com.flyco.tablayout), not served: members this app calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of title tabs (the pager adapter's page titles) that follows and drives a ViewPager. */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(SlidingTabLayout.this, position);
        }
    };

    /**
     * The layout's tl_ attributes are ignored here, so tab colours and padding are fixed.
     * FlycoTabLayout reads its indicator and text settings from them.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        // A null pager, or one without an adapter, fails below with a NullPointerException.
        // FlycoTabLayout checks both first and throws an IllegalStateException.
        if (pager != null) pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            addView(tab(getContext(), adapter.getPageTitle(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            getChildAt(i).setOnClickListener(v -> pager.setCurrentItem(position));
        }
        select(this, pager.getCurrentItem());
    }

    public int getCurrentTab() {
        return pager.getCurrentItem();
    }

    public void setCurrentTab(int currentTab) {
        pager.setCurrentItem(currentTab);
    }

    public void setCurrentTab(int currentTab, boolean smoothScroll) {
        pager.setCurrentItem(currentTab, smoothScroll);
    }

    static TextView tab(Context context, CharSequence title) {
        TextView tab = new TextView(context);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 20, 0, 20);
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFE8466C, 0xFF666666}));
        return tab;
    }

    static void select(LinearLayout tabs, int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) tabs.getChildAt(i).setSelected(i == position);
    }
}
