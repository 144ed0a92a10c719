package com.live.tobebeauty.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.descendants
import com.live.tobebeauty.found
import com.live.tobebeauty.pick
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The row (a direct child of the list) that shows text as one of its texts. */
fun ViewGroup.row(text: String): View = found(text) { (0 until childCount).map { getChildAt(it) }.firstOrNull { screenText(it).contains(text) } }

/** Turns the wheels of the last picker to the given indexes and confirms. */
fun pick(vararg index: Int) {
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    val wheels = dialog.window!!.decorView.descendants().filterIsInstance<NumberPicker>().toList()
    index.forEachIndexed { i, value -> wheels[i].value = value }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle(200)
}

/** Answers the photo picker this activity started with a small picture file. */
fun Activity.pickPhoto(name: String = "photo.jpg") {
    val photo = File(cacheDir, name).apply { writeBytes(ByteArray(256) { it.toByte() }) }
    assertEquals(BGAPhotoPickerActivity::class.java.name, pick(photo.path).intent.component!!.className)
    settle(200)
}

/** Opens the preview of the grid's photos at the first and answers it with those left selected there. */
fun <T> T.preview(grid: BGASortableNinePhotoLayout, vararg kept: String) where T : Activity, T : BGASortableNinePhotoLayout.Delegate {
    onClickNinePhotoItem(grid, null, 0, grid.data[0], grid.data)
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(BGAPhotoPickerPreviewActivity::class.java.name, started.intent.component!!.className)
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", arrayListOf(*kept)))
}

fun Intent.extra(key: String) = extras!!.get(key)

fun BackendServer.add(table: String, vararg rows: Map<String, String>) = rows.forEach { table(table).add(LinkedHashMap<String, Any>(it)) }
