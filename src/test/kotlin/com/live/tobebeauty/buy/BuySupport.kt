package com.live.tobebeauty.buy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** A location fix in 杭州 (30.27, 120.15). */
@Implements(AMapLocationClient::class)
class HangzhouFix {
    private var listener: AMapLocationListener? = null
    @Implementation fun setLocationListener(l: AMapLocationListener) { listener = l }
    @Implementation fun startLocation() {
        val fix = AMapLocation("gps").apply { latitude = 30.27; longitude = 120.15 }
        android.os.Handler(android.os.Looper.getMainLooper()).post { listener!!.onLocationChanged(fix) }
    }
}

fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

fun dismissDialog() = ShadowDialog.getLatestDialog()?.dismiss()

/** The last shown view (in layout order: open pop-ups come after the list under them) whose text is exactly text. */
fun View.byText(text: String): TextView? {
    if (!isShown) return null
    if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).byText(text)?.let { return it }
    return if (this is TextView && this.text.toString() == text) this else null
}

/** Taps the shown text: its list row, or the nearest view around it that takes clicks. */
fun View.tap(text: String) {
    var v: View = byText(text) ?: error("not shown: $text")
    while (true) {
        val parent = v.parent
        if (parent is AdapterView<*>) { parent.performItemClick(v, parent.indexOfChild(v) + parent.firstVisiblePosition, 0); break }
        if (v.hasOnClickListeners() || parent !is View) { v.performClick(); break }
        v = parent
    }
    settle(400)
}

fun Activity.tap(text: String) = window.decorView.tap(text)

fun Activity.texts() = com.live.tobebeauty.backend.screenText(window.decorView)

/** The screen this one started last, opened with the Intent the app built. */
fun Activity.next(): Activity {
    val intent = started()
    @Suppress("UNCHECKED_CAST")
    val a = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    settle(800)
    return a
}

fun Activity.started(): Intent = shadowOf(this).nextStartedActivity!!

/** Waits until the app has asked path with these values, lets the answer land, and gives the request. */
fun BackendServer.asked(path: String, vararg values: Pair<String, String>): Map<String, String> {
    val match = { synchronized(this) { requests.lastOrNull { r -> r["path"] == path && values.all { r[it.first] == it.second } } } }
    try {
        com.live.tobebeauty.until { match() != null }
    } catch (e: IllegalStateException) {
        error("not asked: $path ${values.toList()}, last: ${synchronized(this) { requests.lastOrNull { it["path"] == path } }}")
    }
    settle(300)
    return match()!!
}

/** Waits (up to 10 s) until every text shows. */
fun Activity.sees(vararg texts: String) = window.decorView.sees(*texts)

fun View.sees(vararg texts: String) {
    val shown = { texts.filter { t -> com.live.tobebeauty.backend.screenText(this).none { it.contains(t) } } }
    try {
        com.live.tobebeauty.until { shown().isEmpty() }
    } catch (e: IllegalStateException) {
        error("not shown: " + shown())
    }
}

/** The first image under this view that takes clicks (a banner's photo). */
fun View.clickableImage(): View? = if (this is android.widget.ImageView && hasOnClickListeners()) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickableImage() } }

fun toasted(text: String) = com.live.tobebeauty.until { com.live.tobebeauty.lastToast() == text }
