/*
 * Robolectric tests that drive the goods detail screen against the BackendServer from backend(),
 * checking what the screen shows and the rows it leaves in the server's tables. Most tests open
 * the page through detail(), which builds it from the same extras a goods row sends. Actions that
 * need an account are first tried logged out, where they must start the login screen, and then
 * repeated after login(). Helpers such as until, dialog() and started() poll or read the latest UI
 * state, so each test's steps depend on the order they are written in.
 */
package com.live.tobebeauty.buy

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.droidlover.xdroidmvp.event.BusProvider
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.appReady
import com.live.tobebeauty.click
import com.live.tobebeauty.descendants
import com.live.tobebeauty.event.JoinGroupEvent
import com.live.tobebeauty.fragment.buy.BuyCommodityDetailFragment
import com.live.tobebeauty.dialog
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.loadedUrl
import com.live.tobebeauty.login
import com.live.tobebeauty.mine.row
import com.live.tobebeauty.opened
import com.live.tobebeauty.shows
import com.live.tobebeauty.started
import com.live.tobebeauty.until
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.socialize.ShareAction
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommodityDetailTest {
    /**
     * Set in start before every test; tests both assert on its tables and edit them directly to
     * shape the next response.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /** The goods page opened with the Intent a goods row (BuyCommodityAdapter) builds. */
    private fun detail(id: String): Activity {
        // The commodityType and commodityId extras select the regular goods flow for the given
        // goods id.
        val intent = Intent(RuntimeEnvironment.getApplication(), BuyCommodityDetailActivity::class.java)
            .putExtra("commodityType", BuyCommodityDetailActivity.COMMODITYTYPE.REGULAR).putExtra("commodityId", id)
        // setup() runs the lifecycle up to resumed, but the goods data arrives later, so the
        // also-block polls until the title has text before handing the page back.
        return Robolectric.buildActivity(BuyCommodityDetailActivity::class.java, intent).setup().get()
            .also { page -> until { page.findViewById<TextView>(R.id.detailDetailTitle).text.isNotEmpty() } }
    }

    @Test
    fun aGoodsRowOpensItsPageWithPhotosHospitalDoctorAssessmentsAndCases() {
        login()
        // Two comma-separated images give the banner two pictures, which is why the image viewer
        // opened below shows "1/2".
        server.find("goods", "goods_id", "1")["goods_img"] = "@base/a.jpg,@base/b.jpg"
        val page = appReady().apply { tap("全切双眼皮 自然款") }.next()
        page.sees("全切双眼皮 自然款", "¥3800.00", "7.6折", "4.5分", "2评价", "杭州丽人医院", "王美丽", "擅长眼部 双眼皮 全切双眼皮",
            "医生很耐心，恢复得很自然", "第3条动态：术后恢复日记", "满1000减100")
        // Both conditions are polled together because the cart badge and the visit record each
        // come from their own request.
        until { page.findViewById<TextView>(R.id.commDetailCarNum).text.toString() == "2" && server.table("history").isNotEmpty() }
        // The single history row records the visit as user 1, type "0", goods 1.
        assertEquals(listOf("1", "0", "1"), server.table("history").single().let { listOf(it["user_id"], it["type"], it["id"]) })
        // The view property unwraps to the platform WebView so its Robolectric shadow can report
        // what loadDataWithBaseURL received.
        val info = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.commodityInfoWeb).view as android.webkit.WebView
        assertTrue(shadowOf(info).lastLoadDataWithBaseURL.data.contains("<p>全切双眼皮 自然款</p>"))
        page.findViewById<View>(R.id.detailDetailBanner).clickableImage()!!.performClick()
        page.next().sees("1/2")
        page.tap("医生简介")
        val brief = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.commodityDoctorFeature)
        until { brief.loadedUrl != null }
        // The loaded URL is fetched directly to check the doctor brief content that the page
        // pointed the web view at.
        assertTrue(java.net.URL(brief.loadedUrl).readText().contains("眼部整形专家"))
        page.click(R.id.detailDetailHospitalLinear)
        assertEquals("1", page.started().getStringExtra("hospitalId"))
    }

    @Test
    fun collectingIsBehindTheLoginGateAndRevertsWhenTheStandInRefuses() {
        // Logged out, tapping collect must start the login screen rather than send a request.
        detail("1").apply { click(R.id.commDetailCollect) }.also { assertEquals(LoginActivity::class.java.name, it.startedClass()) }
        login()
        val page = detail("1")
        val star = page.findViewById<CheckBox>(R.id.commDetailStar)
        page.click(R.id.commDetailCollect)
        toasted("已收藏")
        assertEquals(listOf("1", "goods", "1"), server.table("collects").single().let { listOf(it["user_id"], it["type"], it["id"]) })
        page.click(R.id.commDetailCollect)
        toasted("已取消收藏")
        assertTrue(server.table("collects").isEmpty())
        page.click(R.id.commDetailCollect)
        toasted("已收藏")
        // dropped elsewhere meanwhile: the stand-in refuses the cancel and the star stays on
        server.table("collects").clear()
        page.click(R.id.commDetailCollect)
        // The toast and the star are polled together since the star is set back only after the
        // refusal arrives.
        until { ShadowToast.showedToast("未收藏该商品") && star.isChecked }
    }

    @Test
    fun aFailedCollectRevertsTheStarWithoutAnotherRequest() {
        login()
        val page = detail("1")
        val star = page.findViewById<CheckBox>(R.id.commDetailStar)
        // For the duration of the block, add_collect_goods answers with null, which the page must
        // treat as a failure.
        server.answering("add_collect_goods", { null }) {
            page.click(R.id.commDetailCollect)
            server.asked("add_collect_goods")
            until { !star.isChecked }
            // Letting pending work run for a while gives any retry or follow-up cancel the chance
            // to appear before the checks below.
            settle(1000)
            assertFalse(star.isChecked)
            // Only one request ending in collect_goods exists, so the revert happened locally
            // without sending a cancel.
            assertEquals(listOf("add_collect_goods"), server.requests.map { it["path"] }.filter { it!!.endsWith("collect_goods") })
        }
    }

    @Test
    fun buyNowAsksForASpecFirstThenCarriesTheSpecAndCountToTheOrder() {
        login()
        val page = detail("1")
        page.click(R.id.commDetailBuy)
        // With no spec chosen, buy must open the spec sheet instead of starting an activity.
        assertNull(shadowOf(page).nextStartedActivity)
        val sheet = dialog()
        sheet.window!!.decorView.tap("加强款")
        // counterAdd raises the count from 1 to 2, which is the goods_num carried to the order.
        sheet.click(R.id.counterAdd)
        assertEquals("已选: 加强款", page.findViewById<TextView>(R.id.detailDetailSelected).text.toString())
        sheet.click(R.id.buyDetailBuy)
        val order = page.started()
        assertEquals(ConfirmOrderActivity::class.java.name, order.component!!.className)
        // Spec 12 is the one tapped above; the other values come from goods 1 as seeded, with the
        // count of 2.
        assertEquals(listOf("justbuy", "12", "1", "1", "2"), listOf("type", "spec_id", "goods_id", "hospital_id", "goods_num").map { order.extras!!.get(it).toString() })
        // the page's own button now goes straight to the order with the same choice
        sheet.dismiss()
        page.click(R.id.commDetailBuy)
        // The second press reuses spec 12 and count 2 without reopening the sheet.
        assertEquals(listOf("12", "2"), page.started().let { listOf(it.getStringExtra("spec_id"), it.extras!!.get("goods_num").toString()) })
    }

    @Test
    fun addToCartGrowsTheStandInsCartAndTheBadge() {
        // Logged out, even the sheet's add-to-cart button leads to the login screen.
        detail("1").apply { click(R.id.commDetailAddToCar) }.also { dialog().click(R.id.buyDetailAddCar); assertEquals(LoginActivity::class.java.name, it.startedClass()) }
        login()
        val page = detail("1")
        page.click(R.id.commDetailAddToCar)
        dialog().click(R.id.counterAdd)
        dialog().click(R.id.buyDetailAddCar)
        // The badge showed 2 for this user in the first test; adding 2 more of spec 11 brings it
        // and the cart row to 4.
        until { page.findViewById<TextView>(R.id.commDetailCarNum).text.toString() == "4" }
        assertEquals("已加入购物车", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals("4", server.find("cart", "spec_id", "11")["goods_num"])
    }

    /** Submits the order screen and pays it from the balance. */
    private fun pay(confirm: Activity) {
        // Order screen, then the pay screen reached from it, paying from the balance with the
        // password set on the user.
        confirm.sees("开眼角 两人拼团")
        confirm.click(R.id.orderGo)
        val pay = confirm.next()
        pay.click(R.id.payRestLinear)
        pay.click(R.id.payGo)
        payWith("123456")
    }

    @Test
    fun aGroupIsOpenedAsCaptainOrJoinedFromTheGroupList() {
        // Users 1 and 3 both get a pay password and a 500.00 balance so each can pay from the
        // balance.
        listOf("1", "3").forEach { server.find("users", "user_id", it).putAll(mapOf("pay_passwd" to "123456", "account_money_num" to "500.00")) }
        login()
        val page = detail("3")
        page.sees("阿丽", "还差1人,剩余", "一键开团")
        assertTrue(page.shows("阿丽") && page.shows("还差1人,剩余") && page.shows("一键开团"))
        page.click(R.id.commDetailBuy)
        dialog().dismiss()
        // After the sheet is dismissed once, buy goes straight to the order screen with spec 31
        // and group flags.
        page.click(R.id.commDetailBuy)
        val open = page.started()
        assertEquals(listOf("31", "true", "true", "2"), listOf("spec_id", "isGroup", "isCaptain", "goodsActivityId").map { open.extras!!.get(it).toString() })
        // the captain pays the deposit of the group price (2200): their group opens, waiting for one more
        pay(page.opened<ConfirmOrderActivity>(open))
        val captain = server.table("orders").last()
        // captain is the live row map, so polling it sees the status the server writes after
        // payment.
        until { captain["order_status"] == "1" }
        // 220.00 is one tenth of 2200.
        assertEquals("220.00", captain["pay_price"])
        Robolectric.buildActivity(MyOrderActivity::class.java).setup().get().sees("待拼单", "还差1人")
        // another user is offered it under 去拼团 and joins; paying fills the group
        login("13800000003")
        val other = detail("3")
        other.click(R.id.detailDetailSelectedLinear)
        dialog().dismiss()
        other.click(R.id.detailTogetherToGo)
        // The group list arrives by request, so the test waits until the top dialog is the group
        // dialog.
        until { dialog() is com.live.tobebeauty.view.dialog.GroupBuyDialog }
        val groups = dialog().window!!.decorView
        groups.sees("阿丽", "小美", "还差1人")
        // Joins the group listed under 小美, the captain's.
        groups.descendants().filterIsInstance<RecyclerView>().first().row("小美").findViewById<View>(R.id.itemGoodsGroupJoin).performClick()
        val join = dialog()
        assertEquals("仅剩1个名额, ", join.findViewById<TextView>(R.id.dialogGroupDetailSize).text.toString())
        join.click(R.id.dialogGroupDetailGo)
        val order = other.started()
        // The joiner's order carries the captain's group_id, with isCaptain false.
        assertEquals(listOf(captain["group_id"], "false", "true"), listOf("groupId", "isCaptain", "isGroup").map { order.extras!!.get(it).toString() })
        pay(other.opened<ConfirmOrderActivity>(order))
        until { captain["order_status"] == "2" }
        // Filling the group moves both orders sharing the group_id to status 2.
        assertEquals(listOf("2", "2"), server.where("orders") { it["group_id"] == captain["group_id"] }.map { it["order_status"] })
        Robolectric.buildActivity(MyOrderActivity::class.java).setup().get().sees("待使用")
    }

    @Test
    fun aClosedGoodsPageNoLongerTakesJoinEvents() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BuyCommodityDetailActivity::class.java)
            .putExtra("commodityType", BuyCommodityDetailActivity.COMMODITYTYPE.REGULAR).putExtra("commodityId", "3")
        val page = Robolectric.buildActivity(BuyCommodityDetailActivity::class.java, intent).setup()
        until { page.get().findViewById<TextView>(R.id.detailDetailTitle).text.isNotEmpty() }
        // The fragment is captured before the page is destroyed so its state can still be read
        // afterwards.
        val closed = page.get().supportFragmentManager.fragments.first { it is BuyCommodityDetailFragment } as BuyCommodityDetailFragment
        page.pause().stop().destroy()
        BusProvider.getBus().post(JoinGroupEvent("7"))
        // groupId still being empty shows the event was not delivered after destroy.
        assertEquals("", closed.groupId)
    }

    @Test
    fun theShopsCouponsAreReceivedOnce() {
        detail("1").apply { click(R.id.detailDetailReceive) }.also { assertEquals(LoginActivity::class.java.name, it.startedClass()) }
        login()
        detail("1").click(R.id.detailDetailReceive)
        val coupons = dialog().window!!.decorView
        // Both of the shop's coupons are listed, one with a 1000 threshold and one with none.
        assertTrue(coupons.byText("满1000元可用") != null && coupons.byText("任意价格可用") != null)
        coupons.tap("点击领取")
        toasted("领取成功")
        // The taken label appears only after the server records the coupon, so both are polled.
        until { server.table("user_coupons").isNotEmpty() && coupons.byText("已领取") != null }
        // User 1 now holds coupon kind 2, unused.
        assertEquals(listOf("1", "2", "0"), server.table("user_coupons").single().let { listOf(it["user_id"], it["coupon_admin_id"], it["is_used"]) })
        assertTrue(coupons.byText("已领取") != null)
        // a new visit shows it taken
        detail("1").click(R.id.detailDetailReceive)
        // A fresh page reads the held coupon back from the server and marks it taken.
        assertTrue(dialog().window!!.decorView.byText("已领取") != null)
    }

    @Test
    fun customerServiceOpensWithTheUsersDetails() {
        detail("1").apply { click(R.id.commDetailonsultant) }.also { assertEquals(LoginActivity::class.java.name, it.startedClass()) }
        login()
        detail("1").click(R.id.commDetailonsultant)
        // The consultant button opens customer service with that title and user 1's id, with the
        // user's name in the extra data.
        assertEquals("顾问", Unicorn.lastTitle)
        assertEquals("1", Unicorn.userInfo.userId)
        assertTrue(Unicorn.userInfo.data.contains("小美"))
    }

    @Test
    fun sharingCopiesTheLinkOrHandsItToAPlatform() {
        val page = detail("1")
        page.click(R.id.commDetailShare)
        dialog().window!!.decorView.tap("复制链接")
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link ends in the goods id, 1.
        assertEquals("http://wx.app.example/Share/goods/id/1", clip.getItemAt(0).text.toString())
        assertEquals("复制成功!", lastToast())
        page.click(R.id.commDetailShare)
        dialog().window!!.decorView.tap("微信")
        assertEquals("全切双眼皮 自然款", ShareAction.lastMedia.title)
        // Picking a platform shares the goods title and closes the share sheet.
        assertFalse(dialog().isShowing)
    }

    @Test
    fun theProtectionTermsShowThreePages() {
        val page = detail("1")
        page.click(R.id.detailDetailInsuranceLinear)
        val terms = page.next()
        // Recomputed on each call, since the web views receive their URLs after the page opens.
        fun urls() = terms.window.decorView.descendants().filterIsInstance<com.tencent.smtt.sdk.WebView>().map { it.loadedUrl }.toList()
        // Waits until all three web views of the terms page have a URL.
        until { urls().count { it != null } == 3 }
        val texts = urls().map { java.net.URL(it).readText() }
        assertTrue(terms.shows("闪电退"))
        // Each of the three phrases must appear in at least one of the fetched pages.
        assertEquals(listOf(true, true, true), listOf("术后意外由保险承担", "未消费随时退款", "分享案例获得奖励").map { w -> texts.any { it.contains(w) } })
    }
}
