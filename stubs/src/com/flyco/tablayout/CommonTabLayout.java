/* Stand-in for FlycoTabLayout (com.flyco.tablayout), not served: members this app calls. */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/** A row of tabs from CustomTabEntity titles (and icons when shown); taps call the listener. */
public class CommonTabLayout extends LinearLayout {
    private ArrayList<CustomTabEntity> tabData = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;
    private boolean iconVisible = true;

    /**
     * The layout's tl_ attributes are ignored here: tabs get fixed colours and padding and no
     * indicator. FlycoTabLayout reads its indicator, text colour, text size and icon settings from
     * them.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        tabData = tabEntities;
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the tab data, e.g. after a title changed. */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < tabData.size(); i++) {
            final int position = i;
            addView(SlidingTabLayout.tab(getContext(), tabData.get(i).getTabTitle()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            getChildAt(i).setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
        }
        setCurrentTab(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Selects a tab without calling the listener. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        SlidingTabLayout.select(this, currentTab);
        for (int i = 0; i < getChildCount(); i++) {
            CustomTabEntity entity = tabData.get(i);
            int icon = !iconVisible ? 0 : i == currentTab ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            ((TextView) getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
        setCurrentTab(currentTab);
    }
}
