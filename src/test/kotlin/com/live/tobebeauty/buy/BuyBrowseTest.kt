/*
 * Robolectric tests for the Buy tab's browsing screens: tag pages, hospital and doctor rankings,
 * the public-doctor and Korea lists, flash sales, group buys, hospital and doctor pages, and
 * banners. Each test starts with a fresh BackendServer from backend(). It walks the app by tapping
 * shown text and by building the screen each tap started with next(). It then checks two things:
 * the parameters the screen sent, which server.asked waits for, and the text that shows
 * afterwards. Answers land asynchronously, so a list change is first awaited with until and then
 * stated again as an assertion. Some tests swap a route for the length of a block (answering,
 * failingPageOnce) to fail a page or rewrite an answer.
 */
package com.live.tobebeauty.buy

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.DoctorDetailActivity
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.LocationFix
import com.live.tobebeauty.appReady
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.found
import com.live.tobebeauty.click
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.fragment.buy.BuyCaseFragment
import com.live.tobebeauty.fragment.buy.BuyCommodityFragment
import com.live.tobebeauty.descendants
import com.live.tobebeauty.loadMore
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.live.tobebeauty.grantLocation
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.loadedUrl
import com.live.tobebeauty.login
import com.live.tobebeauty.shows
import com.live.tobebeauty.started
import com.live.tobebeauty.texts
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Each test gets a new server in start(), so table edits made by one test do not reach the next.
 */
@RunWith(RobolectricTestRunner::class)
class BuyBrowseTest {
    /**
     * Set before every test; asked and the request counts read the requests it recorded.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /** The Buy tab, once the filter set (read by the drop-downs) is in. */
    private fun buyTab() = appReady().also { until { Preferences.filterList.common_filter != null } }

    /**
     * Gives, for each name, the index of the first screen text exactly equal to it, or -1 if none
     * matches. So `a in 0 until b` holds only when both texts show and a comes first: for indexes
     * (4, 7) it passes; a missing first text gives -1 and fails.
     */
    private fun order(a: android.app.Activity, vararg names: String) = names.map { n -> a.texts().indexOfFirst { it == n } }

    @Test
    fun aTagPageListsItsGoodsCasesAndChildTags() {
        // Tapping a first-level tag on the Buy tab starts its tag page, and next() builds that
        // screen from the started Intent.
        val all = buyTab().apply { tap("眼部") }.next()
        all.sees("眼部包含以下项目", "全切双眼皮 自然款")
        assertFalse(all.shows("假体隆鼻 公立名医"))
        all.tap("案例")
        // a case row shows its latest diary
        all.sees("第3条动态：术后恢复日记")
        assertFalse(all.shows("第4条动态：术后恢复日记"))
        // a child tag opens its own page
        all.tap("开眼角")
        val child = all.next()
        // The child tag's page asks for its goods with its own tag_id, 12, and the goods tab.
        server.asked("get_tag_index_down", "tag_id" to "12", "tab" to "goods")
        child.sees("开眼角 两人拼团")
        assertFalse(child.shows("全切双眼皮 自然款"))
        // the title pops the tag tree: a second-level tag opens its page
        all.click(R.id.buyAllTitle)
        // The title opens a PopupWindow, not a screen, so the taps below are scoped to the popup's
        // content view.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        pop.tap("鼻部")
        pop.tap("隆鼻")
        // The picked second-level tag reaches the started screen as a serialized Tag2Bean under
        // "tagData".
        assertEquals("隆鼻", (all.started().getSerializableExtra("tagData") as TagEntity.DataBean.Tag2Bean).tag_name)
    }

    @Test
    fun sortPriceAndActivityFiltersReachTheGoodsRequest() {
        // "Show more" opens the same BuyAllActivity without a tag being tapped.
        val all = buyTab().apply { click(R.id.buyShowMore) }.next()
        all.sees("全切双眼皮 自然款")
        // the goods tab's drop-downs (the cases tab beside it has its own)
        val goods = (all as BuyAllActivity).supportFragmentManager.fragments.first { it is BuyCommodityFragment }.view!!
        goods.tap("智能排序")
        goods.tap("价格最低")
        // "Lowest price" is sent as goods_sort_id 3.
        server.asked("get_tag_index_down", "goods_sort_id" to "3")
        // The request is seen before the list redraws, so wait for the cheaper item to move above
        // the dearer one.
        until { order(all, "激光祛斑 一次", "埋线双眼皮 限时秒杀").let { (cheap, dear) -> cheap in 0 until dear } }
        val (cheap, dear) = order(all, "激光祛斑 一次", "埋线双眼皮 限时秒杀")
        assertTrue(cheap in 0 until dear)
        goods.tap("筛选")
        all.findViewById<EditText>(R.id.filterMin).setText("3000")
        all.findViewById<EditText>(R.id.filterMax).setText("1000")
        // A minimum above the maximum (3000 > 1000) is refused on the screen with a toast and no
        // request, which the unchanged request count shows.
        val asked = server.requests.size
        goods.tap("确定")
        assertEquals("价格区间设置错误", lastToast())
        assertEquals(asked, server.requests.size)
        all.findViewById<EditText>(R.id.filterMin).setText("1000")
        all.findViewById<EditText>(R.id.filterMax).setText("3000")
        goods.tap("秒杀")
        goods.tap("确定")
        // One confirm sends both price bounds and the flash-sale filter, id 1, in the same
        // request.
        server.asked("get_tag_index_down", "goods_start_price" to "1000", "goods_end_price" to "3000", "goods_filter_id" to "1")
        all.sees("埋线双眼皮 即将开抢")
        until { !all.shows("开眼角 两人拼团") }
        assertFalse(all.shows("开眼角 两人拼团"))
        goods.tap("所有城市")
        goods.tap("上海")
        server.asked("get_tag_index_down", "city_name" to "上海")
        // No goods match in Shanghai, so the goods tab shows its empty text.
        goods.sees("抱歉,没有数据哦 !")
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aRetriedLoadMoreOfCasesGoesOnFromThePageItGot() {
        // 眼部 gets twenty more cases: three pages
        val seed = server.find("cases", "case_id", "1")!!
        // Twenty copies of case 1 with ids 100 to 119; the seed is copied into a new
        // LinkedHashMap, so case 1 itself is left unchanged.
        repeat(20) { i -> server.table("cases").add(LinkedHashMap(seed).apply { put("case_id", "${100 + i}") }) }
        val all = buyTab().apply { tap("眼部") }.next()
        all.tap("案例")
        // The cases tab starts from page 0.
        server.asked("get_tag_index_down", "tab" to "case", "page" to "0")
        val cases = (all as BuyAllActivity).supportFragmentManager.fragments.first { it is BuyCaseFragment }.view!!
        val refresh = cases.descendants().filterIsInstance<SmartRefreshLayout>().first()
        // the second page fails, its retry gets it
        server.answering("get_tag_index_down", { null }) {
            refresh.loadMore()
            cases.sees("重试")
        }
        // The route is back by now, so the retry gets page 1.
        cases.tap("重试")
        until { !com.live.tobebeauty.backend.screenText(cases).contains("重试") }
        // Page 1 was asked twice: the failed load-more and the retry.
        assertEquals(2, synchronized(server) { server.requests.count { it["tab"] == "case" && it["page"] == "1" } })
        // the next load-more asks for the third page
        refresh.loadMore()
        server.asked("get_tag_index_down", "tab" to "case", "page" to "2")
        // The load-more after the retry went on to page 2 and did not ask for page 1 a third time.
        assertEquals(2, synchronized(server) { server.requests.count { it["tab"] == "case" && it["page"] == "1" } })
    }

    @Test
    @Config(shadows = [LocationFix::class], instrumentedPackages = ["com.amap.api.location"])
    fun hospitalRankingSendsTheLocatedPositionAndFilters() {
        grantLocation()
        // The fix the screen gets once location is granted by grantLocation().
        LocationFix.fix = AMapLocation("gps").apply { latitude = 30.27; longitude = 120.15 }
        val list = buyTab().apply { tap("医院榜单") }.next()
        // The fix's coordinates are sent as the text of the numbers.
        server.asked("get_hospital_index", "lat" to "30.27", "lng" to "120.15")
        list.sees("杭州丽人医院")
        val (most, less) = order(list, "上海第一医院整形科", "杭州丽人医院")
        // Under the default sort, the Shanghai hospital comes before the Hangzhou one.
        assertTrue(most in 0 until less)
        list.tap("智能排序")
        // "Nearest to me" is hospital_sort_id 2, and the Hangzhou hospital then moves above the
        // Shanghai one.
        list.tap("离我最近")
        server.asked("get_hospital_index", "hospital_sort_id" to "2")
        until { order(list, "杭州丽人医院", "上海第一医院整形科").let { (near, far) -> near in 0 until far } }
        val (near, far) = order(list, "杭州丽人医院", "上海第一医院整形科")
        assertTrue(near in 0 until far)
        list.tap("全部项目")
        list.tap("鼻部")
        list.tap("隆鼻")
        // The nose tag 隆鼻 filters by tag_id 21, which leaves only the Shanghai hospital.
        server.asked("get_hospital_index", "tag_id" to "21")
        until { !list.shows("杭州丽人医院") }
        assertFalse(list.shows("杭州丽人医院"))
        list.tap("上海第一医院整形科")
        // Tapping a row starts its detail screen with the hospital's id as a String extra.
        assertEquals("2", list.started().getStringExtra("hospitalId"))
    }

    @Test
    fun hospitalRankingLoadsWithoutAPositionWhenPermissionsAreDenied() {
        val list = buyTab().apply { tap("医院榜单") }.next()
        // The permission request the ranking screen made on opening.
        val asked = found("a permission request") { shadowOf(list).lastRequestedPermission }
        // Answers every requested permission with DENIED by calling the screen's callback
        // directly.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Without a position, the list still loads, with lat sent empty.
        server.asked("get_hospital_index", "lat" to "")
        list.sees("杭州丽人医院")
        // Still the same request object: denial does not lead to a second permission request.
        assertSame(asked, shadowOf(list).lastRequestedPermission)
    }

    @Test
    fun doctorRankingFiltersByTagAndSort() {
        val list = buyTab().apply { tap("医生榜单") }.next()
        list.sees("李安", "王美丽", "张雪")
        list.tap("全部项目")
        list.tap("眼部")
        list.tap("开眼角")
        list.tap("智能排序")
        list.tap("案例最多")
        // Both the tag picked first and the later sort, 案例最多 as doctor_sort_id 2, are in the same
        // request.
        server.asked("get_doctor_index", "doctor_sort_id" to "2", "tag_id" to "12")
        list.sees("张雪")
        until { !list.shows("王美丽") }
        assertFalse(list.shows("王美丽"))
    }

    @Test
    fun aDoctorWithoutAScoreShowsNoStars() {
        // The unchanged route, which the wrapper below calls to build each answer.
        val real = server.routes["get_doctor_index"]!!
        // every doctor has a score but those of the tag 开眼角
        server.answering("get_doctor_index", { p ->
            real.apply(p).also { a -> ((a as Map<*, *>)["data"] as List<*>).forEach { @Suppress("UNCHECKED_CAST") (it as MutableMap<String, Any>)["doctor_score"] = if (p["tag_id"] == "12") "" else "4.0" } }
        }) {
            val list = buyTab().apply { tap("医生榜单") }.next()
            list.sees("李安", "王美丽", "张雪")
            // Reads the rating of every RatingBar in the doctor rows, in layout order.
            val stars = { list.all(R.id.itemBuyDoctorRate).map { (it as RatingBar).rating } }
            assertEquals(listOf(4f, 4f, 4f), stars().take(3))
            list.tap("全部项目")
            list.tap("眼部")
            list.tap("开眼角")
            server.asked("get_doctor_index", "tag_id" to "12")
            until { !list.shows("王美丽") }
            // Under tag 12 one doctor is left, and its empty score draws zero stars.
            assertEquals(listOf(0f), stars())
        }
    }

    @Test
    fun famousDoctorsListPublicHospitalGoodsWithinAPrice() {
        val list = buyTab().apply { tap("公立名医") }.next()
        list.sees("假体隆鼻 公立名医", "激光祛斑 一次")
        assertFalse(list.shows("全切双眼皮 自然款"))
        list.tap("筛选")
        list.findViewById<EditText>(R.id.filterMax).setText("1000")
        list.tap("确定")
        // 公立名医 is hospital_korea 1; the price filter with only a maximum sends goods_end_price
        // alone.
        server.asked("get_goods_category_index", "hospital_korea" to "1", "goods_end_price" to "1000")
        list.sees("激光祛斑 一次")
        until { !list.shows("假体隆鼻 公立名医") }
        assertFalse(list.shows("假体隆鼻 公立名医"))
    }

    @Test
    fun koreaGoodsFilterByTag() {
        val list = buyTab().apply { tap("韩国直达") }.next()
        list.sees("韩国玻尿酸填充 1ml", "韩国双眼皮 明星款")
        list.tap("全部项目")
        list.tap("眼部")
        list.tap("双眼皮")
        // 韩国直达 is hospital_korea 2, and 双眼皮 is tag_id 11.
        server.asked("get_goods_category_index", "hospital_korea" to "2", "tag_id" to "11")
        list.sees("韩国双眼皮 明星款")
        until { !list.shows("韩国玻尿酸填充 1ml") }
        assertFalse(list.shows("韩国玻尿酸填充 1ml"))
    }

    @Test
    @Config(qualifiers = "h320dp")
    fun aFailedLoadMoreOfFamousDoctorsOrKoreaIsAskedForAgain() {
        // a short screen: ten rows of either list reach below it
        for ((label, hospital, korea) in listOf(Triple("公立名医", "2", "1"), Triple("韩国直达", "3", "2"))) {
            // nine more goods after the hospital's own two: the last comes on page 1
            val goods = server.find("goods", "hospital_id", hospital)!!
            // Nine copies of that hospital's goods, named 加推<hospital>-0 to -8, each given a new
            // goods_id by insert.
            repeat(9) { server.insert("goods", "goods_id", goods.filterKeys { it != "goods_id" } + ("goods_name" to "加推$hospital-$it")) }
            val list = buyTab().apply { tap(label) }.next()
            val refresh = list.findViewById<SmartRefreshLayout>(R.id.viewRefresh)
            // Only the first page-1 request fails; later page-1 requests are answered by the real
            // route.
            server.failingPageOnce("get_goods_category_index") {
                list.sees(goods["goods_name"].toString())
                refresh.loadMore()
                // The failing request itself, tied to this list by its hospital_korea value.
                server.asked("get_goods_category_index", "page" to "1", "hospital_korea" to korea)
                // Keeps pulling load-more until the last added goods shows, because the first pull
                // failed.
                until { refresh.loadMore(); list.shows("加推$hospital-8") }
            }
            // The list's requests were page 0, the failed page 1 and its repeat, and no page 2.
            assertEquals(listOf("0", "1", "1"), server.requests.filter { it["path"] == "get_goods_category_index" && it["hospital_korea"] == korea }.map { it["page"] })
        }
    }

    @Test
    fun todaysFlashSalesCountDownAndFollowThePickedCity() {
        // The flash-sale screen opens on the sales now running, with an end countdown.
        val today = buyTab().apply { click(R.id.buyTodayLinear) }.next()
        today.sees("埋线双眼皮 限时秒杀", "距结束还剩", "立即秒杀")
        today.tap("即将开始")
        today.sees("埋线双眼皮 即将开抢", "距开始还剩")
        today.click(R.id.todayCityLinear)
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The city dialog's first child is the province NumberPicker.
        val province = (shadowOf(picker).view as android.view.ViewGroup).getChildAt(0) as NumberPicker
        // Sets the value through setValueInternal with notify true, so the picker's change
        // listener runs as it would on a scroll; setValue alone does not notify it.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java).apply { isAccessible = true }.invoke(province, 1, true)
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming asks for the running sales (type 0) of the city picked at index 1.
        server.asked("get_seckill_goods", "type" to "0", "city" to "上海市")
        assertEquals("上海市", today.findViewById<TextView>(R.id.todayCity).text.toString())
        // The upcoming sale, which showed before, is not in the picked city.
        until { !today.shows("埋线双眼皮 即将开抢") }
        assertFalse(today.shows("埋线双眼皮 即将开抢"))
    }

    @Test
    fun groupBuysShowTheOpenGroupAndOpenTheGoods() {
        val together = buyTab().apply { click(R.id.buyTogetherLinear) }.next()
        together.sees("开眼角 两人拼团", "2人拼团价", "阿丽", "还差1人, 剩余")
        together.tap("立即参团")
        // Joining the open group starts the goods' screen with commodityId "3".
        assertEquals("3", together.started().getStringExtra("commodityId"))
    }

    @Test
    fun aHospitalPageShowsItsGoodsCasesAssessmentsFeaturesAndDoctors() {
        // Logged in, so that opening the page records a browsing history row.
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity::class.java).putExtra("hospitalId", "1")
        val page = Robolectric.buildActivity(HospitalDetailActivity::class.java, intent).setup().get()
        page.sees("杭州丽人医院", "120 预约", "2 案例", "开眼角 两人拼团", "第3条动态：术后恢复日记", "服务热情 2", "环境: 5.0", "医生很耐心，恢复得很自然", "王美丽", "张雪")
        // The star rating is set only once the answer lands, so it is awaited first.
        until { page.findViewById<RatingBar>(R.id.hospitalAssessRatingStar).rating == 4.5f }
        assertEquals(4.5f, page.findViewById<RatingBar>(R.id.hospitalAssessRatingStar).rating)
        // Waits for both the feature WebView's URL and the history row, which come from separate
        // requests.
        until { page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.hospitalFeatureContent).loadedUrl != null && server.table("history").isNotEmpty() }
        val feature = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.hospitalFeatureContent).loadedUrl
        // The feature page is fetched from the URL the WebView loaded.
        assertTrue(java.net.URL(feature).readText().contains("专注眼鼻整形十年"))
        // Opening a hospital page records exactly one history row, of type "2".
        assertEquals("2", server.table("history").single()["type"])
        page.tap("王美丽")
        assertEquals("1", page.started().getStringExtra("doctorId"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFailedLoadMoreOfAssessmentsIsAskedForAgain() {
        // hospital 1 gets ten more assessments: two pages
        val seed = server.find("assessments", "oeid", "1")!!
        // Ten copies of assessment 1 with ids 100 to 109.
        repeat(10) { i -> server.table("assessments").add(LinkedHashMap(seed).apply { put("oeid", "${100 + i}") }) }
        val intent = Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity::class.java).putExtra("hospitalId", "1")
        val page = Robolectric.buildActivity(HospitalDetailActivity::class.java, intent).setup().get()
        // Assessments are type 3 of the hospital detail request, starting at page 0.
        server.asked("get_hospital_detail_type", "type" to "3", "page" to "0")
        server.failedPageIsAskedAgain(page.findViewById(R.id.hospitalAssessRefresh), "get_hospital_detail_type", "type" to "3")
    }

    @Test
    fun aDoctorPageShowsItsGoodsCasesAssessmentsAndBrief() {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity::class.java).putExtra("doctorId", "2")
        val page = Robolectric.buildActivity(DoctorDetailActivity::class.java, intent).setup().get()
        page.sees("李安", "所属医院:上海第一医院整形科", "假体隆鼻 公立名医", "第4条动态：术后恢复日记", "鼻子很挺，名医值得", "技术专业 1")
        assertFalse(page.shows("全切双眼皮 自然款"))
        until { page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.hospitalFeatureContent).loadedUrl != null && server.table("history").isNotEmpty() }
        val brief = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.hospitalFeatureContent).loadedUrl
        assertTrue(java.net.URL(brief).readText().contains("鼻部整形名医"))
        // A doctor page records one history row of type "3" with the doctor's id.
        assertEquals(listOf("3", "2"), server.table("history").single().let { listOf(it["type"], it["id"]) })
        page.tap("假体隆鼻 公立名医")
        // A goods row starts the commodity detail screen.
        assertEquals(BuyCommodityDetailActivity::class.java.name, page.started().component!!.className)
    }

    @Test
    fun hospitalAndDoctorPagesOpenWithoutAScoreOrADoctor() {
        login()
        // The real detail routes, kept so the finally block can put them back.
        val routes = listOf("hospital", "doctor").associateWith { server.routes["get_${it}_detail_type"]!! }
        // Read by edit on each answer, so flipping it changes the answers of pages opened after.
        var noDoctor = false
        @Suppress("UNCHECKED_CAST")
        fun edit(kind: String, answer: Any) = (answer as MutableMap<String, Any>).also {
            // For a doctor with noDoctor set, doctor_info becomes an empty list; otherwise the
            // first info row loses its score field.
            if (kind == "doctor" && noDoctor) it["doctor_info"] = emptyList<Any>() else ((it["${kind}_info"] as List<*>)[0] as MutableMap<*, *>).remove("${kind}_score")
        }
        try {
            // Only the type "0" answer, the page's own info, is edited; the other types pass
            // through.
            routes.forEach { (kind, route) -> server.on("get_${kind}_detail_type") { p -> route.apply(p).let { if (p["type"] == "0") edit(kind, it) else it } } }
            val hospital = Robolectric.buildActivity(HospitalDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity::class.java).putExtra("hospitalId", "1")).setup().get()
            hospital.sees("杭州丽人医院", "120 预约")
            fun doctor() = Robolectric.buildActivity(DoctorDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity::class.java).putExtra("doctorId", "2")).setup().get()
            doctor().sees("李安", "200 预约")
            // no doctor in the answer: the page keeps its layout, nothing thrown on the main thread
            noDoctor = true
            // The request count so far, so the wait below looks only at this page's requests.
            val asked = synchronized(server) { server.requests.size }
            val crashes = mutableListOf<Throwable>()
            val thread = Thread.currentThread()
            val handler = thread.uncaughtExceptionHandler
            // Collects uncaught exceptions of this thread instead of letting them end the run; the
            // old handler is restored in the finally block.
            thread.setUncaughtExceptionHandler { _, e -> crashes += e }
            try {
                val empty = doctor()
                // Waits for this page's own info request, not the one the earlier doctor page
                // made.
                until { synchronized(server) { server.requests.drop(asked).any { it["path"] == "get_doctor_detail_type" && it["type"] == "0" } } }
                settle(500)
                // With no doctor in the answer, the name field keeps its empty layout text.
                assertEquals("", empty.findViewById<TextView>(R.id.doctorDetailName).text.toString())
            } finally {
                thread.uncaughtExceptionHandler = handler
            }
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            routes.forEach { (kind, route) -> server.routes["get_${kind}_detail_type"] = route }
        }
    }

    @Test
    fun aBannerOpensItsAdPage() {
        val main = buyTab()
        // The banner's image gets its click listener only after the banner data loads.
        until { main.findViewById<android.view.View>(R.id.buyBanner).clickableImage() != null }
        main.findViewById<android.view.View>(R.id.buyBanner).clickableImage()!!.performClick()
        val ad = main.next()
        // The banner opens the ad page of ad 1.
        server.asked("get_ad_detail", "ad_id" to "1")
        ad.sees("眼部焕新季", "眼部", "全切双眼皮 自然款", "开眼角 两人拼团")
        assertFalse(ad.shows("假体隆鼻 公立名医"))
    }
}
