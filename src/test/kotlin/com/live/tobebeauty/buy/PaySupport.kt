package com.live.tobebeauty.buy

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The screen this one started last, built as the system would start it. */
fun Activity.opened(): Activity {
    val intent = shadowOf(this).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    settle(400)
    return next
}

/** Hands the result this screen set to the screen that started it for result. */
fun Activity.returnResult(caller: Activity) {
    shadowOf(caller).receiveResult(shadowOf(caller).nextStartedActivityForResult.intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    settle(300)
}

/** The views under this one with the id, in layout order. */
fun View.views(id: Int): List<View> =
    (if (this.id == id) listOf(this) else emptyList()) + (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views(id) } else emptyList())

fun Activity.all(id: Int) = window.decorView.views(id)

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.startedClass() = shadowOf(this).nextStartedActivity?.component?.className

/** Presses the confirm button of the app's NurseDialog on top. */
fun confirmDialog() {
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogDefaultConfirm).performClick()
    settle(400)
}

/** Turns the wheels of the picker dialog on top to the given values and confirms. */
fun pick(vararg values: String) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val wheels = mutableListOf<NumberPicker>()
    fun find(v: View) { if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i)) }
    find(dialog.window!!.decorView)
    values.forEachIndexed { i, value ->
        val w = wheels[i]
        w.value = w.displayedValues.indexOf(value)
        shadowOf(w).onValueChangeListener?.onValueChange(w, 0, w.value)
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle(400)
}

/** User 1's coupon id, of a new coupon kind of hospital 1 (its id follows the seeded kinds). */
fun BackendServer.coupon(id: String, amount: String, reach: String, used: String = "0") {
    val kind = insert("coupon_admin", "coupon_admin_id", mapOf("coupon_name" to "满${reach}减$amount", "hospital_id" to "1",
        "amount" to amount, "reach_price" to reach, "begin_time" to "2026-01-01 00:00:00", "overdue_time" to "2030-01-01 00:00:00"))
    table("user_coupons").add(mutableMapOf<String, Any>("user_coupon_id" to id, "user_id" to "1", "coupon_admin_id" to kind["coupon_admin_id"]!!, "is_used" to used, "create_time" to "2026-08-01 00:00:00"))
}

/** Red packs of user 1: pack 1 takes 50 off from 300, pack 2 (the first-order one) 100 off from 1000. */
fun BackendServer.packets(usedSecond: String = "0") {
    table("user_packets").add(mutableMapOf<String, Any>("red_packet_id" to "1", "user_id" to "1", "red_packet_admin_id" to "2", "is_used" to "0"))
    table("user_packets").add(mutableMapOf<String, Any>("red_packet_id" to "2", "user_id" to "1", "red_packet_admin_id" to "1", "is_used" to usedSecond))
}
