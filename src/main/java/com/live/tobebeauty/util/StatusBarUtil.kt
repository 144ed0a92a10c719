/*
 * Every public call goes through setColor or addFlags. addFlags ORs flags into the decor view's
 * systemUiVisibility and never clears any. setColor does nothing before Lollipop, and the
 * light-icon flag is set only from Marshmallow on.
 */
package com.live.tobebeauty.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Status bar styling: content drawn under a transparent or translucent bar, dark icons on light screens.
 */
object StatusBarUtil {

    fun StatusBarLightMode(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag turns the bar's icons dark and is added to the flags
            // already set.
            addFlags(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
    }

    fun setTransparent(activity: Activity) = setColor(activity, Color.TRANSPARENT)

    /**
     * An alpha of 0x4D is about 30% black.
     */
    fun setTranslucent(activity: Activity) = setColor(activity, 0x4D000000)

    /** Transparent bar; [needOffsetView] (e.g. a title bar over a header image) moves down by the bar's height. */
    fun setTransparentForImageView(activity: Activity, needOffsetView: View?) {
        setTransparent(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        // Returns when the view is null or its params carry no margins.
        val params = needOffsetView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // The margin grows on every call, so calling this twice on one view offsets it twice.
        params.topMargin += statusBarHeight(activity)
        needOffsetView.layoutParams = params
    }

    private fun setColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        // FLAG_TRANSLUCENT_STATUS would override statusBarColor, so it is cleared, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the colour to take effect.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
        // These layout flags let the content extend under the bar.
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    private fun addFlags(activity: Activity, flags: Int) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or flags
    }

    private fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform has no such dimen.
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
