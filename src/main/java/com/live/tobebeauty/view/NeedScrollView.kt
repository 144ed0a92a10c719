package com.live.tobebeauty.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A NestedScrollView that, with needScroll false, never takes touches from its content, so the
 * pages inside scroll themselves (and through nested scrolling, the collapsing header).
 */
class NeedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    private var needScroll = true

    fun setNeedScroll(needScroll: Boolean) {
        this.needScroll = needScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return needScroll && super.onInterceptTouchEvent(ev)
    }
}
