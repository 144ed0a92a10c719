package com.live.tobebeauty.circle

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.descendants
import com.live.tobebeauty.found
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The shown TextView whose text contains t. */
fun View.text(t: String) = found(t) { descendants().firstOrNull { it is TextView && it.isShown && it.text.contains(t) } as TextView? }

/** The list row that shows t. */
fun View.row(t: String): View {
    var v: View = text(t)
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** The next Intent this activity started that matches. */
fun Activity.started(match: (Intent) -> Boolean): Intent = found("a started screen") { generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull(match) }

/** The screen of class T this activity started, built with the app's own Intent. */
inline fun <reified T : Activity> Activity.open(): T =
        Robolectric.buildActivity(T::class.java, started { it.component?.className == T::class.java.name }).setup().get().also { settle(500) }

/** The page of the Circle tab: 0 热门, 1 关注, 2 干货. */
fun MainActivity.feed(i: Int) = circleFragment.childFragmentManager.fragments[i].view!!

/** Runs block while each of paths answers its own answer with from replaced by to in the JSON (a field the server sends null). */
fun BackendServer.replacing(from: String, to: String, paths: List<String>, block: () -> Unit) {
    if (paths.isEmpty()) return block()
    val own = routes[paths[0]]!!
    answering(paths[0], { p -> BackendServer.GSON.toJson(own.apply(p)).replace(from, to) }) { replacing(from, to, paths.drop(1), block) }
}
