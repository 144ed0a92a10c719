package com.live.tobebeauty.signin

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.live.tobebeauty.backend.BackendServer
import org.robolectric.Robolectric

/** Opens the screen an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** The code the stand-in sent to phone by SMS. */
fun BackendServer.code(phone: String) = find("sms", "phone", phone)!!["code"] as String
