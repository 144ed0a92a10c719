/*
 * Robolectric tests of a user's page and of following, run against a BackendServer that backend()
 * returns in start. Screens are reached from the Circle tab's feed pages or the mine tab and
 * opened with the helpers from CircleSupport (feed, row, text, open, started), while checks read
 * the follows and users tables and the texts on screen. One test runs inside replacing, which
 * rewrites the JSON replies of three paths so that a field arrives null, and checks that the
 * screens still work.
 */
package com.live.tobebeauty.circle

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.click
import com.live.tobebeauty.dialog
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.tab
import com.live.tobebeauty.until
import com.live.tobebeauty.view.FollowTextView
import com.live.tobebeauty.view.NavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** A user's page and following. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /**
     * Counts follows rows from user 1 to the given user; the tests expect 0 or 1.
     */
    private fun follows(to: String) = server.where("follows") { it["user_id"] == "1" && it["to_user_id"] == to }.size

    @Test
    fun aUsersPageShowsTheirInfoPostsAndCases() {
        login()
        val main = tab(R.id.mainCircle)
        // The user button of dynamic 11's row starts that author's page.
        main.feed(0).row("第11条动态").findViewById<View>(R.id.hotUser).performClick()
        val page = main.open<UserDetailActivity>()
        until { page.findViewById<TextView>(R.id.userDetailName).text.toString() == "阿丽" }
        assertEquals("阿丽", page.findViewById<TextView>(R.id.userDetailName).text.toString())
        // The follow state arrives from the server after loading, so it is polled before it is
        // asserted.
        until { page.findViewById<TextView>(R.id.userDetailFollow).text.toString() == "已关注" }
        assertEquals("已关注", page.findViewById<TextView>(R.id.userDetailFollow).text.toString())
        page.actFragment.view!!.sees("第11条动态", "第1条动态")
        val posts = screenText(page.actFragment.view!!)
        assertTrue(posts.any { it.contains("第11条动态") } && posts.any { it.contains("第1条动态") })
        // Dynamic 12 comes from another author, so it must not appear among her posts.
        assertTrue(posts.none { it.contains("第12条动态") })
        // her cases: the latest diary of 全切双眼皮 and the tags of both
        page.caseFragment.view!!.sees("第3条动态", "全切双眼皮", "埋线双眼皮")
        val cases = screenText(page.caseFragment.view!!)
        assertTrue(cases.any { it.contains("第3条动态") })
        // Tags are matched as whole texts, while posts are matched by substring.
        assertTrue(cases.contains("全切双眼皮") && cases.contains("埋线双眼皮"))
    }

    @Test
    fun postsWithoutAnImageFieldShowInTheFeedOnTheUsersPageAndInTheirDetail() {
        // video-only posts come with a null image field
        server.replacing("\"imgs_url\":\"\"", "\"imgs_url\":null", listOf("get_user_dynamic_list", "get_User_DynamicInfoClass", "get_user_dynamic_detail")) {
            // Everything runs inside replacing, so each reply from the three paths has imgs_url
            // null instead of an empty string.
            login()
            val main = tab(R.id.mainCircle)
            // they are shared from the feed and from the detail without a picture
            main.feed(0).row("第11条动态").findViewById<View>(R.id.hotComment).performClick()
            // The row's share action still opens a dialog without a picture.
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.commentRepeat).performClick()
            assertTrue(dialog().isShowing)
            dialog().dismiss()
            main.feed(0).row("第11条动态").findViewById<View>(R.id.hotUser).performClick()
            // The user's page still lists both posts despite the null field.
            main.open<UserDetailActivity>().actFragment.view!!.sees("第11条动态", "第1条动态")
            main.feed(0).text("第11条动态").performClick()
            val detail = main.open<CircleDetailActivity>()
            detail.sees("第11条动态")
            (NavigationBar::class.java.getDeclaredField("rightImageView").apply { isAccessible = true }.get(detail.findViewById<NavigationBar>(R.id.circleDetailNav)) as View).performClick()
            // The detail's right nav image is read by reflection from NavigationBar and clicked,
            // which opens the share dialog.
            assertTrue(dialog().isShowing)
        }
    }

    @Test
    fun onOnesOwnPageThePickedBackgroundIsUploaded() {
        // Media permissions are granted in this test only; the picker then has to work with
        // RECORD_AUDIO denied.
        grantMedia()
        // the picker needs storage and camera, not the microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val main = mineTab()
        main.click(R.id.myActLinear)
        val page = main.open<UserDetailActivity>()
        // The follow button is hidden on one's own page.
        assertEquals(View.GONE, page.findViewById<View>(R.id.userDetailFollow).visibility)
        page.click(R.id.userDetailBackground)
        // The positive button of the alert dialog leads on to the photo picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(300)
        val picker = page.started { it.component?.className?.endsWith("BGAPhotoPickerActivity") == true }
        // A temp file of 64 bytes is enough, since only the upload and the stored URL are checked.
        val photo = File.createTempFile("back", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The picker result uses the EXTRA_SELECTED_IMAGES list key with the file's path.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", arrayListOf(photo.path)))
        until { lastToast() == "已更改背景" }
        assertEquals("已更改背景", lastToast())
        val url = server.find("users", "user_id", "1")!!["background_img"] as String
        // The stored background URL must start with the server base followed by oss/files/.
        assertTrue(url.startsWith(server.base() + "oss/files/"))
    }

    @Test
    fun followingFromTheFeedFillsTheFollowTabAndUnfollowingAsksFirst() {
        login()
        val main = tab(R.id.mainCircle)
        // The follow button of dynamic 12's row starts as + 关注.
        val follow = main.feed(0).row("第12条动态").findViewById<FollowTextView>(R.id.hotFollow)
        assertEquals("+ 关注", follow.text.toString())
        follow.performClick()
        until { follow.text.toString() == "已关注" }
        assertEquals("已关注", follow.text.toString())
        assertEquals(1, follows("3"))
        // The follow tab is refreshed by hand so that it fetches the posts of the newly followed
        // user.
        main.feed(1).findViewById<SmartRefreshLayout>(R.id.hotFollowRefresh).autoRefresh()
        main.feed(1).sees("第12条动态")
        assertTrue(screenText(main.feed(1)).any { it.contains("第12条动态") })

        follow.performClick()
        // Unfollowing asks first: cancel keeps the follows row, and confirm removes it.
        assertEquals("确定要取消关注TA吗?", dialog().findViewById<TextView>(R.id.dialogDefaultTitle).text.toString())
        dialog().click(R.id.dialogDefaultCancel)
        assertEquals(1, follows("3"))
        follow.performClick()
        dialog().click(R.id.dialogDefaultConfirm)
        until { follow.text.toString() == "+ 关注" }
        assertEquals(0, follows("3"))
        assertEquals("+ 关注", follow.text.toString())
    }

    @Test
    fun aGuestIsSentToLoginToFollow() {
        val main = tab(R.id.mainCircle)
        main.feed(0).row("第12条动态").findViewById<View>(R.id.hotFollow).performClick()
        main.started { it.component!!.className == LoginActivity::class.java.name }
        // The guest's tap only starts LoginActivity; the follows table keeps its single existing
        // row.
        assertEquals(1, server.table("follows").size)
    }
}
