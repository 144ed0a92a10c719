/*
 * Drives the profile editor, ModifyUserActivity, under Robolectric against the backend created in
 * @Before, then checks both the rows that backend stores and what Mine shows afterwards. Dialog
 * rows are answered through ShadowDialog's latest dialog and wheel rows through pick. The avatar
 * goes through the photo picker and then a UCrop result fed back with receiveResult. Assertions
 * read server.requests for the paths that were called and server.find for the saved user row, so
 * each test relies on the fresh server made before it.
 */
package com.live.tobebeauty.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.setting.ModifyUserActivity
import com.live.tobebeauty.answered
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.asked
import com.live.tobebeauty.click
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.opened
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.tagview.TagView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Replaced before every test; its request log and users table are what the assertions read.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
        grantMedia()
    }

    /**
     * Taps the nickname row, types the name into whatever dialog was shown last and confirms, then
     * settles for 500 ms so the request and its toast can arrive; the second test passes an empty
     * name on purpose.
     */
    private fun editName(edit: Activity, name: String) {
        edit.click(R.id.modifyNameLinear)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialogEditInput).setText(name)
        dialog.findViewById<View>(R.id.dialogEditSure).performClick()
        settle(500)
    }

    @Test
    fun editsTheProfileAndMineShowsIt() {
        val main = mineTab()
        main.click(R.id.myLinear)
        val edit = main.opened<ModifyUserActivity>()
        assertEquals("小美", edit.findViewById<TextView>(R.id.modifyName).text.toString())
        editName(edit, "美美")
        // avatar: picker, then a 1:1 crop, then upload
        edit.click(R.id.modifyHeadLinear)
        // Answering the picker makes the editor start UCrop for a result; the 0f defaults below
        // mean that a missing ratio extra fails the 1:1 check.
        edit.pickPhoto()
        val crop = shadowOf(edit).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        // The crop result only has to point at a readable file, so 256 zero bytes in the cache dir
        // are enough; returning it with RESULT_OK is what starts the upload awaited below.
        val cropped = File(edit.cacheDir, "cropped.jpg").apply { writeBytes(ByteArray(256)) }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)))
        until { server.requests.any { it["path"] == "upload" } }
        settle(500)
        edit.click(R.id.modifySexLinear)
        // Single-wheel picks go by index: sex index 1 is saved as 男 and age index 2 as 25-30岁 in
        // the row checked below. The city pick takes the first entry of both wheels, so only its
        // shown text is compared.
        pick(1)
        edit.click(R.id.modifyAgeLinear)
        pick(2)
        edit.click(R.id.modifyCityLinear)
        pick(0, 0)
        edit.click(R.id.modifySignLinear)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogEditInput).setText("越来越美")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogEditSure).performClick()
        // Selects the second tag chip, which the saved row holds as user_tag_ids 2.
        edit.findViewById<TagView>(R.id.modifyTag).getChildAt(1).performClick()
        edit.findViewById<NavigationBar>(R.id.modifyNav).rightTextView.performClick()
        until { edit.isFinishing }
        assertEquals("修改成功", lastToast())
        val user = server.find("users", "user_id", "1")!!
        val city = edit.findViewById<TextView>(R.id.modifyCity).text.toString()
        assertTrue(city.isNotBlank())
        // is_changed_name becomes 1 after the rename, and that is what later stops the nickname
        // row from opening its dialog.
        assertEquals(listOf("美美", "1", "男", "25-30岁", city, "越来越美", "2"), listOf("nickname", "is_changed_name", "sex", "age", "live_place", "autograph", "user_tag_ids").map { user[it] })
        assertTrue(user["head_img"].toString().startsWith(server.base() + "oss/files/"))
        // back on Mine: the new name and avatar
        main.click(R.id.mainBuy)
        main.click(R.id.mainMine)
        until { main.findViewById<TextView>(R.id.myName).text.toString() == "美美" }
        assertEquals("美美", main.findViewById<TextView>(R.id.myName).text.toString())
        // The new avatar URL is also cached in Preferences, not only stored on the server.
        assertEquals(user["head_img"], Preferences.getUserHeadImg())
    }

    @Test
    fun theNicknameIsChangedOnceAndNeverEmpty() {
        login()
        val edit = Robolectric.buildActivity(ModifyUserActivity::class.java).setup().get()
        // An empty nickname is rejected before any request: a toast and no change_user_name call.
        editName(edit, "")
        assertEquals("昵称不能为空", lastToast())
        assertFalse(server.requests.any { it["path"] == "change_user_name" })
        editName(edit, "美美")
        until { lastToast() == "已修改昵称" }
        assertEquals("已修改昵称", lastToast())
        assertEquals("美美", edit.findViewById<TextView>(R.id.modifyName).text.toString())
        // once changed, the nickname row opens no dialog
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(ModifyUserActivity::class.java).setup().get()
        again.click(R.id.modifyNameLinear)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun savingBelowLevel2MakesTheUserVip2() {
        // User 3 starts below level 2, so saving the unchanged form raises user_level to 2 and
        // fills the empty signature with the default text.
        login("13800000003")
        val edit = Robolectric.buildActivity(ModifyUserActivity::class.java).setup().get()
        settle(300)
        edit.findViewById<NavigationBar>(R.id.modifyNav).rightTextView.performClick()
        until { ShadowDialog.getLatestDialog() != null }
        assertEquals("恭喜您升级为VIP2~", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDefaultContent).text.toString())
        assertEquals("2", server.find("users", "user_id", "3")!!["user_level"])
        assertEquals("太懒了,什么都没写", server.find("users", "user_id", "3")!!["autograph"])
        // the profile the app then reloads lands in this test, not in the next one
        server.asked("get_user_info")
        answered()
    }
}
