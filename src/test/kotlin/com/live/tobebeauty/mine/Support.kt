package com.live.tobebeauty.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import com.live.tobebeauty.R
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Builds the activity this one started last, which must be of class cls. */
fun <T : Activity> Activity.opened(cls: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get().also { settle(300) }
}

/** The row (a direct child of the list) that shows text as one of its texts. */
fun ViewGroup.row(text: String): View = (0 until childCount).map { getChildAt(it) }.first { screenText(it).contains(text) }

fun View.texts() = screenText(this)

fun Activity.texts() = screenText(window.decorView)

/** Clicks the confirm button of the last NurseDialog. */
fun confirm() {
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogDefaultConfirm).performClick()
    settle(500)
}

/** Turns the wheels of the last picker to the given indexes and confirms. */
fun pick(vararg index: Int) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val wheels = ArrayList<NumberPicker>()
    fun walk(v: View) {
        if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(dialog.window!!.decorView)
    index.forEachIndexed { i, value -> wheels[i].value = value }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle(200)
}

/** Answers the photo picker this activity started with a small picture file. */
fun Activity.pickPhoto(name: String = "photo.jpg") {
    val photo = File(cacheDir, name).apply { writeBytes(ByteArray(256) { it.toByte() }) }
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(BGAPhotoPickerActivity::class.java.name, request.intent.component!!.className)
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, BGAPhotoPickerActivity.newIntent(this, null, 1, arrayListOf(photo.path), false))
    settle(200)
}

fun Intent.extra(key: String) = extras!!.get(key)
