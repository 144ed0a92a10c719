/*
 * Exercises the settings screens for a logged-in user. start() starts the backend and logs in, and
 * settings() reaches the settings activity through a button on the Mine tab's navigation bar.
 * Navigation is driven by hand: a click records a start, started() takes that intent, and open()
 * builds the named activity from it, so a screen is live only after open. Backend rows, read
 * through user() or server.table, confirm what each form sent, and toasts show both local checks
 * and server replies. The tests cover logout, cache and about items, password, phone and
 * pay-password changes, real-name photo upload, feedback, and server web pages.
 */
package com.live.tobebeauty.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.format.Formatter
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.LicenceActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.activity.setting.FeedBackActivity
import com.live.tobebeauty.activity.setting.PayPasswordActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.click
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.pick
import com.live.tobebeauty.signin.code
import com.live.tobebeauty.signin.open
import com.live.tobebeauty.signin.sent
import com.live.tobebeauty.signin.type
import com.live.tobebeauty.startApp
import com.live.tobebeauty.started
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.NavigationBar
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private lateinit var server: BackendServer
    /**
     * A getter, so each use returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = backend()
        // Each test starts logged in. Calling login() again later reloads the stored profile.
        login()
    }

    /** Settings as the Mine tab's title-bar button opens them. */
    private fun settings(main: MainActivity = startApp()): Activity {
        // The Mine tab must be shown first, so that the myNav bar whose button is clicked belongs
        // to it.
        main.click(R.id.mainMine)
        // NavigationBar keeps this button in a private field named back, so it is read by
        // reflection with isAccessible set. Renaming that field makes getDeclaredField throw
        // NoSuchFieldException.
        val back = NavigationBar::class.java.getDeclaredField("back").apply { isAccessible = true }
        (back.get(main.findViewById(R.id.myNav)) as android.view.View).performClick()
        // main.started() takes the start the button recorded, and open builds that activity from
        // the intent.
        return open(main.started())
    }

    private fun Activity.open(id: Int): Activity {
        // Clicks id, then opens the activity that click asked to start, so the caller gets the
        // next live screen.
        click(id)
        return open(started())
    }

    /**
     * Row of the logged-in user. Its user_id "1" is the Preferences.userID that a login sets.
     */
    private fun user() = server.find("users", "user_id", "1")!!

    private fun Activity.pickPhotos(request: Int, vararg names: String) {
        // Writes each name as a three-byte file in the cache dir and passes the files' paths to
        // pick. The returned ask is the picker request the screen made.
        val ask = pick(*names.map { File(app.cacheDir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path }.toTypedArray())
        started()
        // The request code shows which slot took the photos: 1 and 2 are the front and back in
        // real-name checks, and the add and preview steps in feedback.
        assertEquals(request, ask.requestCode)
    }

    @Test
    fun logoutStartsMainAfreshLoggedOut() {
        val set = settings()
        set.click(R.id.setLogout)
        val restart = set.started()
        // CLEAR_TASK in the flags shows the new main screen replaces the whole task instead of
        // stacking on settings.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(Preferences.isLogin)
        // A fresh MainActivity built from that intent reads the cleared login state, so Mine shows
        // the login prompt.
        val fresh = open(restart) as MainActivity
        fresh.click(R.id.mainMine)
        assertEquals("登录/注册", fresh.findViewById<TextView>(R.id.myName).text.toString())
    }

    @Test
    fun settingsShowVersionAndCacheDialTheServiceAndOfferTheUpdate() {
        // Puts 4096 bytes under cacheDir/pictures, so the cache size shown starts above zero.
        File(app.cacheDir, "pictures").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(4096))
        val set = settings()
        assertEquals("1.0", set.findViewById<TextView>(R.id.setVersion).text.toString())
        // Compared with formatFileSize(0), so the check does not depend on how 4096 bytes are
        // formatted.
        assertNotEquals(Formatter.formatFileSize(app, 0), set.findViewById<TextView>(R.id.setCache).text.toString())
        set.click(R.id.setCacheLinear)
        // The cache is cleared only after the confirm dialog is accepted, and then both the label
        // and the directory are checked.
        confirmDialog()
        assertEquals(Formatter.formatFileSize(app, 0), set.findViewById<TextView>(R.id.setCache).text.toString())
        assertFalse(File(app.cacheDir, "pictures").exists())

        set.click(R.id.setServiceLinear)
        // Dialing is read from the application's started-activity queue, through shadowOf(app).
        assertEquals("tel:400-000-0000", shadowOf(app).nextStartedActivity.dataString)
        set.click(R.id.setBlah)
        assertEquals(LicenceActivity::class.java.name, set.started().component!!.className)
        set.click(R.id.setAbout)
        assertEquals("关于我们", set.started().getStringExtra("title"))

        set.click(R.id.setVersionLinear)
        // The update check answers asynchronously, so the test waits for the dialog before reading
        // its title.
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        // The last check_update request carried versionCode "1", while the screen shows version
        // "1.0".
        assertEquals("1", server.requests.last { it["path"] == "check_update" }["versionCode"])
    }

    @Test
    fun aChangedPasswordLogsIn() {
        val change = settings().open(R.id.setPass)
        // An empty form is refused before any request, and the toast names the old-password field.
        change.click(R.id.changeGo)
        assertEquals("旧密码", lastToast())
        change.type(R.id.changeOld, "111111")
        change.type(R.id.changeNew, "abcdef")
        change.type(R.id.changeNewConfirm, "abcdef")
        change.click(R.id.changeGo)
        // A wrong old password is judged by the server, so its toast arrives later.
        until { lastToast() == "旧密码错误" }
        assertEquals("旧密码错误", lastToast())
        change.type(R.id.changeOld, "123456")
        // Only the confirmation differs, so the mismatch is caught locally and its toast is
        // immediate, without until.
        change.type(R.id.changeNewConfirm, "abcdeg")
        change.click(R.id.changeGo)
        assertEquals("新密码不一致", lastToast())
        change.type(R.id.changeNewConfirm, "abcdef")
        change.click(R.id.changeGo)
        // On success the activity finishes once the server answers.
        until { change.isFinishing }
        assertTrue(change.isFinishing)
        // Logging in with the new password proves the server stored it.
        login("13800000001", "abcdef")
        assertEquals("小美", Preferences.userName)
    }

    @Test
    fun aChangedPhoneLogsOut() {
        val change = settings().open(R.id.setPhone)
        change.click(R.id.changePhoneArea)
        // receiveResult feeds +81 back as the picker's answer without opening the picker.
        shadowOf(change).receiveResult(change.started(), Activity.RESULT_OK, Intent().putExtra("countryNumber", "+81"))
        change.type(R.id.changePhoneAccount, "13800000002")
        change.click(R.id.changePhoneGetCode)
        // code() waits for the SMS row and returns its code. 13800000002 is already bound, so the
        // server refuses it.
        change.type(R.id.changePhoneCode, server.code("13800000002"))
        change.click(R.id.changeGo)
        until { lastToast() == "该手机号已绑定" }
        assertEquals("该手机号已绑定", lastToast())
        change.type(R.id.changePhoneAccount, "13900000011")
        change.click(R.id.changePhoneGetCode)
        // the fixed code changes nothing
        server.sent("13900000011", "1234")
        // 8888 differs from the stored 1234, so the server rejects it and the user's telephone
        // stays 13800000001.
        change.type(R.id.changePhoneCode, "8888")
        change.click(R.id.changeGo)
        until { lastToast() == "验证码验证失败" }
        assertEquals("13800000001", user()["telephone"])
        change.type(R.id.changePhoneCode, server.code("13900000011"))
        change.click(R.id.changeGo)
        // A successful change logs out, so the test waits on isLogin rather than on a toast.
        until { !Preferences.isLogin }
        assertEquals("13900000011", user()["telephone"])
        // The +81 picked before the failed tries is still sent with the final change.
        assertEquals("+81", user()["telephone_prefix"])
        assertFalse(Preferences.isLogin)
        assertEquals(MainActivity::class.java.name, change.started().component!!.className)
    }

    @Test
    fun thePayPasswordIsSetAndKeptInTheProfile() {
        val pay = settings().open(R.id.setPayPass)
        pay.type(R.id.payPassFirst, "123456")
        pay.type(R.id.payPassSec, "123456")
        pay.click(R.id.payPassGo)
        until { lastToast() == "支付密码设置成功" }
        assertEquals("支付密码设置成功", lastToast())
        // The server row holds the six digits as typed.
        assertEquals("123456", user()["pay_passwd"])
        // the next login brings it back where PayActivity reads it
        login()
        // getUserProfile reads the profile that the new login stored.
        assertEquals("123456", Preferences.getUserProfile().pay_passwd)
    }

    @Test
    fun payPasswordChecks() {
        // Built directly. With no pay password in the profile, the screen takes a new one typed
        // twice.
        val set = Robolectric.buildActivity(PayPasswordActivity::class.java).setup().get()
        set.type(R.id.payPassFirst, "123456")
        set.type(R.id.payPassSec, "123457")
        set.click(R.id.payPassGo)
        // The mismatch is checked first: "123456" against "123457".
        assertEquals("两次密码不一致", lastToast())
        set.type(R.id.payPassFirst, "123")
        set.type(R.id.payPassSec, "123")
        set.click(R.id.payPassGo)
        assertEquals("请输入6位密码", lastToast())
        // Setting the local profile makes a newly built screen switch to change mode, and setting
        // the server row lets the server check the old password.
        Preferences.userProfile = Preferences.userProfile.apply { pay_passwd = "123456" }
        user()["pay_passwd"] = "123456"
        val change = Robolectric.buildActivity(PayPasswordActivity::class.java).setup().get()
        // The first field's label now asks for the original pay password.
        assertEquals("请输入原支付密码", change.findViewById<TextView>(R.id.payPassFirstText).text.toString())
        change.type(R.id.payPassFirst, "654321")
        change.type(R.id.payPassSec, "111111")
        change.click(R.id.payPassGo)
        // A wrong original password is refused by the server, so the test waits.
        until { lastToast() == "原支付密码错误" }
        assertEquals("原支付密码错误", lastToast())
        change.type(R.id.payPassFirst, "123456")
        change.type(R.id.payPassSec, "123456")
        change.click(R.id.payPassGo)
        // Equal old and new passwords are refused locally, and the server row stays "123456".
        assertEquals("新旧密码相同", lastToast())
        assertEquals("123456", user()["pay_passwd"])
        // the old one goes with the change
        change.type(R.id.payPassSec, "222222")
        change.click(R.id.payPassGo)
        until { lastToast() == "支付密码设置成功" }
        assertEquals("222222", user()["pay_passwd"])
    }

    @Test
    fun realNameVerificationUploadsBothPhotos() {
        // Media access is granted so the photo picker can open.
        grantMedia()
        val main = startApp()
        // main is kept so settings can be reopened later in the same app.
        val first = settings(main).open(R.id.setRobot)
        first.type(R.id.verifiedName, "王小美")
        first.type(R.id.verifiedNo, "330100199001010000")
        val second = first.open(R.id.verifiedNext)
        // The first step sends the name and ID number to the server, shown by id_name being
        // stored.
        until { user()["id_name"] == "王小美" }
        assertEquals("王小美", user()["id_name"])
        second.click(R.id.verifiedGo)
        // Submitting with no photos is refused locally.
        assertEquals("请上传身份证照片!", lastToast())
        second.click(R.id.verifiedFront)
        second.pickPhotos(1, "front.jpg")
        second.click(R.id.verifiedBack)
        second.pickPhotos(2, "back.jpg")
        second.findViewById<android.view.View>(R.id.verifiedGo).performClick()
        until { lastToast() == "感谢您的认证" }
        // Uploaded files are served under the backend base plus oss/files/, so both image columns
        // must point there and differ from each other.
        val files = server.base() + "oss/files/"
        assertTrue((user()["id_front_img"] as String).startsWith(files))
        assertTrue((user()["id_back_img"] as String).startsWith(files))
        assertNotEquals(user()["id_front_img"], user()["id_back_img"])
        // An already verified user gets a toast from setRobot instead of the form.
        settings(main).click(R.id.setRobot)
        until { lastToast() == "您已进行实名验证" }
        assertEquals("您已进行实名验证", lastToast())
    }

    @Test
    fun feedbackIsKeptWithItsPhotos() {
        grantMedia()
        // the picker needs no microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val feedback = settings().open(R.id.setFeedback) as FeedBackActivity
        feedback.click(R.id.complainGo)
        // Empty content is refused first, and the toast names the content field.
        assertEquals("意见内容", lastToast())
        feedback.type(R.id.complainEditText, "希望增加夜间模式")
        feedback.type(R.id.complainTel, "12345")
        feedback.click(R.id.complainGo)
        // Five digits fail the phone-number check.
        assertEquals("请输入正确的手机号", lastToast())
        feedback.type(R.id.complainTel, "13800000001")
        val photos = feedback.findViewById<BGASortableNinePhotoLayout>(R.id.complainBGA)
        // Position itemCount lies one past the last photo, where the add cell is. Tapping it opens
        // the picker, which is answered under request 1 with two photos.
        photos.onRVItemClick(photos, null, photos.itemCount)
        feedback.pickPhotos(1, "shot.jpg", "more.jpg")
        // the preview gives back only the photos left selected
        photos.onRVItemClick(photos, android.view.View(feedback), 1)
        feedback.pickPhotos(2, "shot.jpg")
        feedback.findViewById<android.view.View>(R.id.complainGo).performClick()
        // Feedback is saved asynchronously, so the test waits for the row.
        until { server.table("feedbacks").isNotEmpty() }
        val row = server.table("feedbacks")[0]
        assertEquals("功能建议", row["type"])
        assertEquals("希望增加夜间模式", row["desc_feedback"])
        assertTrue((row["desc_img"] as String).startsWith(server.base() + "oss/files/"))
        // A single URL with no comma, because one photo was left after the preview.
        assertEquals(1, (row["desc_img"] as String).split(",").size)
        until { feedback.isFinishing }
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun serverPagesOpenByTitle() {
        // WebViewActivity is opened straight from an intent, and the title alone picks the page it
        // loads.
        val level = open(Intent(app, WebViewActivity::class.java).putExtra("title", "会员级别"))
        val invite = open(Intent(app, WebViewActivity::class.java).putExtra("title", "邀请好友"))
        val pages = listOf(level, invite).map { it.findViewById<WebView>(R.id.webWeb) }
        // URLs are set asynchronously, so the test waits until both pages have one.
        until { pages.all { it.url != null } }
        assertEquals(server.base() + "general/web/12", pages[0].url)
        // The invite page carries the logged-in user's id.
        assertEquals(server.base() + "general/invite_friends_home_page_register_html?user_id=1", pages[1].url)
        // The right text of the invite page's nav bar opens the rules page by its title.
        invite.findViewById<NavigationBar>(R.id.webNav).rightTextView.performClick()
        assertEquals("活动规则", invite.started().getStringExtra("title"))
    }
}
