package com.live.tobebeauty

import android.app.Activity
import android.os.Looper
import android.view.View
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.other.SplashActivity
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import org.robolectric.Robolectric
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.util.Preferences
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The backend stand-in, back at its seed data, with the app logged out. */
fun backend(): BackendServer {
    val server = BackendServer.start()
    server.reset()
    Preferences.logout()
    Preferences.city = "杭州"
    Preferences.tagList = ArrayList()
    Preferences.filterList = FilterEntity()
    return server
}

/** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Logs in through the app's own login call, as LoginActivity does. */
fun login(phone: String = "13800000001", password: String = "123456") {
    var done = false
    Api.format(Api.commonApi.login(mapOf("telephone" to phone, "password" to password))).subscribe(object : ApiSubscriber<Entity>() {
        override fun onNext(t: Entity) {
            Preferences.setUserProfile(t.data[0])
            done = true
        }
        override fun onFail(error: NetError) = throw error
    })
    until { done }
}

/** Starts the app from its launcher activity and follows it to MainActivity, with the stand-in's answers in. */
fun startApp(): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    settle(500)
    return main
}

fun Activity.shows(text: String) = screenText(window.decorView).any { it.contains(text) }

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    settle(300)
}
