/*
 * Covers the people screens reached from the mine tab: messages in four pages, fans and follows
 * with a keyword search, the member level page, and the invite-friends web page. Tests seed
 * comments, likes, follows or user points in the backend, then open a screen by tapping its label
 * or clicking its view. Each then checks the screen text, the rows written back to the server, or
 * the intent, popup or dialog that an action produced. The web pages load from the backend's own
 * URLs and are read back over URL to check their content.
 */
package com.live.tobebeauty.mine

import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.mine.MyFollowerActivity
import com.live.tobebeauty.activity.mine.MyMessageActivity
import com.live.tobebeauty.activity.mine.UserLevelActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.click
import com.live.tobebeauty.fragment.mine.MyMessageFragment
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.loadedUrl
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.opened
import com.live.tobebeauty.shows
import com.live.tobebeauty.until
import com.umeng.socialize.ShareAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        // Each test starts from a new backend.
        server = backend()
    }

    @Test
    fun messagesInFourKindsWithAReplyAndThePost() {
        // Lily comments on and likes posts of 阿丽, whom 小美 follows
        server.add("comments", mapOf("comment_id" to "1", "type" to "dynamic", "target_id" to "1", "user_id" to "3", "content" to "恢复得真好",
            "reply_comment_id" to "", "reply_user_id" to "", "create_time" to "2026-11-05 10:00:00"))
        // A like by user 3 on dynamic 3.
        server.add("likes", mapOf("user_id" to "3", "type" to "dynamic", "id" to "3"))
        // The reply saved below carries user_id 2, so this tab is signed in as user 2.
        val main = mineTab("13800000002")
        val nav = main.findViewById<ViewGroup>(R.id.myNav)
        (0 until nav.childCount).map(nav::getChildAt).first { it is ImageView && it.hasOnClickListeners() }.performClick()
        val messages = main.opened<MyMessageActivity>()
        until { messages.page(0).contains("及美客服") }
        until { messages.page(1).containsAll(listOf("Lily", "恢复得真好", "回复")) }
        assertTrue(messages.page(1).containsAll(listOf("Lily", "恢复得真好", "回复")))
        until { messages.page(2).containsAll(listOf("小美", "+ 关注", "Lily")) }
        assertTrue(messages.page(2).containsAll(listOf("小美", "+ 关注", "Lily")))
        // Page 3 must hold exactly two system messages before its text is checked.
        until { (messages.supportFragmentManager.fragments[3] as MyMessageFragment).adapter.itemCount == 2 }
        assertEquals(2, (messages.supportFragmentManager.fragments[3] as MyMessageFragment).adapter.itemCount)
        until { messages.page(3).isNotEmpty() }
        assertTrue(messages.page(3).containsAll(listOf("系统消息", "您的会员等级已升级为VIP3", "欢迎加入及美")))

        val comments = messages.supportFragmentManager.fragments[1].view!!
        comments.tap("回复")
        // Reply opens a popup window rather than a dialog, so it is read from the application's
        // latest popup.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        assertEquals("回复 Lily:", pop.findViewById<EditText>(R.id.inputEdit).hint.toString())
        pop.findViewById<EditText>(R.id.inputEdit).setText("谢谢")
        pop.tap("发送")
        until { lastToast() == "评论成功" }
        assertEquals("评论成功", lastToast())
        // The reply is the second comment row: the same target 1, written by user 2, replying to
        // comment 1 from user 3.
        val reply = server.table("comments")[1]
        assertEquals(listOf("1", "2", "谢谢", "1", "3"), listOf("target_id", "user_id", "content", "reply_comment_id", "reply_user_id").map { reply[it] })

        // Tapping the comment text opens the post it belongs to: hotId is the comment's target_id,
        // 1.
        comments.tap("恢复得真好")
        val post = shadowOf(messages).nextStartedActivity
        assertEquals(CircleDetailActivity::class.java.name, post.component!!.className)
        assertEquals("1", post.getStringExtra("hotId"))
    }

    @Test
    fun fansAndFollowsWithAKeywordSearch() {
        // Users 3 and 2 both follow user 1, so user 1 has two fans.
        server.add("follows", mapOf("user_id" to "3", "to_user_id" to "1"), mapOf("user_id" to "2", "to_user_id" to "1"))
        val main = mineTab()
        main.click(R.id.myFollowerLinear)
        val fans = main.opened<MyFollowerActivity>()
        assertTrue(fans.shows("我的粉丝"))
        until { fans.shows("Lily") }
        assertTrue(fans.shows("阿丽"))
        val search = fans.findViewById<EditText>(R.id.followSearch)
        search.setText("Li")
        // The search runs on an Enter key press, after which only names containing "Li" remain.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        until { fans.shows("Lily") && !fans.shows("阿丽") }
        assertTrue(fans.shows("Lily"))
        assertFalse(fans.shows("阿丽"))

        main.click(R.id.myFollowLinear)
        val follows = main.opened<MyFollowerActivity>()
        assertTrue(follows.shows("我的关注"))
        // The follow list holds exactly one user, shown with the "已关注" label.
        until { screenText(follows.findViewById(R.id.followerRec)) == listOf("阿丽", "已关注") }
        assertEquals(listOf("阿丽", "已关注"), screenText(follows.findViewById(R.id.followerRec)))
    }

    @Test
    fun memberLevelFromThePoints() {
        val main = mineTab()
        main.click(R.id.myVip)
        val level = main.opened<UserLevelActivity>()
        fun text(id: Int) = level.findViewById<TextView>(id).text.toString()
        until { text(R.id.userLevelPoint) == "300" }
        // 小美 has 300 points: level 2 (100 to 500)
        assertEquals(listOf("小美", "300", "50积分", "100积分", "500积分"),
            listOf(R.id.userLevelName, R.id.userLevelPoint, R.id.userLevelLeftPoint, R.id.userLevelMiddlePoint, R.id.userLevelRightPoint).map(::text))
        val bar = level.findViewById<ProgressBar>(R.id.userLevelProgress)
        // The bar runs from 0 up to the next threshold, 500, with 300 filled.
        assertEquals(300 to 500, bar.progress to bar.max)
        level.window.decorView.tap("会员级别")
        val page = level.opened<WebViewActivity>()
        until { page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webWeb).loadedUrl != null }
        val url = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webWeb).loadedUrl
        // The level rules are page 12 of the backend's general web pages.
        assertEquals(server.base() + "general/web/12", url)
        assertTrue(URL(url).readText().contains("共21级"))
    }

    @Test
    fun theFirstLevelsBarShowsThePoints() {
        // Points are set below the first threshold, and login() is called again before the screen
        // is built.
        server.find("users", "user_id", "1")!!["user_points"] = "30"
        login()
        val level = Robolectric.buildActivity(UserLevelActivity::class.java, android.content.Intent().putExtra("userID", "1")).setup().get()
        until { level.findViewById<TextView>(R.id.userLevelPoint).text.toString() == "30" }
        val bar = level.findViewById<ProgressBar>(R.id.userLevelProgress)
        // Below 50 points, the bar's maximum is the first threshold, 50.
        assertEquals(30 to 50, bar.progress to bar.max)
    }

    @Test
    fun invitingFriendsOpensThePageWhoseShareOpensTheSharePop() {
        val main = mineTab()
        main.window.decorView.tap("邀请好友")
        val invite = main.opened<WebViewActivity>()
        assertTrue(invite.shows("活动规则"))
        // The wrapper's view is the platform WebView, whose shadow records the loaded URLs and the
        // JavaScript interfaces.
        val web = invite.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webWeb).view as android.webkit.WebView
        until { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        // The invite page is addressed with the signed-in user's id, 1.
        assertEquals(server.base() + "general/invite_friends_home_page_register_html?user_id=1", url)
        val html = URL(url).readText()
        assertTrue(html.contains("native.share()"))
        // the page's button calls native.share()
        (shadowOf(web).getJavascriptInterface("native") as WebViewActivity.AndroidtoJs).share()
        val pop = ShadowDialog.getLatestDialog()
        pop.findViewById<android.view.View>(R.id.shareWX).performClick()
        // The shareWX button shares the same invite page URL.
        assertEquals(server.base() + "general/invite_friends_home_page_register_html?user_id=1", ShareAction.lastMedia.toUrl())
        invite.window.decorView.tap("活动规则")
        // Tapping the rules label opens a page titled "活动规则".
        assertEquals("活动规则", shadowOf(invite).nextStartedActivity.getStringExtra("title"))
    }
}
