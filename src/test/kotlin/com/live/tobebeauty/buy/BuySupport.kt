package com.live.tobebeauty.buy

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.descendants
import com.live.tobebeauty.found
import com.live.tobebeauty.loadMore
import com.live.tobebeauty.started
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The last shown view (in layout order: open pop-ups come after the list under them) whose text is exactly text. */
fun View.byText(text: String): TextView? = descendants().lastOrNull { it.isShown && it is TextView && it.text.toString() == text } as TextView?

/** Taps the shown text: its list row, or the nearest view around it that takes clicks. */
fun View.tap(text: String) {
    var v: View = found(text) { byText(text) }
    while (true) {
        val parent = v.parent
        if (parent is AdapterView<*>) { parent.performItemClick(v, parent.indexOfChild(v) + parent.firstVisiblePosition, 0); break }
        if (v.hasOnClickListeners() || parent !is View) { v.performClick(); break }
        v = parent
    }
    settle(400)
}

fun Activity.tap(text: String) = window.decorView.tap(text)

/** The screen this one started last, opened with the Intent the app built. */
fun Activity.next(): Activity {
    val intent = started()
    @Suppress("UNCHECKED_CAST")
    val a = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    settle(800)
    return a
}

/** Waits until the app has asked path with these values, lets the answer land, and gives the request. */
fun BackendServer.asked(path: String, vararg values: Pair<String, String>): Map<String, String> {
    val match = { synchronized(this) { requests.lastOrNull { r -> r["path"] == path && values.all { r[it.first] == it.second } } } }
    com.live.tobebeauty.until(message = { "not asked: $path ${values.toList()}, last: ${synchronized(this) { requests.lastOrNull { it["path"] == path } }}" }) { match() != null }
    settle(300)
    return match()!!
}

/** Waits (up to 10 s) until every text shows. */
fun Activity.sees(vararg texts: String) = window.decorView.sees(*texts)

fun View.sees(vararg texts: String) {
    val shown = { texts.filter { t -> com.live.tobebeauty.backend.screenText(this).none { it.contains(t) } } }
    com.live.tobebeauty.until(message = { "not shown: " + shown() }) { shown().isEmpty() }
}

/** The first image under this view that takes clicks (a banner's photo). */
fun View.clickableImage() = descendants().firstOrNull { it is ImageView && it.hasOnClickListeners() }

fun toasted(text: String) = com.live.tobebeauty.until { com.live.tobebeauty.lastToast() == text }

/** Runs block with the first request of path for page 1 failing (a 404: a network error to the app). */
fun BackendServer.failingPageOnce(path: String, block: () -> Unit) {
    val route = routes[path]!!
    var failed = false
    answering(path, { p -> if (p["page"] == "1" && !failed) { failed = true; null } else route.apply(p) }, block)
}

/**
 * The next page of refresh's list fails once (path answers 404), and the load-more after asks for that page again, and
 * for no page past it (counting the requests of path with values).
 */
fun BackendServer.failedPageIsAskedAgain(refresh: SmartRefreshLayout, path: String, vararg values: Pair<String, String>) {
    val times = { page: String -> synchronized(this) { requests.count { r -> r["path"] == path && r["page"] == page && values.all { r[it.first] == it.second } } } }
    ShadowToast.reset()
    answering(path, { null }) {
        refresh.loadMore()
        com.live.tobebeauty.until { times("1") == 1 && com.live.tobebeauty.lastToast()?.contains("404") == true }
    }
    refresh.loadMore()
    com.live.tobebeauty.until { times("1") == 2 }
    settle(300)
    assertEquals(2, times("1"))
    assertEquals(0, times("2"))
}
