/*
 * Drives MainActivity under Robolectric against the test backend from backend(), which each test
 * resets to its seed data with the app logged out. The tests cover the four tabs and what they
 * show from that data, picking a city from the list or from a located fix, the first-order red
 * pack for guests and logged-in users, the stored tag pages, and what list fragments do once the
 * activity is destroyed. The shared test helpers start the app, run the main looper until answers
 * arrive, and read the screen text.
 */
package com.live.tobebeauty.activity

import android.support.v4.view.ViewPager
import android.widget.ListView
import android.widget.RadioGroup
import cn.droidlover.xdroidmvp.event.BusProvider
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.live.tobebeauty.LocationFix
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.appReady
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.event.RefreshItemEvent
import com.live.tobebeauty.found
import com.live.tobebeauty.fragment.cases.CaseListFragment
import com.live.tobebeauty.fragment.circle.HotFollowFragment
import com.live.tobebeauty.click
import com.live.tobebeauty.grantLocation
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.shows
import com.live.tobebeauty.startApp
import com.live.tobebeauty.tab
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        // Runs before each test, so the seed data and the logged-out state hold whatever an
        // earlier test did.
        server = backend()
    }

    @Test
    fun startsOnTheBuyTabAndSwitchesTabs() {
        val main = appReady()
        // Buy: tag pages, flash sale, group buy and "猜你喜欢" of the city from the stand-in
        main.sees("眼部", "¥999.00", "开眼角", "全切双眼皮 自然款")
        assertTrue(main.shows("眼部"))
        assertTrue(main.shows("¥999.00"))
        assertTrue(main.shows("开眼角"))
        assertTrue(main.shows("全切双眼皮 自然款"))
        // The negative check keeps a screen that simply shows everything from passing.
        assertFalse(main.shows("假体隆鼻 公立名医"))
        main.click(R.id.mainCase)
        main.sees("埋线双眼皮一个月")
        assertTrue(main.shows("埋线双眼皮一个月"))
        // Once the Case tab is shown, the Buy tab's content no longer counts as visible text.
        assertFalse(main.shows("全切双眼皮 自然款"))
        main.click(R.id.mainCircle)
        main.sees("第12条动态")
        assertTrue(main.shows("第12条动态"))
        main.click(R.id.mainMine)
        // When logged out, the Mine tab shows the login prompt in place of a user name.
        assertTrue(main.shows("登录/注册"))
    }

    @Test
    fun theBuyTabShowsTheCartBadgeWhenLoggedIn() {
        // Logging in before startup lets the Buy tab request the cart count, and the seed data
        // gives this user two items.
        login()
        val main = appReady()
        val badge = main.findViewById<TextView>(R.id.buyCarNum)
        // The count arrives with an answer after startup, so the test waits rather than reading it
        // at once.
        until { badge.text.toString() == "2" }
        assertEquals("2", badge.text.toString())
    }

    @Test
    fun aPickedCityReachesTheTabs() {
        val main = appReady()
        main.click(R.id.buyCity)
        // The city picker is a popup window, not a dialog, so it is reached through the
        // application's shadow.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val provinces = pop.contentView.findViewById<ListView>(R.id.leftListView)
        val cities = pop.contentView.findViewById<ListView>(R.id.rightListView)
        // after "当前城市" and "热门城市", the provinces of city.json
        provinces.performItemClick(null, 2, 2)
        assertEquals("杭州市", (cities.adapter.getItem(0) as cn.addapp.pickers.entity.City).areaName)
        cities.performItemClick(null, 1, 1)
        assertEquals("宁波市", Preferences.city)
        // The stored name keeps its last character, while all three tab headers drop it; 宁波市 shows
        // as 宁波.
        assertEquals("宁波", main.findViewById<TextView>(R.id.buyCity).text.toString())
        assertEquals("宁波", main.findViewById<TextView>(R.id.caseCity).text.toString())
        assertEquals("宁波", main.findViewById<TextView>(R.id.circleCity).text.toString())
    }

    @Test
    @Config(shadows = [LocationFix::class], instrumentedPackages = ["com.amap.api.location"])
    fun aLocatedCityAsksToSwitch() {
        // With these permissions granted the app starts locating, and LocationFix posts the fix on
        // the main looper.
        grantLocation()
        LocationFix.fix = AMapLocation("gps").apply { city = "上海市" }
        val main = startApp()
        settle(300)
        // The located city differs from the 杭州 that backend() stored, which is why the app asks to
        // switch.
        val ask = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(shadowOf(ask).message.toString().contains("上海市"))
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle(300)
        assertEquals("上海市", Preferences.city)
        // Accepting stores the full name and shows it without its last character.
        assertEquals("上海", main.findViewById<TextView>(R.id.buyCity).text.toString())
    }

    @Test
    fun theFirstOrderRedPackSendsAGuestToLogin() {
        val main = startApp()
        // A guest has no claimed pack, so startApp has already waited for this dialog to show.
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals("首单红包", dialog.findViewById<TextView>(R.id.redPackTag).text.toString())
        dialog.findViewById<TextView>(R.id.redPackTake).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // For a guest the tap only opens login; nothing is written to the backend.
        assertTrue(server.table("user_packets").isEmpty())
    }

    @Test
    fun theFirstOrderRedPackIsClaimedOnce() {
        login()
        startApp()
        val dialog = ShadowDialog.getLatestDialog()!!
        dialog.findViewById<TextView>(R.id.redPackTake).performClick()
        // The claim is confirmed by a toast once the backend answers, and then the dialog is
        // closed.
        until { lastToast() == "您已领取红包~" }
        assertEquals("您已领取红包~", lastToast())
        assertFalse(dialog.isShowing)
        assertEquals("1", server.table("user_packets")[0]["user_id"])
        // once claimed, the next start shows no red pack
        ShadowDialog.reset()
        // startApp waits for the dialog only while no pack is stored, so with the claim stored it
        // returns without one.
        startApp()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theFilterSetStartsWithAllProjects() {
        startApp()
        // The filter set is stored only after an answer arrives, so the test waits for it.
        until { Preferences.filterList.common_filter != null }
        val tags = Preferences.filterList.common_filter!!.tag_list!!
        assertEquals("全部项目", tags[0].tag_name)
        // The first entry is the "all" tag with an empty id, placed ahead of the first backend tag
        // 眼部.
        assertEquals("", tags[0].tag_id)
        assertEquals("眼部", tags[1].tag_name)
    }

    @Test
    fun aSecondStartGivesTheStoredTagsTheirPage() {
        // The first start only stores the tags; the second start reads them back from preferences.
        appReady()
        until { Preferences.tagList.isNotEmpty() }
        // the stored 全部项目 and three first-level tags: one page of four, one dot
        val main = appReady()
        assertEquals(1, main.findViewById<ViewPager>(R.id.buyGuide1).adapter!!.count)
        assertEquals(1, main.findViewById<RadioGroup>(R.id.buyIndicator).childCount)
        main.findViewById<ViewPager>(R.id.buyGuide1).sees("全部项目", "皮肤")
    }

    @Test
    fun theCasesTabListsCasesByTag() {
        // tab starts the app, puts the red pack away and then clicks the Case tab.
        val main = tab(R.id.mainCase)
        main.sees("鼻部", "埋线双眼皮一个月", "第3条动态")
        assertTrue(main.shows("鼻部"))
        assertTrue(main.shows("埋线双眼皮一个月"))
        // a case with diaries shows its latest one instead of its title
        assertTrue(main.shows("第3条动态"))
    }

    @Test
    fun theCircleTabShowsHotAndFollowedFeedsAndArticles() {
        val main = mineTab()
        main.click(R.id.mainCircle)
        // Child fragments are taken by index: 1 is the followed feed and 2 the articles, as the
        // checks below use them.
        val feeds = main.circleFragment.childFragmentManager.fragments
        // user 1 follows 阿丽 only: her posts are odd-numbered
        feeds[1].view!!.sees("第11条动态")
        feeds[2].view!!.sees("双眼皮术后护理")
        val followed = com.live.tobebeauty.backend.screenText(feeds[1].view!!)
        // Checks both that the followed author's post appears and that the unfollowed one's does
        // not.
        assertTrue(followed.any { it.contains("第11条动态") })
        assertFalse(followed.any { it.contains("第12条动态") })
        assertTrue(com.live.tobebeauty.backend.screenText(feeds[2].view!!).any { it.contains("双眼皮术后护理") })
    }

    @Test
    fun aClosedCaseListNoLongerTakesRefreshEvents() {
        // Built without startApp so the test can drive the destroy itself through the controller.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().click(R.id.mainCase)
        val list = found("a case list") { main.get().caseFragment.childFragmentManager.fragments.firstOrNull { it is CaseListFragment && it.isResumed } as CaseListFragment? }
        main.pause().stop().destroy()
        // A reload in response to the event would change page, so a page still at 5 shows the
        // destroyed list ignored the event.
        list.page = 5
        BusProvider.getBus().post(RefreshItemEvent(list.tag_id, RefreshItemEvent.TYPE.CASE))
        assertEquals(5, list.page)
    }

    @Test
    fun aClosedCircleFeedNoLongerTakesRefreshEvents() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().click(R.id.mainCircle)
        // found waits because the feed fragment is only created after the tab is shown.
        val feed = found("the hot feed") { main.get().circleFragment.childFragmentManager.fragments.firstOrNull { it is HotFollowFragment && it.isResumed } as HotFollowFragment? }
        main.pause().stop().destroy()
        feed.page = 5
        BusProvider.getBus().post(RefreshItemEvent("", RefreshItemEvent.TYPE.CIRCLE))
        // a reload would answer into the gone view
        settle(500)
        assertEquals(5, feed.page)
    }

    @Test
    fun aCircleFeedClosedBeforeItsAnswerIsNoCrash() {
        // Keeps the normal route so that the delayed answer is still the real one.
        val route = server.routes["get_User_DynamicInfoClass"]!!
        val asked = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // asked signals that the request has arrived, gate holds the answer back until the
        // activity is destroyed, and answered marks that the answer went out.
        var answered = false
        // an error thrown in an answer's callback crashes the app
        val crashes = mutableListOf<Throwable>()
        // RxJava hands errors it cannot deliver to this handler; collecting them turns a crash
        // into a failed assertion.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            // The route blocks until gate opens, so the destroy below happens while the request is
            // still open.
            server.answering("get_User_DynamicInfoClass", { asked.countDown(); gate.await(10, TimeUnit.SECONDS); route.apply(it).also { answered = true } }) {
                val main = Robolectric.buildActivity(MainActivity::class.java).setup()
                main.get().click(R.id.mainCircle)
                until { asked.count == 0L }
                main.pause().stop().destroy()
                gate.countDown()
                until { answered }
                // the answer lands after the view is gone
                settle(500)
            }
        } finally {
            // Opening gate again keeps a failed wait from leaving the route blocked, and resetting
            // the handler restores normal crashes for later tests.
            gate.countDown()
            RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun theMineTabIsBehindTheLoginGate() {
        val main = tab(R.id.mainMine)
        main.click(R.id.myName)
        // For a guest, tapping the name opens login instead of the profile.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // mineTab logs in and starts a new app; the first activity is left as it was.
        val again = mineTab()
        // The follow count comes with a later answer, hence the wait.
        until { again.findViewById<TextView>(R.id.myFollow).text.toString() == "1" }
        assertEquals("小美", again.findViewById<TextView>(R.id.myName).text.toString())
        assertEquals("1", again.findViewById<TextView>(R.id.myFollow).text.toString())
    }
}
