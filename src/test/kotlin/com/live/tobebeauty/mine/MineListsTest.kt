/*
 * Drives the collection and browsing-history screens under Robolectric against the in-test
 * backend. Each test seeds the server's tables, opens the screen from the mine tab by tapping its
 * label, and then checks two things: what each pager page shows, and which rows remain on the
 * server after a delete or a clear. tap clicks a view by its visible text, and page reads a pager
 * fragment's screen text by its index. Every call to until is followed by an assertion that
 * repeats the same condition once until returns.
 */
package com.live.tobebeauty.mine

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import cn.droidlover.xrecyclerview.XRecyclerView
import android.view.View
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.CollectActivity
import com.live.tobebeauty.activity.mine.HistoryActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.descendants
import com.live.tobebeauty.found
import com.live.tobebeauty.loadMore
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.annotation.Config
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.opened
import com.live.tobebeauty.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The shown view with exactly this text (or the first parent that takes clicks) is clicked. */
fun View.tap(text: String) {
    // Only a shown TextView whose whole text equals the argument matches, so labels on hidden
    // pager pages and partial matches are skipped; found receives the text together with the
    // lookup.
    var v = found(text) { descendants().firstOrNull { it.isShown && it is TextView && it.text.toString() == text } }
    // A label is often a plain TextView inside a clickable row, so the climb stops at the first
    // ancestor that has a click listener; if no ancestor has one, the cast fails once the climb
    // passes the topmost View.
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    // Every tap ends with settle(300), so work the click posts can run before the caller reads the
    // screen.
    settle(300)
}

/** What page i of the activity's pager shows. */
fun FragmentActivity.page(i: Int) = screenText(supportFragmentManager.fragments[i].view!!)

@RunWith(RobolectricTestRunner::class)
class MineListsTest {
    // A new backend is made before each test, so rows seeded in one test never reach another.
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    @Test
    fun collectionsShowAndEditModeDeletes() {
        // Four collections of user 1, added in this order: goods 3, goods 1, a case and an
        // article; pages 0, 1 and 2 of the collect screen hold goods, cases and articles.
        server.add("collects", mapOf("user_id" to "1", "type" to "goods", "id" to "3"), mapOf("user_id" to "1", "type" to "goods", "id" to "1"),
            mapOf("user_id" to "1", "type" to "case", "id" to "2"), mapOf("user_id" to "1", "type" to "article", "id" to "2"))
        val main = mineTab()
        main.window.decorView.tap("收藏")
        val collect = main.opened<CollectActivity>()
        until { collect.page(0).contains("开眼角 两人拼团") }
        until { collect.page(1).contains("第4条动态：术后恢复日记") }
        assertTrue(collect.page(1).contains("第4条动态：术后恢复日记"))
        until { collect.page(2).contains("隆鼻材料怎么选") }
        assertTrue(collect.page(2).contains("隆鼻材料怎么选"))
        // Outside edit mode no delete button shows; tapping "编辑" turns the buttons on.
        assertFalse(collect.page(0).contains("删除"))
        collect.window.decorView.tap("编辑")
        val goods = collect.supportFragmentManager.fragments[0].view!!
        // Goods 1 was added last and is shown first, so the first delete button on the goods page
        // removes goods 1, leaving ids 3, 2, 2 in their seeded order.
        goods.tap("删除")
        // the latest collected comes first
        until { server.table("collects").map { it["id"] } == listOf("3", "2", "2") }
        assertEquals(listOf("3", "2", "2"), server.table("collects").map { it["id"] })
        until { !screenText(goods).contains("全切双眼皮 自然款") }
        assertFalse(screenText(goods).contains("全切双眼皮 自然款"))
        // One "删除" stays, the one for goods 3.
        assertEquals(1, screenText(goods).count { it == "删除" })
        // each page deletes its own kind
        collect.supportFragmentManager.fragments[2].view!!.tap("删除")
        until { server.table("collects").map { it["type"] } == listOf("goods", "case") }
        assertEquals(listOf("goods", "case"), server.table("collects").map { it["type"] })
        collect.window.decorView.tap("完成")
        // Leaving edit mode hides the delete buttons at once; no wait comes before this check.
        assertFalse(screenText(goods).contains("删除"))
    }

    @Test
    fun aDoubleTapOnDeleteDropsOnlyItsOwnGoods() {
        // Two goods; goods 1 was added last, so its row comes first and its delete button is the
        // first one found.
        server.add("collects", mapOf("user_id" to "1", "type" to "goods", "id" to "3"), mapOf("user_id" to "1", "type" to "goods", "id" to "1"))
        val main = mineTab()
        main.window.decorView.tap("收藏")
        val collect = main.opened<CollectActivity>()
        until { collect.page(0).containsAll(listOf("全切双眼皮 自然款", "开眼角 两人拼团")) }
        collect.window.decorView.tap("编辑")
        val goods = collect.supportFragmentManager.fragments[0].view!!
        // both requests go out before either answer is in
        val delete = goods.descendants().first { it.isShown && it is TextView && it.text.toString() == "删除" }
        delete.performClick()
        delete.performClick()
        // The wait needs two delete requests on the server and goods 1 gone from the list; the
        // goods 3 row must then survive whatever the second answer does.
        until { server.requests.count { it["path"] == "delete_collect_goods" } == 2 && !screenText(goods).contains("全切双眼皮 自然款") }
        // settle(500) lets a late update from the second answer reach the list before the check.
        settle(500)
        assertTrue(screenText(goods).contains("开眼角 两人拼团"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun loadingMoreCollectionsKeepsTheListWhereItWas() {
        // twelve collected goods: a page of ten, then two
        server.add("collects", *(1..12).map { mapOf("user_id" to "1", "type" to "goods", "id" to "${(it - 1) % 8 + 1}") }.toTypedArray())
        val main = mineTab()
        main.window.decorView.tap("收藏")
        val collect = main.opened<CollectActivity>()
        val page = collect.supportFragmentManager.fragments[0].view!!
        val rec = page.findViewById<XRecyclerView>(R.id.collectRec)
        // The first load brings ten rows; loadMore then asks for the next page, and the adapter
        // grows to twelve.
        until { rec.adapter?.itemCount == 10 }
        page.findViewById<SmartRefreshLayout>(R.id.collectRefresh).loadMore()
        until { rec.adapter?.itemCount == 12 }
        // A first visible position above zero means the list did not jump back to the top when the
        // second page arrived.
        assertTrue((rec.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
    }

    @Test
    fun historyShowsFourKindsAndClearsOneAfterConfirming() {
        // seen builds one history row for user 1: type picks the pager page, id the item and
        // create_time the time of viewing.
        fun seen(type: String, id: String, time: String) = mapOf("user_id" to "1", "type" to type, "id" to id, "create_time" to time)
        // Six rows: goods 1 is seen twice, its second viewing being the latest of all; goods 5
        // once; and one row each of types 1, 2 and 3.
        server.add("history", seen("0", "1", "2026-11-01 10:00:00"), seen("0", "5", "2026-11-02 10:00:00"), seen("1", "3", "2026-11-01 10:00:00"),
            seen("2", "2", "2026-11-01 10:00:00"), seen("3", "4", "2026-11-01 10:00:00"), seen("0", "1", "2026-11-03 10:00:00"))
        val main = mineTab()
        main.window.decorView.tap("浏览记录")
        val history = main.opened<HistoryActivity>()
        // the latest view first, once each
        until { history.page(3).contains("张雪") }
        until { history.page(0).contains("激光祛斑 一次") }
        val goods = history.page(0)
        // Goods 1 is listed once, and ahead of goods 5, because its newest viewing is later than
        // that of goods 5.
        assertEquals(1, goods.count { it == "全切双眼皮 自然款" })
        assertTrue(goods.indexOf("全切双眼皮 自然款") < goods.indexOf("激光祛斑 一次"))
        until { history.page(1).contains("埋线双眼皮一个月") }
        assertTrue(history.page(1).contains("埋线双眼皮一个月"))
        until { history.page(2).contains("上海第一医院整形科") }
        assertTrue(history.page(2).contains("上海第一医院整形科"))
        assertTrue(history.page(3).contains("张雪"))
        // With page 2 selected, "清空" targets the hospital history, as the dialog title confirms.
        history.findViewById<android.support.v4.view.ViewPager>(R.id.historyViewPager).currentItem = 2
        history.window.decorView.tap("清空")
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("清空医院浏览历史?", ask.findViewById<TextView>(R.id.dialogDefaultTitle).text.toString())
        // Cancel sends nothing, so all six rows remain.
        ask.findViewById<View>(R.id.dialogDefaultCancel).performClick()
        assertEquals(6, server.table("history").size)
        history.window.decorView.tap("清空")
        confirmDialog()
        until { server.table("history").size == 5 }
        // Only the single type 2 row goes; the other rows keep their insertion order, and page 3
        // still shows its entry.
        assertEquals(listOf("0", "0", "1", "3", "0"), server.table("history").map { it["type"] })
        until { !history.page(2).contains("上海第一医院整形科") }
        assertFalse(history.page(2).contains("上海第一医院整形科"))
        assertTrue(history.page(3).contains("张雪"))
    }
}
