package com.live.tobebeauty.signin

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.found
import org.robolectric.Robolectric

/** Opens the screen an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** The code the stand-in sent to phone by SMS (waits until it is sent). */
fun BackendServer.code(phone: String) = found("the code for $phone") { find("sms", "phone", phone)?.get("code") as String? }

/** Lets the code sent to phone be [code], so that another one is surely wrong (waits until it is sent). */
fun BackendServer.sent(phone: String, code: String) {
    code(phone)
    find("sms", "phone", phone)!!["code"] = code
}
