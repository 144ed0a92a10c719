package com.live.tobebeauty.circle

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.click
import com.live.tobebeauty.startApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun View.views(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).views() } } ?: emptySequence())

/** The shown TextView whose text contains t. */
fun View.text(t: String) = views().first { it is TextView && it.isShown && it.text.contains(t) } as TextView

/** The list row that shows t. */
fun View.row(t: String): View {
    var v: View = text(t)
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** The next Intent this activity started that matches. */
fun Activity.started(match: (Intent) -> Boolean): Intent = generateSequence { shadowOf(this).nextStartedActivity }.first(match)

/** The screen of class T this activity started, built with the app's own Intent. */
inline fun <reified T : Activity> Activity.open(): T =
        Robolectric.buildActivity(T::class.java, started { it.component?.className == T::class.java.name }).setup().get().also { settle(500) }

/** Hands the result that child set back to this activity, which started it. */
fun Activity.resultFrom(child: Activity) = shadowOf(this).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent).also { settle(1000) }

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { settle(500) }

/** The app started on the Circle tab, the red pack put away. */
fun circleTab(): MainActivity {
    val main = startApp()
    ShadowDialog.getLatestDialog()?.dismiss()
    main.click(R.id.mainCircle)
    return main
}

/** The page of the Circle tab: 0 热门, 1 关注, 2 干货. */
fun MainActivity.feed(i: Int) = circleFragment.childFragmentManager.fragments[i].view!!
