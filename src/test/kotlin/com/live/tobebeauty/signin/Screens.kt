package com.live.tobebeauty.signin

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.live.tobebeauty.backend.settle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The intent this activity started last. */
fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

/** Opens the screen an intent names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** Hands what `from` finished with back to this activity, which started it with `request`. */
fun Activity.receive(request: Intent, from: Activity) {
    shadowOf(this).receiveResult(request, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    settle(300)
}
