/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not served: members this app calls. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Hosts its one content child in a SwipeRefreshLayout (pull down: refresh); content scrolled to
 * its end loads more (checked before each draw).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final SwipeRefreshLayout swipe;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true, enableLoadmore = true, loading;
    private final ViewTreeObserver.OnPreDrawListener drawListener = () -> {
        if (enableLoadmore && !loading && loadmoreListener != null && atEnd(this)) {
            loading = true;
            loadmoreListener.onLoadmore(this);
        }
        return true;
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library draws its own refresh header; this stub uses SwipeRefreshLayout's spinner
        // instead and draws no load-more footer.
        swipe = new SwipeRefreshLayout(context);
        swipe.setOnRefreshListener(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a lone child is wrapped. The library accepts up to three children, taken as header,
        // content and footer; with two or three children here, nothing is wrapped and
        // pull-to-refresh does not work.
        if (getChildCount() == 1) {
            View content = getChildAt(0);
            removeViewAt(0);
            swipe.addView(content);
            addView(swipe);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(drawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(drawListener);
        super.onDetachedFromWindow();
    }

    /** A scrolled view in v (not inside a list's rows) is at its end. */
    private static boolean atEnd(View v) {
        if (v.canScrollVertically(-1) && !v.canScrollVertically(1)) return true;
        if (v instanceof ViewGroup && !(v instanceof RecyclerView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (atEnd(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Calls the refresh listener soon after, unless refresh is off. */
    public void autoRefresh() {
        if (!enableRefresh) return;
        swipe.setRefreshing(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
    }

    public void finishRefresh() {
        swipe.setRefreshing(false);
    }

    public void finishLoadmore() {
        loading = false;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        swipe.setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }
}
