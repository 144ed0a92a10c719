package com.live.tobebeauty

import android.os.Looper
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
