package com.live.tobebeauty

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xdroidmvp.net.XApi
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.other.SplashActivity
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.RedPackDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The backend stand-in, back at its seed data, with the app logged out. */
fun backend(): BackendServer {
    val server = BackendServer.start()
    // answers to what the last test left asking land before the state is reset, not in this test
    answered()
    server.reset()
    Preferences.logout()
    Preferences.city = "杭州"
    Preferences.tagList = ArrayList()
    Preferences.filterList = FilterEntity()
    return server
}

/** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
fun until(timeoutMs: Long = 10_000, message: () -> String = { "timed out" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline, message)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until the app has no request to the stand-in open, so their answers have landed. */
fun answered() {
    val client = XApi.getInstance().getRetrofit(Api.API_BASE_URL, true).callFactory() as OkHttpClient
    until { client.dispatcher().runningCallsCount() == 0 }
}

/** Waits until find gives something (a view that comes with an answer of the stand-in), and gives it. */
fun <T : Any> found(what: String, find: () -> T?): T {
    var result: T? = null
    until(message = { "not found: $what" }) { result = find(); result != null }
    return result!!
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
    // the stand-in offers the first-order red pack (pack 1) until the user has taken it
    if (BackendServer.start().where("user_packets") { it["user_id"] == Preferences.userID && it["red_packet_admin_id"] == "1" }.isEmpty())
        until { ShadowDialog.getShownDialogs().any { it is RedPackDialog && it.isShowing } }
    return main
}

/** The app started, the red pack put away. */
fun appReady() = startApp().also { ShadowDialog.getLatestDialog()?.dismiss() }

/** The app started on tab id, the red pack put away. */
fun tab(id: Int) = appReady().also { it.click(id) }

/** Logged in, the app on its Mine tab. */
fun mineTab(phone: String = "13800000001") = login(phone).let { tab(R.id.mainMine) }

fun View.texts() = screenText(this)

fun Activity.texts() = window.decorView.texts()

fun Activity.shows(text: String) = texts().any { it.contains(text) }

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    settle(300)
}

/** This view and all under it, in layout order. */
fun View.descendants(): Sequence<View> = sequenceOf(this) +
    ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).descendants() } } ?: emptySequence())

/**
 * Scrolls the list in this refresh layout (or the scroll view that holds it) to its end and lets the layout check it, as
 * before a draw: it loads more there, as at a user's scroll, unless load-more is off or its footer is still on.
 */
fun SmartRefreshLayout.loadMore() {
    descendants().first { it is RecyclerView || it is NestedScrollView }.scrollBy(0, 100_000)
    viewTreeObserver.dispatchOnPreDraw()
}

/** The load-more footer is on: the stand-in loads no more until the screen finishes it. */
val SmartRefreshLayout.loading get() = SmartRefreshLayout::class.java.getDeclaredField("loading").apply { isAccessible = true }.getBoolean(this)

/** Runs block while path answers with answer (null: a 404, which the app sees as a network error), then puts path's own route back. */
fun BackendServer.answering(path: String, answer: (Map<String, String>) -> Any?, block: () -> Unit) {
    val own = routes[path]
    on(path) { answer(it) }
    try {
        block()
    } finally {
        if (own == null) routes.remove(path) else routes[path] = own
    }
}

/** The screen started last, once there is one (a permission request the app made is no screen). */
fun Activity.started(): Intent = shadowOf(this).also { s -> until { s.peekNextStartedActivity()?.component != null } }.nextStartedActivity

/** Builds the activity this one started (last, unless intent is given), which must be of class T. */
inline fun <reified T : Activity> Activity.opened(intent: Intent = started()): T {
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get().also { settle(500) }
}

/** Hands the result that child set back to this activity, which started it with request. */
fun Activity.receive(child: Activity, request: Intent = child.intent, wait: Long = 300) {
    shadowOf(this).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    settle(wait)
}

/** Answers the activity's last for-result start with the photo picker's result, and gives that request. */
fun Activity.pick(vararg paths: String): ShadowActivity.IntentForResult {
    val started = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", arrayListOf(*paths)))
    return started
}

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { settle(500) }

/** Presses the confirm button of the app's NurseDialog on top. */
fun confirmDialog() = dialog().click(R.id.dialogDefaultConfirm)

fun grantMedia() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

/** The device's location: the fix the test sets. */
@Implements(AMapLocationClient::class)
class LocationFix {
    private var listener: AMapLocationListener? = null
    @Implementation fun setLocationListener(l: AMapLocationListener) { listener = l }
    @Implementation fun startLocation() { Handler(Looper.getMainLooper()).post { listener!!.onLocationChanged(fix) } }
    companion object { lateinit var fix: AMapLocation }
}

/** The address the WebView under this stand-in loaded last. */
val com.tencent.smtt.sdk.WebView.loadedUrl: String? get() = shadowOf(view as android.webkit.WebView).lastLoadedUrl
