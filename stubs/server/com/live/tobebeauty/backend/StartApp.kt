/* The start command (README): the app in its host, Robolectric, against the backend stand-in; prints what each screen shows. */
package com.live.tobebeauty.backend

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The texts of the shown views under root, in layout order. */
fun screenText(root: View): List<String> {
    val texts = ArrayList<String>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString().trim())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return texts
}

/** Lets the main looper run for a while, so the stand-in's answers land. */
fun settle(ms: Long = 1500) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer.start()
        println("backend stand-in at " + server.base())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        settle()
        val tabs = main.findViewById<RadioGroup>(R.id.mainTab)
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            tab.performClick()
            settle()
            println("== ${main.javaClass.simpleName} / ${tab.text}")
            println(screenText(main.window.decorView).joinToString(" | "))
        }
    }
}
