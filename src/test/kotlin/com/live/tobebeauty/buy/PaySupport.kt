package com.live.tobebeauty.buy

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.click
import com.live.tobebeauty.descendants
import com.live.tobebeauty.dialog
import com.live.tobebeauty.receive
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Hands the result this screen set to the screen that started it for result. */
fun Activity.returnResult(caller: Activity) = caller.receive(this, shadowOf(caller).nextStartedActivityForResult.intent)

/** The views under the screen with the id, in layout order. */
fun Activity.all(id: Int) = window.decorView.descendants().filter { it.id == id }.toList()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.startedClass() = shadowOf(this).nextStartedActivity?.component?.className

/** Enters the pay password in the dialog on top and goes on. */
fun payWith(password: String) = dialog().run {
    findViewById<EditText>(R.id.payPass).setText(password)
    click(R.id.payNext)
}

/** Turns the wheels of the picker dialog on top to the given values and confirms. */
fun pick(vararg values: String) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val wheels = dialog.window!!.decorView.descendants().filterIsInstance<NumberPicker>().toList()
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
