/*
 * Robolectric tests that drive the case screens against a BackendServer: the list of all cases
 * with its city, tag and sort filters and paging, the actions on each case row, the case detail
 * with collecting, deleting and modifying, and publishing a new case with photos, tags, goods and
 * diaries. The top-level helpers find views by exact text (withText, row) and write real JPEG
 * files (photo) that are handed to the pickers. Each test reaches its screen through allCases,
 * detail or publishScreen, acts by clicking views and feeding activity results back by hand, then
 * checks toasts and on-screen texts together with the server's tables and request log. The one
 * test that removes a server route puts it back in finally.
 */
package com.live.tobebeauty.cases

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.cases.CaseAddOrdersActivity
import com.live.tobebeauty.activity.cases.CaseAddTagsActivity
import com.live.tobebeauty.activity.cases.CaseAllActivity
import com.live.tobebeauty.activity.cases.CaseDetailActivity
import com.live.tobebeauty.activity.cases.CasePublishActivity
import com.live.tobebeauty.activity.cases.ModifyCaseActivity
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.answered
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.appReady
import com.live.tobebeauty.buy.asked
import com.live.tobebeauty.buy.failedPageIsAskedAgain
import com.live.tobebeauty.buy.failingPageOnce
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.loadMore
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.click
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.descendants
import com.live.tobebeauty.found
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.opened
import com.live.tobebeauty.pick
import com.live.tobebeauty.shows
import com.live.tobebeauty.tab
import com.live.tobebeauty.texts
import com.live.tobebeauty.until
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayer
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Matches the whole text exactly, so a label such as 完成 or 发布 is not confused with a longer text
 * containing it; the first matching TextView in tree order is returned, and found labels the
 * lookup with text.
 */
fun View.withText(text: String) = found(text) { descendants().firstOrNull { it is TextView && it.text.toString() == text } }

/** The list row (a RecyclerView child) that shows the text. */
fun View.row(text: String): View = found(text) { descendants().filter { it.parent is RecyclerView }.firstOrNull { r -> r.descendants().any { it is TextView && it.text.toString() == text } } }

/**
 * Searches from the window's decor view, so rows in any list or fragment of the activity qualify
 * and the first match in tree order wins.
 */
fun Activity.row(text: String) = window.decorView.row(text)

/** A real small JPEG in the app's files, as the photo picker would hand it over. */
fun photo(name: String): String {
    // The path depends only on name, so two calls with the same name write the same file and the
    // later call replaces it.
    val file = File(RuntimeEnvironment.getApplication().filesDir, "$name.jpg")
    // A 64 by 64 single-colour bitmap keeps the file small while still being a real, decodable
    // image.
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(0xFFCC8899.toInt())
    // use closes the stream even if compress throws; the JPEG is fully written before the path is
    // returned.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file.path
}

/**
 * Runs under Robolectric, which simulates activities, dialogs, popup windows and the main looper
 * on the JVM; one test adds a screen-size qualifier through Config.
 */
@RunWith(RobolectricTestRunner::class)
class CasesTest {
    /**
     * Assigned in start before every test; tests read and change its tables with find, where,
     * table and insert, swap its routes and inspect its request log.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
        // Called for every test because several of them open photo pickers; some tests also deny
        // RECORD_AUDIO on top of this.
        grantMedia()
    }

    /**
     * Waits for the case fragment's data before tapping the all button, because
     * allWaitsForItsFilterData shows that the tap only shows a toast until that data is there.
     */
    private fun allCases(): CaseAllActivity {
        val main = tab(R.id.mainCase)
        until { main.caseFragment.data != null }
        main.click(R.id.caseAll)
        // Returns the CaseAllActivity that the tap started, but only once a case cover view exists
        // in it, so callers can look up rows right away.
        return main.opened<CaseAllActivity>().also { all -> until { all.window.decorView.descendants().any { it.id == R.id.itemCaseCover } } }
    }

    @Test
    fun allWaitsForItsFilterData() {
        // The route is taken out of the map and its handler kept, so the server has no handler for
        // the filter data during this test; !! fails at once if no route has that name.
        val route = server.routes.remove("get_case_filter_data")!!
        try {
            val main = tab(R.id.mainCase)
            main.click(R.id.caseAll)
            // With no filter data the tap only shows this toast.
            assertEquals("还在加载数据哦, 请稍等~", lastToast())
            // generateSequence keeps taking started intents until nextStartedActivity returns
            // null, so every activity the tab started is checked, not just the latest one.
            assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == CaseAllActivity::class.java.name })
        } finally {
            // Put back in finally so the route returns even when an assertion above throws.
            server.routes["get_case_filter_data"] = route
        }
    }

    @Test
    fun allCasesFilterByCityTagAndSort() {
        // Changed before allCases so the first list the screen fetches already carries the new
        // like count of dynamic 1.
        server.find("dynamics", "id", "1")!!["like_num"] = "5"
        val all = allCases()
        assertTrue(all.shows("玻尿酸填充视频"))
        assertTrue(all.shows("埋线双眼皮一个月"))
        // Left and right filter list views in tree order: index 1 is used for cities and indexes 2
        // and 3 for the two tag levels; the sort list is found separately as the last ListView.
        val lists = all.window.decorView.descendants().filter { it.id == R.id.rightListView || it.id == R.id.leftListView }.map { it as ListView }.toList()
        // city: the hot cities after "全国"
        lists[1].performItemClick(null, 2, 2)
        // Polled and then asserted, so the checks run on the list reloaded for the chosen city and
        // not on the one shown before it.
        until { all.shows("玻尿酸填充视频") && !all.shows("埋线双眼皮一个月") }
        assertTrue(all.shows("玻尿酸填充视频"))
        assertFalse(all.shows("埋线双眼皮一个月"))
        // tag 鼻部 / 隆鼻, still in 上海
        lists[2].performItemClick(null, 2, 2)
        // Index 1 of list 3 picks a child of the tag chosen in list 2.
        lists[3].performItemClick(null, 1, 1)
        // Keeps only texts containing 动态 or 视频, the words in these case titles, so exactly one
        // titled row may remain.
        until { all.texts().filter { it.contains("动态") || it.contains("视频") } == listOf("第4条动态：术后恢复日记") }
        assertEquals(listOf("第4条动态：术后恢复日记"), all.texts().filter { it.contains("动态") || it.contains("视频") })
        // all cities, tag 眼部: newest first, then most liked first
        val reloads = server.requests.count { it["path"] == "get_filter_case_list" }
        lists[1].performItemClick(null, 0, 0)
        lists[2].performItemClick(null, 1, 1)
        lists[3].performItemClick(null, 0, 0)
        // Only these two titles are compared, in list order, so other rows can neither help nor
        // break the check.
        until { all.texts().filter { it == "埋线双眼皮一个月" || it.startsWith("第3条") } == listOf("埋线双眼皮一个月", "第3条动态：术后恢复日记") }
        // both reloads (city, tag) have reached the stand-in and are answered before the sort's, so a late one can't follow it
        until { server.requests.count { it["path"] == "get_filter_case_list" } >= reloads + 2 }
        // Runs after the request count reaches reloads + 2, for example 5 when 3 list requests
        // were logged before the picks.
        answered()
        assertEquals(listOf("埋线双眼皮一个月", "第3条动态：术后恢复日记"), all.texts().filter { it == "埋线双眼皮一个月" || it.startsWith("第3条") })
        (all.window.decorView.descendants().filter { it is ListView }.last() as ListView).performItemClick(null, 1, 1)
        // After the tap on item 1 of the sort list, the same two titles must appear in swapped
        // order.
        until { all.texts().filter { it == "埋线双眼皮一个月" || it.startsWith("第3条") } == listOf("第3条动态：术后恢复日记", "埋线双眼皮一个月") }
        assertEquals(listOf("第3条动态：术后恢复日记", "埋线双眼皮一个月"), all.texts().filter { it == "埋线双眼皮一个月" || it.startsWith("第3条") })
    }

    @Test
    fun aFailedLoadMoreIsAskedForAgain() {
        // eight older cases: the two oldest come on page 1
        val case = server.find("cases", "case_id", "1")!!
        // Eight copies of case 1 without its case_id, each with its own title and a create_time
        // one day after the previous copy, so 旧案例0 is the oldest of them and 旧案例7 the newest.
        repeat(8) { server.insert("cases", "case_id", case.filterKeys { it != "case_id" } + mapOf("case_title" to "旧案例$it", "create_time" to "2020-01-0${it + 1} 10:00:00")) }
        // The list is opened inside this block, so both its first load and the load-more below run
        // under failingPageOnce.
        server.failingPageOnce("get_filter_case_list") {
            val all = allCases()
            val refresh = all.findViewById<SmartRefreshLayout>(R.id.viewRefresh)
            // The first load-more asks for page 1.
            refresh.loadMore()
            // Waits until the server has logged that page 1 request before load-more is triggered
            // again.
            server.asked("get_filter_case_list", "page" to "1")
            // Load-more is triggered again on every poll until 旧案例0, which only page 1 holds, is
            // shown.
            until { refresh.loadMore(); all.shows("旧案例0") }
        }
        // Page 0 from the opening load, then page 1 twice: the page that failed is requested again
        // instead of moving on to page 2.
        assertEquals(listOf("0", "1", "1"), server.requests.filter { it["path"] == "get_filter_case_list" }.map { it["page"] })
    }

    @Test
    fun caseRowsLikeCommentShareFollowTagAndPlay() {
        // The logged-in user is the one stored as user_id 1 in the likes and follows rows checked
        // below.
        login()
        val all = allCases()
        // Gives access to the latest popup window, which the comment button of a row opens.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // like the latest diary, then open it for a comment
        all.row("第3条动态：术后恢复日记").findViewById<View>(R.id.itemCaseComment).performClick()
        var pop = app.latestPopupWindow!!.contentView
        pop.findViewById<CheckBox>(R.id.commentLike).performClick()
        until { lastToast() == "点赞成功" }
        assertEquals("点赞成功", lastToast())
        // The new like row carries id 3, the diary of the row that was clicked.
        assertEquals("3", server.find("likes", "user_id", "1")!!["id"])
        pop.findViewById<View>(R.id.commentComment).performClick()
        // The comment action is checked on the started intent: CircleDetailActivity with hotId 3
        // and isComment true.
        val comment = shadowOf(all).nextStartedActivity
        assertEquals(CircleDetailActivity::class.java.name, comment.component!!.className)
        assertEquals("3", comment.getStringExtra("hotId"))
        assertTrue(comment.getBooleanExtra("isComment", false))
        // a case with no diary
        val row = all.row("玻尿酸填充视频")
        row.findViewById<View>(R.id.itemCaseComment).performClick()
        // Fetched again because this row opened a new popup window.
        pop = app.latestPopupWindow!!.contentView
        val like = pop.findViewById<CheckBox>(R.id.commentLike)
        like.performClick()
        assertEquals("这个案例没有动态哦", lastToast())
        // For a case without a diary the like is refused with a toast and the checkbox stays
        // unchecked after the click.
        assertFalse(like.isChecked)
        // share: the copied link names the case
        pop.findViewById<View>(R.id.commentRepeat).performClick()
        // The copy button of the latest dialog, the share dialog, reports success with a toast.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareCopy).performClick()
        assertEquals("复制成功!", lastToast())
        // follow its author
        row.findViewById<TextView>(R.id.itemCaseFollow).performClick()
        // The label changes only once the server answers, so the test waits for 已关注 before
        // checking the follows row from user 1 to user 3.
        until { row.findViewById<TextView>(R.id.itemCaseFollow).text.toString() == "已关注" }
        assertEquals("已关注", row.findViewById<TextView>(R.id.itemCaseFollow).text.toString())
        assertTrue(server.where("follows") { it["user_id"] == "1" && it["to_user_id"] == "3" }.isNotEmpty())
        // a tag chip opens the goods of that tag
        row.withText("玻尿酸填充").performClick()
        // The tag chip starts BuyAllActivity with the chip's third-level tag, id 321, as the
        // serialized tagData extra.
        val buyAll = shadowOf(all).nextStartedActivity
        assertEquals(BuyAllActivity::class.java.name, buyAll.component!!.className)
        assertEquals("321", (buyAll.getSerializableExtra("tagData") as TagEntity.DataBean.Tag2Bean.Tag3Bean).tag_id)
        // the video plays in the row
        val video = row.findViewById<NiceVideoPlayer>(R.id.itemCaseVideo)
        assertEquals(View.VISIBLE, video.visibility)
        (video.getChildAt(video.childCount - 1)).performClick()
        // assertSame demands the very player instance from this row, not just any current player.
        assertSame(video, NiceVideoPlayerManager.instance().currentNiceVideoPlayer)
    }

    /**
     * Builds CaseDetailActivity directly with a caseId extra, runs it through setup and calls
     * settle(500) before returning it.
     */
    private fun detail(caseId: String) = Robolectric.buildActivity(CaseDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity::class.java).putExtra("caseId", caseId)).setup().get().also { settle(500) }

    /**
     * All views under the given navigation bar, used to find its collect checkbox.
     */
    private fun Activity.nav(id: Int) = findViewById<View>(id).descendants()

    @Test
    fun caseDetailShowsPhotosDiariesGoodsAndSimilarCasesAndCollects() {
        login()
        val all = allCases()
        all.row("第3条动态：术后恢复日记").findViewById<View>(R.id.itemCaseCover).performClick()
        val detail = all.opened<CaseDetailActivity>()
        // The diary titles in display order, which the index button reverses.
        fun diaries() = detail.texts().filter { it.endsWith("术后恢复日记") }
        detail.sees("全切双眼皮三个月", "术后第92天")
        assertTrue(detail.shows("全切双眼皮三个月"))
        assertTrue(detail.shows("术后第92天"))
        // Diaries are listed newest first: diary 3 before diary 1.
        until { diaries() == listOf("第3条动态：术后恢复日记", "第1条动态：术后恢复日记") }
        assertEquals(listOf("第3条动态：术后恢复日记", "第1条动态：术后恢复日记"), diaries())
        // The index button flips the order to oldest first.
        detail.click(R.id.caseDetailIndex)
        until { diaries() == listOf("第1条动态：术后恢复日记", "第3条动态：术后恢复日记") }
        assertEquals(listOf("第1条动态：术后恢复日记", "第3条动态：术后恢复日记"), diaries())
        // Opening the detail stores a history row for user 1 with id 1 and type 1.
        until { server.find("history", "user_id", "1") != null }
        assertEquals("1", server.find("history", "user_id", "1")!!["id"])
        assertEquals("1", server.find("history", "user_id", "1")!!["type"])
        // photos: the after-front one is the fourth of six
        detail.click(R.id.caseDetailAfter11)
        // The photo tap starts a viewer holding all six case photos; in the zero-based list that
        // photo sits at index 3 and its URL ends with c1a1.jpg.
        val photos = shadowOf(detail).nextStartedActivity
        assertEquals(6, photos.getStringArrayListExtra("images")!!.size)
        assertTrue(photos.getStringArrayListExtra("images")!![3].endsWith("c1a1.jpg"))
        // the linked good opens with the case
        until { detail.findViewById<TextView>(R.id.caseDetailFollow).text.toString() == "已关注" }
        // The follow state comes from the server after the detail loads, so it is polled before it
        // is asserted.
        assertEquals("已关注", detail.findViewById<TextView>(R.id.caseDetailFollow).text.toString())
        detail.sees("全切双眼皮 自然款")
        assertTrue(detail.shows("全切双眼皮 自然款"))
        detail.click(R.id.caseDetailGood)
        // The good starts BuyCommodityDetailActivity with both the commodity id and the case id,
        // each 1.
        val good = shadowOf(detail).nextStartedActivity
        assertEquals(BuyCommodityDetailActivity::class.java.name, good.component!!.className)
        assertEquals("1", good.getStringExtra("commodityId"))
        assertEquals("1", good.getStringExtra("caseId"))
        // similar cases and all of that tag
        detail.sees("埋线双眼皮一个月", "查看全部2个案例")
        assertTrue(detail.shows("埋线双眼皮一个月"))
        assertTrue(detail.shows("查看全部2个案例"))
        // The link opens the list filtered by tag 111 through the selectTag extra.
        detail.click(R.id.caseDetailOtherAll)
        assertEquals("111", detail.opened<CaseAllActivity>().intent.getStringExtra("selectTag"))
        // collect and uncollect
        val star = detail.nav(R.id.caseDetailNav).first { it is CheckBox } as CheckBox
        // The first CheckBox under the nav is the collect star; each tap adds or removes a
        // collects row of type case.
        star.performClick()
        until { lastToast() == "已收藏" }
        assertEquals("已收藏", lastToast())
        // The collects row stores id 1, the id of the case.
        assertEquals("1", server.find("collects", "type", "case")!!["id"])
        star.performClick()
        until { lastToast() == "已取消收藏" }
        assertEquals("已取消收藏", lastToast())
        // After the second tap no row of type case remains.
        assertNull(server.find("collects", "type", "case"))
    }

    @Test
    fun aFailedCollectRevertsTheStarWithoutAnotherRequest() {
        login()
        val detail = detail("1")
        // The star has to be shown, not just present; on the owner's detail it is hidden (see
        // theOwnerDeletesACase).
        val star = found("star") { detail.nav(R.id.caseDetailNav).firstOrNull { it is CheckBox && it.isShown } as CheckBox? }
        // Inside this block the collect route answers through a lambda that returns null.
        server.answering("add_collect_case", { null }) {
            star.performClick()
            server.asked("add_collect_case")
            // The star, checked by the tap, has to return to unchecked after the failed reply.
            until { !star.isChecked }
            settle(1000)
            assertFalse(star.isChecked)
            // After settle(1000) the log must hold exactly one request ending in collect_case, so
            // no further collect request was sent.
            assertEquals(listOf("add_collect_case"), server.requests.map { it["path"] }.filter { it!!.endsWith("collect_case") })
        }
    }

    @Test
    fun theLoadingCoverGoesWhenTheCaseDoesNotLoad() {
        // a case the stand-in does not have, then no answer at all
        val missing = detail("99")
        // The only check is that the EmptyView stops showing; no error text is asserted.
        until { !missing.findViewById<EmptyView>(R.id.caseDetailEmpty).isShowing }
        // Second case: the detail route answers null for case 1, and the cover must still go away.
        server.answering("get_user_case", { null }) {
            val failed = detail("1")
            until { !failed.findViewById<EmptyView>(R.id.caseDetailEmpty).isShowing }
        }
    }

    @Test
    fun theOwnerDeletesACase() {
        // Logs in as the owner of case 3, who gets the menu instead of the collect star.
        login("13800000002")
        val detail = detail("3")
        until { detail.findViewById<View>(R.id.caseDetailMenu).isShown }
        // No CheckBox under the nav is shown to the owner.
        assertFalse(detail.nav(R.id.caseDetailNav).any { it is CheckBox && it.isShown })
        detail.click(R.id.caseDetailMenu)
        // The menu opens a popup window; its delete item then asks for confirmation through a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.itemMenuDelete).performClick()
        confirmDialog()
        until { lastToast() == "已删除案例" }
        assertEquals("已删除案例", lastToast())
        assertNull(server.find("cases", "case_id", "3"))
        // The result intent carries isDelete true and the activity is finishing.
        assertTrue(shadowOf(detail).resultIntent.getBooleanExtra("isDelete", false))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun theOwnerModifiesTitleAndPhotos() {
        login("13800000002")
        val detail = detail("1")
        // The owner's menu appears only once the case has loaded.
        until { detail.findViewById<View>(R.id.caseDetailMenu).isShown }
        detail.click(R.id.caseDetailMenu)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.itemMenuModify).performClick()
        // The modify screen is started for a result and built from that same intent, so its result
        // can be handed back to the detail.
        val started = shadowOf(detail).nextStartedActivityForResult
        val modify = detail.opened<ModifyCaseActivity>(started.intent)
        // The title field is filled from the loaded case before it is edited.
        until { modify.findViewById<EditText>(R.id.caseModifyTitle).text.toString() == "全切双眼皮三个月" }
        assertEquals("全切双眼皮三个月", modify.findViewById<EditText>(R.id.caseModifyTitle).text.toString())
        modify.findViewById<EditText>(R.id.caseModifyTitle).setText("全切双眼皮半年")
        // the picker needs no microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // Only the after-surgery side photo is replaced; the other photos keep their stored URLs.
        modify.click(R.id.caseModifyAfterSide)
        modify.pick(photo("side"))
        modify.window.decorView.withText("完成").performClick()
        until { lastToast() == "修改成功" }
        val case = server.find("cases", "case_id", "1")!!
        assertEquals("全切双眼皮半年", case["case_title"])
        // after_surgery_img is a comma-separated list: the first after photo still ends with
        // c1a1.jpg, and the third, the side photo, now has a newly uploaded /oss/files/ URL.
        val after = case["after_surgery_img"].toString().split(",")
        assertTrue(after[0].endsWith("c1a1.jpg"))
        assertTrue(after[2].contains("/oss/files/") && !after[2].endsWith("c1a3.jpg"))
        assertTrue(shadowOf(modify).resultIntent.getBooleanExtra("isModify", true))
        // The modify result is handed back by hand, after which the detail has to show the new
        // title.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(modify).resultIntent)
        detail.sees("全切双眼皮半年")
        assertTrue(detail.shows("全切双眼皮半年"))
    }

    @Test
    fun publishingNeedsLevelTwo() {
        // As a guest, the publish button starts LoginActivity among the started activities.
        val guest = tab(R.id.mainCase)
        guest.click(R.id.casePublish)
        assertTrue(generateSequence { shadowOf(guest).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
        // This account is below level two, so the publish button only shows the toast below.
        login("13800000003")
        val main = tab(R.id.mainCase)
        main.click(R.id.casePublish)
        assertEquals("只有vip2以上的用户才能发布案例, 请去完善信息提升等级吧~", lastToast())
    }

    /**
     * Logs in the default user, who may publish, and returns the CasePublishActivity that the
     * publish button started.
     */
    private fun publishScreen(): CasePublishActivity {
        login()
        val main = tab(R.id.mainCase)
        main.click(R.id.casePublish)
        return main.opened<CasePublishActivity>()
    }

    /**
     * Photo slot ids in order: three before-surgery slots, then three after-surgery slots; index
     * ranges 0..2 and 3..5 follow that split.
     */
    private val slots = intArrayOf(R.id.casePublishBeforeFront, R.id.casePublishBeforeQuarter, R.id.casePublishBeforeSide,
        R.id.casePublishAfterFront, R.id.casePublishAfterQuarter, R.id.casePublishAfterSide)

    /** Adds a photo to the first diary from the picker or, as the camera screen answers, from the camera. */
    private fun CasePublishActivity.addDiaryPhoto(camera: Boolean = false) {
        // The diary's nine-photo layout; its last RecyclerView child is the item that is clicked
        // to add a photo, which opens the source dialog.
        val bga = window.decorView.descendants().first { it.id == R.id.itemCasePublishBGA } as ViewGroup
        bga.descendants().last { it.parent is RecyclerView }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(if (camera) R.id.publishDialogCamera else R.id.publishDialogLocalPhoto).performClick()
        // From the picker the file is handed over through pick; from the camera, the started
        // activity's result is answered with an images list holding one photo.
        if (!camera) pick(photo("diary"))
        else shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("images", arrayListOf(photo("camera"))))
    }

    @Test
    fun publishChecksEachPartInOrder() {
        val publish = publishScreen()
        // Taps 发布 and returns the latest toast, so each step sees the message for the first part
        // that is still missing.
        fun send(): String? {
            publish.window.decorView.withText("发布").performClick()
            return lastToast()
        }
        assertEquals("请填写案例标题", send())
        publish.findViewById<EditText>(R.id.casePublishTitle).setText("我的案例")
        assertEquals("请补充术前图片", send())
        // Fills the three before slots, so the next missing part is the after photos.
        for (i in 0..2) { publish.click(slots[i]); publish.pick(photo("p$i")) }
        assertEquals("请补充术后图片", send())
        for (i in 3..5) { publish.click(slots[i]); publish.pick(photo("p$i")) }
        assertEquals("请选择相关标签", send())
        publish.click(R.id.casePublishAddTag)
        // The tag picker's result is given by hand: tag 111 and its name, each as a string list.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("tagIds", arrayListOf("111")).putStringArrayListExtra("tags", arrayListOf("全切双眼皮")))
        // the tag picker reopens with that one tag and takes another
        publish.click(R.id.casePublishAddTag)
        // Reopened for a result from the same screen; its intent carries the one chosen tag.
        val again = publish.opened<CaseAddTagsActivity>(shadowOf(publish).nextStartedActivityForResult.intent)
        again.window.decorView.withText("埋线双眼皮").performClick()
        // a tap on a chip's cross drops its tag
        again.findViewById<ViewGroup>(R.id.addTagsFlow).getChildAt(0).performClick()
        again.window.decorView.withText("完成").performClick()
        // Only 112 remains after 111's chip was dropped; this result is only checked, not handed
        // back, so the publish screen keeps tag 111.
        assertEquals(arrayListOf("112"), shadowOf(again).resultIntent.getStringArrayListExtra("tagIds"))
        assertEquals("请补充日记照片", send())
        publish.addDiaryPhoto()
        assertEquals("请补充日记内容", send())
        // Nine more diaries make ten together with the first; the tenth add is refused with a
        // toast.
        for (i in 1..9) publish.click(R.id.casePublishAddCircle)
        assertEquals(10, publish.adapter.dataSource.size)
        publish.click(R.id.casePublishAddCircle)
        assertEquals("最多添加10条日记", lastToast())
        // Every send stopped at a check, so the cases table still holds its 4 rows.
        assertTrue(server.table("cases").size == 4)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFailedLoadMoreOfATagsGoodsIsAskedForAgain() {
        // 眼部 gets ten more goods: two pages
        val seed = server.find("goods", "goods_id", "1")!!
        // Copies of goods 1 differ only in goods_id, 100 + i for i from 0 to 9, giving ids 100 to
        // 109.
        repeat(10) { i -> server.table("goods").add(LinkedHashMap(seed).apply { put("goods_id", "${100 + i}") }) }
        appReady()
        // Waits for Preferences.tagList to be filled after appReady, before the goods screen is
        // built.
        until { Preferences.tagList.isNotEmpty() }
        // Opened directly with an empty goodsIds string and an empty image list.
        val intent = Intent(RuntimeEnvironment.getApplication(), CaseAddOrdersActivity::class.java).putExtra("goodsIds", "").putStringArrayListExtra("goodsImgs", arrayListOf())
        val goods = Robolectric.buildActivity(CaseAddOrdersActivity::class.java, intent).setup().get()
        // Switching to page 1 sends that page's first request, page 0 for tag 1.
        goods.findViewById<android.support.v4.view.ViewPager>(R.id.caseAddOrderViewPager).currentItem = 1
        server.asked("update_cart_spec_id", "tag_id" to "1", "page" to "0")
        server.failedPageIsAskedAgain(goods.findViewById(R.id.addSelectRefresh), "update_cart_spec_id")
    }

    @Test
    fun publishACaseWithTagsGoodsAndADiary() {
        // An order of goods 4 for user 1, so goods 4 can be picked from the user's orders.
        server.table("orders").add(mutableMapOf<String, Any>("order_id" to "1", "user_id" to "1", "goods_id" to "4"))
        val publish = publishScreen()
        // the pickers and the camera need no microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        publish.findViewById<EditText>(R.id.casePublishTitle).setText("我的隆鼻案例")
        // Fills all six photo slots, each with its own file p0 to p5.
        slots.forEachIndexed { i, id -> publish.click(id); publish.pick(photo("p$i")) }
        // tags: at most three
        publish.click(R.id.casePublishAddTag)
        var started = shadowOf(publish).nextStartedActivityForResult
        val tags = publish.opened<CaseAddTagsActivity>(started.intent)
        // once the tags are in, the screen sets its first category's tags again 100 ms later
        tags.sees("全切双眼皮")
        // Advances the main looper by 100 ms so the delayed reset is done before any tag is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tags.window.decorView.withText("完成").performClick()
        // With no tag chosen, 完成 is refused.
        assertEquals("请至少选择一个标签", lastToast())
        tags.window.decorView.withText("全切双眼皮").performClick()
        tags.window.decorView.withText("埋线双眼皮").performClick()
        tags.window.decorView.withText("鼻部").performClick()
        // settle(300) after switching the category gives its tags time to be drawn before one is
        // tapped.
        settle(300)
        tags.window.decorView.withText("假体隆鼻").performClick()
        tags.window.decorView.withText("皮肤").performClick()
        settle(300)
        // This fourth tag goes past the limit; the published case keeps only 111, 112 and 211.
        tags.window.decorView.withText("玻尿酸填充").performClick()
        tags.window.decorView.withText("完成").performClick()
        // The tag screen's result is handed to the publish screen by hand, as both activities are
        // driven separately here.
        shadowOf(publish).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(tags).resultIntent)
        // goods: one from my orders, one of a tag
        publish.click(R.id.casePublishAddOrder)
        started = shadowOf(publish).nextStartedActivityForResult
        val goods = publish.opened<CaseAddOrdersActivity>(started.intent)
        goods.window.decorView.withText("完成").performClick()
        // With no goods selected, 完成 is refused with a toast.
        assertEquals("请选择至少一项商品", lastToast())
        goods.row("假体隆鼻 公立名医").performClick()
        // Page 1 of the pager lists goods of a tag; 全切双眼皮 自然款 is goods 1, so goods_ids becomes 4,1
        // in pick order.
        goods.findViewById<android.support.v4.view.ViewPager>(R.id.caseAddOrderViewPager).currentItem = 1
        settle(300)
        goods.row("全切双眼皮 自然款").performClick()
        goods.window.decorView.withText("完成").performClick()
        shadowOf(publish).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(goods).resultIntent)
        // the diary: a photo from the picker and one from the camera, and one more that the preview leaves unselected
        publish.addDiaryPhoto()
        publish.addDiaryPhoto(camera = true)
        publish.addDiaryPhoto()
        val photos = publish.window.decorView.descendants().first { it.id == R.id.itemCasePublishBGA } as BGASortableNinePhotoLayout
        // onRVItemClick on position 0 acts as a tap on the first photo; pick then answers with the
        // first two of the diary's images.
        photos.onRVItemClick(photos, View(publish), 0)
        publish.pick(*publish.adapter.dataSource[0].images.take(2).toTypedArray())
        publish.findViewById<EditText>(R.id.itemCasePublishContent).setText("术后第一天，有点肿")
        publish.window.decorView.withText("发布").performClick()
        // The screen finishes once publishing succeeds.
        until { publish.isFinishing }
        assertEquals("发布成功", lastToast())
        val case = server.find("cases", "case_title", "我的隆鼻案例")!!
        assertEquals("111,112,211", case["tag_ids"])
        assertEquals("4,1", case["goods_ids"])
        // All three before photos were uploaded, so each carries an /oss/files/ URL.
        assertEquals(3, case["before_surgery_img"].toString().split(",").filter { it.contains("/oss/files/") }.size)
        // The diary is found through the id of the new case.
        val diary = server.find("dynamics", "case_id", case["case_id"])!!
        assertEquals("术后第一天，有点肿", diary["dynamic_content"])
        // Two diary images were uploaded, matching the two kept in the preview.
        assertEquals(2, diary["imgs_url"].toString().split(",").filter { it.contains("/oss/files/") }.size)
        // it shows in the lists
        assertTrue(allCases().shows("术后第一天，有点肿"))
    }
}
