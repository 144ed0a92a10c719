/*
 * Drives the post detail screen (CircleDetailActivity) and the article detail screen
 * (GankDetailActivity) under Robolectric against an in-process BackendServer. It checks both what
 * the screens show and what rows they leave in the server's tables. Each test gets a fresh server
 * from start(), seeds comments, users and likes through the private helpers, and usually logs in.
 * It then opens a detail screen from a Circle tab feed or builds it directly with an id extra,
 * acts on its views, and waits with until() or sees() before asserting. The helpers bundle
 * repeated steps: typing into the shared input, copying the share link, and making one load-more
 * fail before it is asked for again.
 */
package com.live.tobebeauty.circle

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.GankDetailActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.click
import com.live.tobebeauty.dialog
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.loadMore
import com.live.tobebeauty.loading
import com.live.tobebeauty.login
import com.live.tobebeauty.shows
import com.live.tobebeauty.tab
import com.live.tobebeauty.until
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.NavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Post detail and article detail, opened from the Circle tab's lists. */
@RunWith(RobolectricTestRunner::class)
class PostTest {
    /**
     * Replaced before every test by start(), so tables and the request log never carry over;
     * helpers and tests read and patch it directly.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    // a like in a detail screen leaves a patch for the list it came from
    @After
    fun done() {
        // CommonUtil.position is process-wide state reached through the class, so a value left by
        // one test's detail screen would otherwise leak into the next test.
        CommonUtil.position = -1
    }

    /**
     * Inserts one comment with a fixed create_time and returns the generated comment_id. The reply
     * fields default to empty, so a plain comment has no reply target; passing a returned id as
     * replyTo builds a reply chain.
     */
    private fun comment(type: String, target: String, user: String, text: String, replyTo: String = "", replyUser: String = "") =
            server.insert("comments", "comment_id", mapOf("type" to type, "target_id" to target, "user_id" to user, "content" to text,
                    "reply_comment_id" to replyTo, "reply_user_id" to replyUser, "create_time" to "2026-11-12 11:00:00"))["comment_id"] as String

    /**
     * Opens the share dialog by reading NavigationBar's declared field rightImageView through
     * reflection and clicking it. It then taps copy and returns the first clipboard item's text.
     */
    private fun sharedLink(nav: NavigationBar): String {
        (NavigationBar::class.java.getDeclaredField("rightImageView").apply { isAccessible = true }.get(nav) as View).performClick()
        dialog().click(R.id.shareCopy)
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The !! throws if the copy put nothing on the clipboard, so a missing link fails the test
        // here rather than in a later string compare.
        return clip.primaryClip!!.getItemAt(0).text.toString()
    }

    /** 11 comments 评论0..评论10 and 11 likes by 粉丝0..粉丝10 on the post or article: a page and one more each. */
    private fun pages(type: String, target: String) = repeat(11) {
        comment(type, target, "2", "评论$it")
        // Each like comes from a freshly inserted user, so the likes list shows 11 distinct
        // nicknames, 粉丝0..粉丝10.
        val fan = server.insert("users", "user_id", mapOf("nickname" to "粉丝$it", "head_img" to "", "user_level" to "1"))["user_id"]
        // Like rows are appended straight to the table with no generated key; the row only needs
        // type, id and user_id.
        server.table("likes").add(mutableMapOf<String, Any>("type" to type, "id" to target, "user_id" to fan!!))
    }

    /** The next page of the list (type 0 comments, 1 likes) fails, then the next load-more asks for the same page and shows it. */
    private fun failedLoadMoreIsAskedAgain(screen: android.app.Activity, refresh: SmartRefreshLayout, path: String, type: String, last: String) {
        // While the block runs, the path is answered through { null }, which this helper uses to
        // make the load-more fail. The wait for the footer to stop loading keeps the failure
        // settled before the normal answer is back.
        server.answering(path, { null }) {
            refresh.loadMore()
            until(message = { "the load-more footer stays on" }) { !refresh.loading }
        }
        // This second load-more runs with the normal answer restored, and must fetch the page that
        // just failed.
        refresh.loadMore()
        screen.sees(last)
        // Keeps only the non-zero pages of this list type on this path. With 11 items, page 0
        // holds 评论10 down to 评论1 and page 1 holds only 评论0. A failed page 1 followed by a retry
        // gives ["1", "1"]; if the screen advanced its page counter on failure, this would read
        // ["1", "2"] and 评论0 would never show.
        assertEquals(listOf("1", "1"), server.requests.filter { it["path"] == path && it["type"] == type && it["page"] != "0" }.map { it["page"] })
    }

    /**
     * Types into the input shared by comments and replies, taps send, and settles 500 ms. Callers
     * still wait with until() or sees() for the result.
     */
    private fun send(screen: android.app.Activity, text: String) {
        screen.findViewById<EditText>(R.id.inputEdit).setText(text)
        screen.click(R.id.inputGo)
        settle(500)
    }

    @Test
    fun aPostShowsItsGoodsAndTakesLikesCommentsAndReplies() {
        // Gives post 12 goods id 1 and a single image under the server's own base, so the
        // nine-photo grid below has exactly one item.
        server.find("dynamics", "id", "12")!!.putAll(mapOf("goods_ids" to "1", "imgs_url" to server.base() + "oss/files/a.jpg"))
        comment("dynamic", "12", "2", "好看")
        login()
        val main = tab(R.id.mainCircle)
        main.feed(0).text("第12条动态").performClick()
        val detail = main.open<CircleDetailActivity>()
        detail.sees("全切双眼皮 自然款", "好看")
        assertTrue(detail.shows("全切双眼皮 自然款"))
        assertTrue(detail.shows("好看"))
        assertEquals(1, detail.findViewById<BGANinePhotoLayout>(R.id.circleDetailBGA).itemCount)

        // After the tap, the shown count must reach 1 and the server must hold exactly one like
        // row by user "1", the logged-in user.
        detail.click(R.id.circleDetailOutsideIsLikeLinear)
        until { detail.findViewById<TextView>(R.id.circleDetailInsideLikeNum).text.toString() == "1" }
        assertEquals("1", server.where("likes") { it["type"] == "dynamic" && it["id"] == "12" && it["user_id"] == "1" }.size.toString())
        assertEquals("1", detail.findViewById<TextView>(R.id.circleDetailInsideLikeNum).text.toString())

        send(detail, "恢复得真好")
        detail.sees("恢复得真好")
        assertTrue(detail.shows("恢复得真好"))
        // The comment count reaches 2: the one seeded above plus the one just sent.
        until { detail.findViewById<TextView>(R.id.circleDetailInsideCommentNum).text.toString() == "2" }
        assertEquals("2", detail.findViewById<TextView>(R.id.circleDetailInsideCommentNum).text.toString())

        // a tap on 阿丽's comment turns the input into a reply to her
        detail.window.decorView.row("好看").performClick()
        assertEquals("回复 阿丽:", detail.findViewById<EditText>(R.id.inputEdit).hint.toString())
        send(detail, "谢谢")
        until { server.table("comments").size == 3 }
        val reply = server.table("comments").last()
        // The seeded comment was the first insert, so its id is "1". The reply carries that id,
        // its author "2" as reply_user_id, the post "12" as target and the logged-in user "1" as
        // sender.
        assertEquals(listOf("1", "2", "12", "1"), listOf(reply["reply_comment_id"], reply["reply_user_id"], reply["target_id"], reply["user_id"]))
        detail.sees("小美 回复 阿丽: 谢谢")
        assertTrue(detail.shows("小美 回复 阿丽: 谢谢"))

        // The copied link is built from the content type and id, here dynamic and 12.
        assertEquals("http://wx.app.example/Share/dynamic/id/12", sharedLink(detail.findViewById(R.id.circleDetailNav)))
    }

    @Test
    fun commentsWithoutAReplyListStillShow() {
        comment("dynamic", "12", "2", "好看")
        comment("article", "1", "2", "有用")
        // the reply lists come as null
        server.replacing("_reply\":[]", "_reply\":null", listOf("get_dynamic_comment_like", "get_admin_articl_comment_like")) {
            login()
            val main = tab(R.id.mainCircle)
            main.feed(0).text("第12条动态").performClick()
            // The seeded comment still showing proves a null reply list doesn't stop the comment
            // list from being drawn; the article check repeats this on the other endpoint.
            main.open<CircleDetailActivity>().sees("好看")
            main.feed(2).row("双眼皮术后护理").performClick()
            main.open<GankDetailActivity>().sees("有用")
        }
    }

    /** Likes the comment, then redraws its list: the count stays. */
    private fun likeAndRedraw(detail: android.app.Activity, comment: String) {
        // A lambda so each read finds the row again, because after notifyDataSetChanged the row
        // may be a rebound view.
        val count = { detail.window.decorView.row(comment).findViewById<TextView>(R.id.itemCommentLikeCount).text.toString() }
        detail.sees(comment)
        detail.window.decorView.row(comment).findViewById<View>(R.id.itemCommentLike).performClick()
        assertEquals("1", count())
        val list = detail.window.decorView.row(comment).parent as RecyclerView
        // Forces a full rebind, so the count shown afterwards comes from the adapter's data and
        // not only from the view the click changed.
        list.adapter!!.notifyDataSetChanged()
        // Waits for RecyclerView to apply the pending update before the second read.
        until { !list.hasPendingAdapterUpdates() }
        assertEquals("1", count())
    }

    @Test
    fun aCommentLikeKeepsItsCountWhenTheListRedraws() {
        comment("dynamic", "12", "2", "好看")
        comment("article", "1", "2", "有用")
        login()
        val main = tab(R.id.mainCircle)
        main.feed(0).text("第12条动态").performClick()
        likeAndRedraw(main.open<CircleDetailActivity>(), "好看")
        main.feed(2).row("双眼皮术后护理").performClick()
        likeAndRedraw(main.open<GankDetailActivity>(), "有用")
    }

    @Test
    fun aGuestIsSentToLoginToCommentAndCannotDelete() {
        // No login() here, so the screen is used as a guest.
        val main = tab(R.id.mainCircle)
        main.feed(0).text("第12条动态").performClick()
        val detail = main.open<CircleDetailActivity>()
        assertFalse(detail.shows("删除"))
        send(detail, "你好")
        // The send starts LoginActivity instead of posting, and the comments table stays empty.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(server.table("comments").isEmpty())
    }

    @Test
    fun theOwnerDeletesAPostAndTheFeedDropsIt() {
        // Logs in as the user that the test expects to own post 11, so the delete control is
        // shown.
        login("13800000002")
        val main = tab(R.id.mainCircle)
        main.feed(0).text("第11条动态").performClick()
        val detail = main.open<CircleDetailActivity>()
        detail.window.decorView.text("删除").performClick()
        assertEquals("确定要删除动态吗?", dialog().findViewById<TextView>(R.id.dialogDefaultTitle).text.toString())
        dialog().click(R.id.dialogDefaultConfirm)
        until { detail.isFinishing }
        assertNull(server.find("dynamics", "id", "11"))
        assertTrue(detail.isFinishing)
        // The finished screen returns isDelete=true. The feed is then expected to drop post 11
        // while post 12 stays.
        assertTrue(shadowOf(detail).resultIntent.getBooleanExtra("isDelete", false))
        until { screenText(main.feed(0)).none { it.contains("第11条动态") } }
        assertFalse(screenText(main.feed(0)).any { it.contains("第11条动态") })
        assertTrue(screenText(main.feed(0)).any { it.contains("第12条动态") })
    }

    @Test
    fun anArticleTakesLikesCommentsAndCollects() {
        login()
        val main = tab(R.id.mainCircle)
        main.feed(2).row("双眼皮术后护理").performClick()
        val detail = main.open<GankDetailActivity>()
        until { detail.findViewById<TextView>(R.id.gankDetailTitle).text.toString() == "双眼皮术后护理" }
        assertEquals("双眼皮术后护理", detail.findViewById<TextView>(R.id.gankDetailTitle).text.toString())

        detail.click(R.id.gankDetailInsideIsLike)
        // The shown count must reach 4, while the likes table holds exactly one row for article 1.
        until { detail.findViewById<TextView>(R.id.gankDetailInsideLikeNum).text.toString() == "4" }
        assertEquals("4", detail.findViewById<TextView>(R.id.gankDetailInsideLikeNum).text.toString())
        assertEquals(1, server.where("likes") { it["type"] == "article" && it["id"] == "1" }.size)

        send(detail, "学到了")
        detail.sees("学到了")
        assertTrue(detail.shows("学到了"))
        assertEquals("article", server.table("comments")[0]["type"])

        val nav = detail.findViewById<NavigationBar>(R.id.gankDetailNav)
        // The collect box toggles. The first tap adds a row with user, type and id and toasts one
        // message; the second tap removes the row and toasts the other.
        nav.collectView.performClick()
        until { lastToast() == "已收藏" }
        assertEquals("已收藏", lastToast())
        assertEquals(mapOf("user_id" to "1", "type" to "article", "id" to "1"), server.table("collects").single())
        nav.collectView.performClick()
        until { lastToast() == "已取消收藏" }
        assertEquals("已取消收藏", lastToast())
        assertTrue(server.table("collects").isEmpty())

        assertEquals("http://wx.app.example/Share/article/id/1", sharedLink(nav))
    }

    @Test
    fun aReplyToAReplyGoesToItsSender() {
        val first = comment("article", "1", "2", "有用")
        // Reply by user "3" to the first comment, whose author is user "2".
        comment("article", "1", "3", "同意", first, "2")
        login()
        val main = tab(R.id.mainCircle)
        main.feed(2).row("双眼皮术后护理").performClick()
        val detail = main.open<GankDetailActivity>()
        // The screen prints the reply as "Lily 回复 阿丽", so user "3" shows as Lily and user "2" as
        // 阿丽.
        val line = detail.window.decorView.text("Lily 回复 阿丽")
        val text = line.text as Spanned
        // the span on the reply's content, after the two names
        text.getSpans(0, text.length, ClickableSpan::class.java).maxByOrNull { text.getSpanStart(it) }!!.onClick(line)
        assertEquals("回复 Lily:", detail.findViewById<EditText>(R.id.inputEdit).hint.toString())
        send(detail, "好的")
        until { server.table("comments").size == 3 }
        val reply = server.table("comments").last()
        // The new reply points at comment first but at user "3", the sender of the tapped reply,
        // not at the first comment's author.
        assertEquals(listOf(first, "3", "1"), listOf(reply["reply_comment_id"], reply["reply_user_id"], reply["user_id"]))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFailedLoadMoreOfAPostIsAskedForAgain() {
        pages("dynamic", "12")
        // Built directly from the hotId extra with no login, since only the lists are under test.
        val detail = Robolectric.buildActivity(CircleDetailActivity::class.java, Intent().putExtra("hotId", "12")).setup().get()
        // Waiting for 评论10, the first item of page 0, means the first page is drawn before the
        // load-more.
        detail.sees("评论10")
        val refresh = detail.findViewById<SmartRefreshLayout>(R.id.circleDetailRefresh)
        failedLoadMoreIsAskedAgain(detail, refresh, "get_dynamic_comment_like", "0", "评论0")
        // back at the top, where the list's end is out of sight
        detail.findViewById<NestedScrollView>(R.id.circleDetailScroll).scrollTo(0, 0)
        // Switches to the likes list, whose requests carry type "1" on the same path.
        detail.click(R.id.circleDetailInsideRB2)
        detail.sees("粉丝10")
        failedLoadMoreIsAskedAgain(detail, refresh, "get_dynamic_comment_like", "1", "粉丝0")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFailedLoadMoreOfAnArticleIsAskedForAgain() {
        pages("article", "1")
        val detail = Robolectric.buildActivity(GankDetailActivity::class.java, Intent().putExtra("gankId", "1")).setup().get()
        detail.sees("评论10")
        val refresh = detail.findViewById<SmartRefreshLayout>(R.id.gankDetailRefresh)
        failedLoadMoreIsAskedAgain(detail, refresh, "get_admin_articl_comment_like", "0", "评论0")
        // back at the top, where the list's end is out of sight
        detail.findViewById<NestedScrollView>(R.id.gankDetailScroll).scrollTo(0, 0)
        detail.click(R.id.gankDetailInsideRB2)
        detail.sees("粉丝10")
        failedLoadMoreIsAskedAgain(detail, refresh, "get_admin_articl_comment_like", "1", "粉丝0")
    }

    // the like count answers after the comments: the comments stay shown
    @Test
    fun theLikeCountLeavesTheCommentsShown() {
        comment("dynamic", "12", "2", "好看")
        comment("article", "1", "2", "有用")
        // The comments are drawn before the count changes, so the later count answer must not hide
        // them.
        val post = Robolectric.buildActivity(CircleDetailActivity::class.java, Intent().putExtra("hotId", "12")).setup().get()
        post.sees("好看")
        // Changes the stored like count after the screen loaded, so a shown 7 can only come from
        // the getLikeShowNum call below.
        server.find("dynamics", "id", "12")!!["like_num"] = "7"
        post.getLikeShowNum(0)
        until { post.findViewById<TextView>(R.id.circleDetailInsideLikeNum).text.toString() == "7" }
        // The empty-comments view must stay GONE after the count answer is drawn.
        assertEquals(View.GONE, post.findViewById<View>(R.id.circleDetailCommentEmpty).visibility)
        val article = Robolectric.buildActivity(GankDetailActivity::class.java, Intent().putExtra("gankId", "1")).setup().get()
        article.sees("有用")
        // The article repeats the same check with its own table key and count field.
        server.find("articles", "admin_article_id", "1")!!["article_like_num"] = "7"
        article.getLikeShowNum(0)
        until { article.findViewById<TextView>(R.id.gankDetailInsideLikeNum).text.toString() == "7" }
        assertEquals(View.GONE, article.findViewById<View>(R.id.gankDetailCommentEmpty).visibility)
    }

    // a collect the server never got is undone, without a cancel sent for it
    @Test
    fun aFailedCollectIsUndoneAndSendsNothingMore() {
        login()
        val detail = Robolectric.buildActivity(GankDetailActivity::class.java, Intent().putExtra("gankId", "1")).setup().get()
        until { detail.findViewById<TextView>(R.id.gankDetailTitle).text.toString() == "双眼皮术后护理" }
        val box = detail.findViewById<NavigationBar>(R.id.gankDetailNav).collectView
        // The add request fails inside this block. The wait lasts until the request was seen and
        // the box is unchecked again, and settle(1000) leaves time for any follow-up request to
        // show up in the log.
        server.answering("add_collect_admin_article", { null }) {
            box.performClick()
            until { server.requests.any { it["path"] == "add_collect_admin_article" } && !box.isChecked }
            settle(1000)
        }
        assertFalse(box.isChecked)
        // Only one collect-related path was ever requested, the failed add; no cancel was sent for
        // the undone collect.
        assertEquals(listOf("add_collect_admin_article"), server.requests.map { it["path"] }.filter { it!!.contains("collect_admin_article") })
        // With the normal answer back, the same box collects again and the server keeps one row.
        box.performClick()
        until { lastToast() == "已收藏" }
        assertEquals(1, server.table("collects").size)
    }
}
