/*
 * Drives the search screen end to end against the backend started before each test. Each test
 * opens search by clicking buySearch on the ready app, types through enter(), and reads results as
 * on-screen text. enter() presses Enter and then settles for 500 ms, so a result page is read only
 * after it has run. until() waits for content that arrives later. Tests cover the seven result
 * pages and the screen each opens, the history chips kept in the local records table, cursor leaks
 * while typing, and the empty-box toast.
 */
package com.live.tobebeauty.search

import android.os.StrictMode
import android.os.strictmode.SqliteObjectLeakedViolation
import android.os.strictmode.Violation
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.DoctorDetailActivity
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.activity.cases.CaseDetailActivity
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.GankDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.appReady
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.cases.row
import com.live.tobebeauty.click
import com.live.tobebeauty.descendants
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.opened
import com.live.tobebeauty.until
import com.live.tobebeauty.util.NewSQLiteHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Backend handle, made fresh before every test. Tests read its tables, such as search_log, to
     * check what the app sent.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    private fun search(): SearchActivity {
        // appReady() gives the launched main screen. Clicking buySearch starts SearchActivity, and
        // opened turns that start into the live activity the test drives.
        return appReady().apply { click(R.id.buySearch) }.opened<SearchActivity>()
    }

    private fun SearchActivity.enter(word: String) {
        val edit = findViewById<EditText>(R.id.search_edit)
        edit.setText(word)
        // Only an ACTION_DOWN Enter is dispatched, and this key is what starts a search. Setting
        // text alone does not search, and the history test relies on that to filter chips without
        // searching.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Gives pending work 500 ms so result pages and history are current before the caller
        // reads them.
        settle(500)
    }

    /**
     * Reads a chip group's labels in child order. Every child is cast to TextView, so a non-text
     * child would throw ClassCastException. Once loaded, the hot-word group reads listOf("双眼皮",
     * "隆鼻", "玻尿酸").
     */
    private fun SearchActivity.chips(id: Int) = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun searchFindsEachKindAndOpensItsScreen() {
        val s = search()
        // Hot words load asynchronously, so the test waits for them before asserting their order.
        until { s.chips(R.id.flowLayout_search) == listOf("双眼皮", "隆鼻", "玻尿酸") }
        assertEquals(listOf("双眼皮", "隆鼻", "玻尿酸"), s.chips(R.id.flowLayout_search))
        // per kind: a keyword, a result it finds, the screen that result opens (and the view tapped)
        val kinds = listOf(Triple("双眼皮", "全切双眼皮 自然款", BuyCommodityDetailActivity::class.java), Triple("日记", "第12条动态：术后恢复日记", CircleDetailActivity::class.java),
            Triple("双眼皮", "埋线双眼皮一个月", CaseDetailActivity::class.java), Triple("双眼皮", "双眼皮术后护理", GankDetailActivity::class.java),
            Triple("丽", "杭州丽人医院", HospitalDetailActivity::class.java), Triple("丽", "王美丽", DoctorDetailActivity::class.java), Triple("丽", "阿丽", UserDetailActivity::class.java))
        // The index doubles as the result page: the i-th triple is checked on
        // searchFragment.fragments[i], so the list order must follow the pager's page order. For
        // example, "丽" is entered three times, for pages 4, 5 and 6.
        for ((page, kind) in kinds.withIndex()) {
            s.enter(kind.first)
            // The !! assumes the page's view already exists once the search has settled.
            val view = s.searchFragment.fragments[page].view!!
            until { screenText(view).contains(kind.second) }
            assertTrue(kind.second, screenText(view).contains(kind.second))
            // row finds the list row holding the expected title. The tap goes to an itemCaseCover
            // or hotContent view inside that row when one exists, and otherwise to the row itself.
            val row = view.row(kind.second)
            (row.descendants().firstOrNull { it.id == R.id.itemCaseCover || it.id == R.id.hotContent } ?: row).performClick()
            // nextStartedActivity takes the pending start off the shadow's queue, so each pass
            // checks the start made by its own tap.
            assertEquals(kind.third.name, shadowOf(s).nextStartedActivity.component!!.className)
        }
        // each kind holds only what matches
        assertFalse(screenText(s.searchFragment.fragments[0].view!!).contains("假体隆鼻 公立名医"))
        // a search counts towards the hot words
        assertEquals("33", server.find("search_log", "keywords", "双眼皮")!!["search_num"])
    }

    @Test
    fun historyKeepsEachWordOnceMatchesAsTypedAndClears() {
        val s = search()
        // The same word is searched twice. searchCancel returns to the start page, where the
        // history chips show.
        for (w in listOf("双眼皮", "隆鼻", "双眼皮")) {
            s.enter(w)
            s.click(R.id.searchCancel)
        }
        // History keeps first-entry order and drops the repeat, so three searches yield two chips.
        assertEquals(listOf("双眼皮", "隆鼻"), s.chips(R.id.historyList))
        // Typing without Enter filters the chips to those containing the text: "眼" keeps "双眼皮" and
        // drops "隆鼻".
        s.findViewById<EditText>(R.id.search_edit).setText("眼")
        assertEquals(listOf("双眼皮"), s.chips(R.id.historyList))
        // a history word searches again
        s.findViewById<ViewGroup>(R.id.historyList).getChildAt(0).performClick()
        until { screenText(s.searchFragment.fragments[0].view!!).contains("全切双眼皮 自然款") }
        assertTrue(screenText(s.searchFragment.fragments[0].view!!).contains("全切双眼皮 自然款"))
        s.click(R.id.searchCancel)
        // searchClear empties both the chip list and the records table. The table is checked
        // directly below through a fresh NewSQLiteHelper.
        s.click(R.id.searchClear)
        assertEquals(emptyList<String>(), s.chips(R.id.historyList))
        // count(*) returns one row. moveToFirst must come before getInt, and use closes the
        // cursor.
        NewSQLiteHelper(s).readableDatabase.rawQuery("select count(*) from records", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    @Test
    fun typingAndSearchingCloseTheHistoryCursors() {
        // The list must be thread-safe because violations are recorded on whatever thread reports
        // them, which for leaks is the finalizer's.
        val leaks = CopyOnWriteArrayList<Violation>()
        // Only leaked SQLite objects are detected. The inline Executor records each violation on
        // the reporting thread at once, so the assertion sees it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Executor { it.run() }, StrictMode.OnVmViolationListener { leaks.add(it) }).build())
        try {
            val s = search()
            s.enter("双眼皮")
            // Each setText re-filters the history, so each change runs a query whose cursor must
            // be closed.
            listOf("双", "双眼", "眼").forEach { s.findViewById<EditText>(R.id.search_edit).setText(it) }
            // A leak is reported only when an unclosed cursor is finalized, so collection and
            // finalization are forced three times to give reports a chance to arrive.
            repeat(3) { System.gc(); System.runFinalization() }
            // cursors only: other closables the run leaves to the collector are no concern here
            assertEquals(emptyList<String>(), leaks.filterIsInstance<SqliteObjectLeakedViolation>().map { it.message })
        } finally {
            // Resetting to LAX in finally keeps the leak policy out of later tests, even when the
            // assertion fails.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        }
    }

    @Test
    fun enterOnAnEmptyBoxAsksForAWord() {
        val s = search()
        // The empty word still goes through enter(), so Enter is pressed on an empty box.
        s.enter("")
        assertEquals("输入框为空，请输入", lastToast())
        // The start fragment staying visible shows that no result page opened.
        assertTrue(s.searchStartFragment.isVisible)
    }
}
