/*
 * Robolectric tests for the cart, the order confirmation screen and payment, against the test
 * backend. They check both the totals shown and the rows the backend keeps in its orders, cart,
 * users, coupon and red-pack tables. The helpers set a scene: addCart inserts a cart row for user
 * 1. cart() opens the cart from the Buy tab only after both of its loads have been answered.
 * buyNow builds the confirm screen the way the goods detail's buy-now does. Screens follow one
 * another through next(), and picker screens hand their choice back with returnResult. The user is
 * logged in before any of these screens opens, and in most tests user 1 starts with 100 E-coins
 * and a balance of 500.
 */
package com.live.tobebeauty.buy

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.buy.PayResultActivity
import com.live.tobebeauty.activity.buy.ShopCarActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.mine.order.OrderDetailActivity
import com.live.tobebeauty.activity.setting.PayPasswordActivity
import com.live.tobebeauty.adapter.buy.ConfirmOrderAdapter
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.appReady
import com.live.tobebeauty.click
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mine.row
import com.live.tobebeauty.opened
import com.live.tobebeauty.shows
import com.live.tobebeauty.started
import com.live.tobebeauty.until
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.NavigationBar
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

/**
 * Each test gets a new server in start(), so the table edits of one test do not carry over.
 */
@RunWith(RobolectricTestRunner::class)
class CartOrderPayTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /**
     * A row of quantity 1 for user 1; is_seckill "1" marks a flash-sale item, and insert gives the
     * row the next cart_id.
     */
    private fun addCart(goods: String, spec: String, seckill: String = "0") =
        server.insert("cart", "cart_id", mapOf("user_id" to "1", "goods_id" to goods, "spec_id" to spec, "goods_num" to "1", "is_seckill" to seckill))

    /** User 1's cart, opened from the Buy tab, with the answers to both its loads (on create, again on resume) in. */
    private fun cart(): Activity {
        login()
        // Takes the Intent the Buy tab's cart button started and checks that it targets the cart
        // screen.
        val intent = appReady().apply { click(R.id.buyCarLinear) }.started()
        assertEquals(ShopCarActivity::class.java.name, intent.component!!.className)
        // Only created at first, so the answer of the on-create load can be awaited before resume
        // starts the second load.
        val screen = Robolectric.buildActivity(ShopCarActivity::class.java, intent).create()
        until { screen.get().adapter.data.isNotEmpty() }
        val first = screen.get().adapter.data[0]
        // Resumes, then waits until the first row is a different object: the resume reload has
        // replaced the list. Without this wait, a test could tick rows that the reload then throws
        // away.
        return screen.start().postCreate(null).resume().visible().get().also { car -> until { car.adapter.data[0] !== first } }
    }

    /** The order screen as the commodity detail's "buy now" starts it (goods_num as a String), loaded unless told not to wait. */
    private fun buyNow(goods: String, spec: String, num: String, hospital: String = "1", loaded: Boolean = true): Activity {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity::class.java).putExtra("type", "justbuy")
            .putExtra("spec_id", spec).putExtra("goods_id", goods).putExtra("goods_num", num).putExtra("hospital_id", hospital).putExtra("isSecKill", false)
        // orderECoin is filled from the loaded answer, so non-empty text marks the screen as
        // loaded.
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get().also { if (loaded) until { it.text(R.id.orderECoin).isNotEmpty() } }
    }

    /**
     * The newest order row.
     */
    private fun lastOrder() = server.table("orders").last()

    @Test
    fun theCartGroupsByHospitalTotalsTheSelectionAndKeepsCounts() {
        addCart("4", "41")
        val car = cart()
        assertTrue(car.shows("杭州丽人医院") && car.shows("上海第一医院整形科") && car.shows("全切双眼皮 自然款"))
        car.click(R.id.carSelectAll)
        // deposits 2 x 380 + 1280, the rest at the hospital 2 x 3420 + 11520
        assertEquals("2040.0", car.text(R.id.carTotalPrice))
        assertEquals("到院再付:\u00a5 18360.0", car.text(R.id.carRest))
        // The first row starts at quantity 2; one more gives 3 x 380 + 1280 = 2420.
        car.all(R.id.counterAdd)[0].performClick()
        // Waits for both the server's count and the new total, since they change on separate
        // answers.
        until { server.find("cart", "cart_id", "1")["goods_num"] == "3" && car.text(R.id.carTotalPrice) == "2420.0" }
        assertEquals("3", server.find("cart", "cart_id", "1")["goods_num"])
        assertEquals("2420.0", car.text(R.id.carTotalPrice))
    }

    @Test
    fun editModeCollectsAndDeletesAfterConfirming() {
        addCart("4", "41")
        val car = cart()
        // The navigation bar's right text switches the cart into edit mode.
        car.findViewById<NavigationBar>(R.id.carNav).rightTextView.performClick()
        assertTrue(car.findViewById<View>(R.id.carModifyLinear).isShown)
        car.all(R.id.itemCarChildCheck)[1].performClick()
        car.click(R.id.carCollect)
        until { lastToast() == "已收藏商品" }
        assertEquals("已收藏商品", lastToast())
        // The collect row holds the goods id, 4, of the ticked item.
        assertEquals("4", server.table("collects").last()["id"])
        // the list reloads after the answer, which clears the selection
        until { !(car.all(R.id.itemCarChildCheck)[1] as CheckBox).isChecked }
        car.all(R.id.itemCarChildCheck)[1].performClick()
        car.click(R.id.carDelete)
        // Deleting waits for the dialog: both cart rows are still there.
        assertEquals(2, server.table("cart").size)
        confirmDialog()
        until { lastToast() == "已删除商品" }
        assertEquals("已删除商品", lastToast())
        // Only the seed row 1 is left; the row addCart inserted is gone.
        assertEquals(listOf("1"), server.table("cart").map { it["cart_id"] })
        until { !car.shows("上海第一医院整形科") }
        // The hospital whose only item was deleted drops out of the list.
        assertFalse(car.shows("上海第一医院整形科"))
    }

    @Test
    fun selectAllIsCheckedOnlyWithEveryItem() {
        addCart("1", "12")
        val car = cart()
        // one of the two items of the hospital
        car.all(R.id.itemCarChildCheck)[0].performClick()
        // A fixed wait, because the check is that the box stays unchecked.
        settle(500)
        assertFalse(car.findViewById<CheckBox>(R.id.carSelectAll).isChecked)
        car.all(R.id.itemCarChildCheck)[1].performClick()
        until { car.findViewById<CheckBox>(R.id.carSelectAll).isChecked }
    }

    @Test
    fun theEmptyCartViewGoesOnceTheCartFills() {
        // Empties the cart before the screen loads, so that the empty view shows.
        server.table("cart").clear()
        login()
        val screen = Robolectric.buildActivity(ShopCarActivity::class.java).setup()
        val empty = screen.get().findViewById<EmptyView>(R.id.cartEmpty)
        until { empty.isShowing }
        addCart("4", "41")
        // Resuming reloads the cart, which now has the inserted row.
        screen.pause().resume()
        until { screen.get().adapter.data.isNotEmpty() }
        assertFalse(empty.isShowing)
    }

    @Test
    fun checkoutNeedsASelectionOfOneKind() {
        server.coupon("1", "100", "500")
        server.packets()
        addCart("2", "21", "1")
        val car = cart()
        car.click(R.id.carGo)
        // Nothing selected: a toast and no screen.
        assertEquals("请选择商品", lastToast())
        car.click(R.id.carSelectAll)
        car.click(R.id.carGo)
        // A flash-sale item and a normal one selected together are refused, and no screen starts.
        assertEquals("秒杀商品和普通商品请分开结算", lastToast())
        assertNull(car.startedClass())
        // the flash-sale item alone: the unselected normal one does not count
        car.all(R.id.itemCarChildCheck)[0].performClick()
        car.click(R.id.carGo)
        val order = shadowOf(car).peekNextStartedActivity()
        // The selected cart_id, "2", is the row addCart inserted; the flash-sale flag goes along
        // with it.
        assertEquals("2", order.getStringExtra("cardId"))
        assertTrue(order.getBooleanExtra("isSecKill", false))
        // a flash sale takes no coupon, red pack or E-coins
        val confirm = car.next()
        // The flash-sale price of 999 stays unchanged, with nothing offered to take off.
        until { confirm.text(R.id.orderPrice) == "¥999.0" }
        assertEquals("¥999.0", confirm.text(R.id.orderPrice))
        assertFalse(confirm.shows("满500减100") || confirm.shows("通用红包") || confirm.shows("E美币"))
    }

    @Test
    fun anOrderFromTheCartGoesToPayment() {
        val car = cart()
        car.click(R.id.carSelectAll)
        car.click(R.id.carGo)
        val confirm = car.next()
        confirm.sees("全切双眼皮 自然款", "标准款", "¥380.00")
        assertTrue(confirm.shows("全切双眼皮 自然款") && confirm.shows("标准款") && confirm.shows("¥380.00"))
        // The deposit: 2 x 380.
        assertEquals("¥760.0", confirm.text(R.id.orderPrice))
        // The rest paid at the hospital: 2 x 3420.
        assertEquals("到院再付: ¥6840.0", confirm.text(R.id.orderAfterPrice))
        // 100 E-coins are worth 10 yuan, at 10 coins per yuan.
        assertEquals("可用100E美币抵10.0元", confirm.text(R.id.orderECoin))
        confirm.click(R.id.orderUserECoin)
        // 760 - 10 once the coins are used.
        assertEquals("¥750.0", confirm.text(R.id.orderPrice))
        confirm.findViewById<EditText>(R.id.orderMessage).setText("周末到院")
        confirm.click(R.id.orderGo)
        val pay = confirm.next()
        assertEquals("¥750.00", pay.text(R.id.payPrice))
        pay.sees("全切双眼皮 自然款")
        assertTrue(pay.shows("全切双眼皮 自然款"))
        // Submitting creates the order unpaid (status "0") with the message and the coin discount.
        assertEquals("0", lastOrder()["order_status"])
        assertEquals("周末到院", lastOrder()["order_message"])
        assertEquals("10.00", lastOrder()["e_coin_price"])
        // The ordered items leave the cart after a separate answer, so this is awaited.
        until { server.table("cart").isEmpty() }
        assertTrue(server.table("cart").isEmpty())
        // All 100 coins were spent on the order.
        assertEquals("0.00", server.find("users", "user_id", "1")["e_coin_num"])
    }

    @Test
    fun eCoinsBelowTheCapShowTheCoinsTheyTake() {
        // 10000 coins reach 1000 yuan: the 380 deposit takes 3800 of them
        server.find("users", "user_id", "1")["e_coin_num"] = "10000.00"
        val confirm = buyNow("1", "11", "1")
        // The coins are capped by the deposit: 380 x 10 = 3800 coins, not all 10000.
        assertEquals("可用3800E美币抵380.00元", confirm.text(R.id.orderECoin))
    }

    @Test
    fun submittingBeforeTheDirectOrderLoadedSendsNothing() {
        // The load answer is null, so the screen never fills in its order.
        server.answering("immediate_to_order_page", { null }) {
            val confirm = buyNow("1", "11", "1", loaded = false)
            server.asked("immediate_to_order_page")
            confirm.click(R.id.orderGo)
            // The unloaded screen sends no order and stays open.
            assertFalse(server.requests.any { it["path"] == "immediate_to_order" })
            assertFalse(confirm.isFinishing)
        }
    }

    @Test
    fun anInsuredItemNeedsTheInsuredPerson() {
        // the order's second item, at the second hospital, is insured
        addCart("4", "41")
        val confirm = cart().apply { click(R.id.carSelectAll); click(R.id.carGo) }.next()
        // Insuring the second item adds 128: 2040 becomes 2168.
        confirm.all(R.id.orderUserInsurence)[1].performClick()
        assertEquals("¥2168.0", confirm.text(R.id.orderPrice))
        confirm.click(R.id.orderGo)
        assertEquals("请填写被保人信息", lastToast())
        // The missing insured person stops the submit before any order is made.
        assertTrue(server.table("orders").isEmpty())
        confirm.all(R.id.orderInsurenceLinear)[1].performClick()
        val form = confirm.next()
        form.click(R.id.fillinGo)
        // An empty form is refused with the name prompt.
        assertEquals("被保人姓名", lastToast())
        form.findViewById<EditText>(R.id.fillinName).setText("张三")
        form.findViewById<EditText>(R.id.fillinNo).setText("330100199001010011")
        form.findViewById<EditText>(R.id.fillinPhone).setText("13900000000")
        form.click(R.id.fillinAgree)
        // The agreement starts ticked: one click disables submit, and the second click enables it
        // again.
        assertFalse(form.findViewById<View>(R.id.fillinGo).isEnabled)
        form.click(R.id.fillinAgree)
        form.click(R.id.fillinGo)
        form.returnResult(confirm)
        assertTrue(confirm.shows("被保人: 张三"))
        confirm.click(R.id.orderGo)
        until { server.table("orders").size == 2 }
        // One order per item; only goods 4 carries the insured person.
        assertEquals(listOf("1" to "", "4" to "张三"), server.table("orders").map { it["goods_id"] to it["insurance_person"] })
        // Its pay price is the 1280 deposit plus 128 insurance.
        assertEquals("1408.00", lastOrder()["pay_price"])
    }

    @Test
    fun eachItemDrawsItsOwnInsuredPersonRow() {
        addCart("4", "41")
        val confirm = cart().apply { click(R.id.carSelectAll); click(R.id.carGo) }.next()
        confirm.all(R.id.orderUserInsurence)[1].performClick()
        val list = confirm.findViewById<ExpandableListView>(R.id.confirmRec)
        val adapter = list.expandableListAdapter as ConfirmOrderAdapter
        // the insured item drawn afresh, then the other item drawn into its view
        val row = adapter.getChildView(1, 0, false, null, list)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.orderInsurenceLinear).visibility)
        // The same row reused for the uninsured item must hide the line again, or a recycled row
        // would keep it.
        adapter.getChildView(0, 0, false, row, list)
        assertEquals(View.GONE, row.findViewById<View>(R.id.orderInsurenceLinear).visibility)
    }

    @Test
    fun theTotalTakesOffFullPayCouponRedPackAndECoins() {
        server.coupon("1", "100", "1000")
        server.packets()
        val car = cart()
        car.click(R.id.carSelectAll)
        car.click(R.id.carGo)
        val confirm = car.next()
        confirm.sees("满1000减100", "-100", "通用红包")
        // the first coupon and the first red pack that the deposit reaches are taken
        assertTrue(confirm.shows("满1000减100") && confirm.shows("-100") && confirm.shows("通用红包"))
        // 760 - 100 coupon - 50 red pack.
        assertEquals("¥610.0", confirm.text(R.id.orderPrice))
        // Switches the first hospital's items to paying in full.
        confirm.all(R.id.orderUserPayWhole)[0].performClick()
        confirm.click(R.id.orderUserECoin)
        // 2 x (3800 - 76) - 100 - 50 - 10
        assertEquals("¥7288.0", confirm.text(R.id.orderPrice))
        confirm.click(R.id.orderGo)
        assertEquals("¥7288.00", confirm.next().text(R.id.payPrice))
        val order = lastOrder()
        // Each discount is stored on the order, and nothing is left to pay at the hospital.
        assertEquals(listOf("100.00", "50.00", "10.00", "0.00"), listOf(order["coupon_price"], order["redpacket_price"], order["e_coin_price"], order["final_price"]))
        // Submitting marks the coupon and the red pack as used.
        assertEquals("1", server.table("user_coupons")[0]["is_used"])
        assertEquals("1", server.table("user_packets")[0]["is_used"])
    }

    @Test
    fun aCouponIsPickedOrLeftOut() {
        server.coupon("1", "100", "1000")
        val confirm = buyNow("1", "11", "3")
        // Three deposits are 3 x 380 = 1140, which reaches the 1000 threshold, so the coupon takes
        // 100.
        assertEquals("¥1040.0", confirm.text(R.id.orderPrice))
        confirm.all(R.id.orderCouponLinear)[0].performClick()
        val coupons = confirm.next()
        coupons.sees("满1000元可用")
        assertTrue(coupons.shows("满1000元可用"))
        coupons.all(R.id.itemCouponCheck)[0].performClick()
        coupons.findViewById<NavigationBar>(R.id.useCouponNav).rightTextView.performClick()
        coupons.returnResult(confirm)
        assertTrue(confirm.shows("不使用美券"))
        // Without the coupon, the full 1140.
        assertEquals("¥1140.0", confirm.text(R.id.orderPrice))
        confirm.click(R.id.orderGo)
        until { server.table("orders").isNotEmpty() }
        assertEquals("0.00", lastOrder()["coupon_price"])
        // The coupon left out stays unused on the server.
        assertEquals("0", server.table("user_coupons")[0]["is_used"])
    }

    @Test
    fun aRedPackIsPickedFromTheUsableOnes() {
        server.packets()
        val confirm = buyNow("1", "11", "2")
        // 2 x 380 - 50 red pack.
        assertEquals("¥710.0", confirm.text(R.id.orderPrice))
        confirm.click(R.id.orderRedPackLinear)
        var packs = confirm.next()
        packs.sees("通用红包", "首单红包")
        assertTrue(packs.shows("通用红包") && packs.shows("首单红包"))
        assertEquals("满300.00元可用", packs.all(R.id.itemRedpackReachType)[0].let { (it as android.widget.TextView).text.toString() })
        // none
        packs.all(R.id.itemRedpackCheck)[0].performClick()
        packs.findViewById<NavigationBar>(R.id.useRedpackNav).rightTextView.performClick()
        packs.returnResult(confirm)
        // Without a pack, back to the full 760.
        assertEquals("¥760.0", confirm.text(R.id.orderPrice))
        confirm.click(R.id.orderRedPackLinear)
        packs = confirm.next()
        packs.sees("通用红包")
        packs.findViewById<NavigationBar>(R.id.useRedpackNav).rightTextView.performClick()
        packs.returnResult(confirm)
        // Confirming the list again without a change takes the 50 pack once more.
        assertEquals("-50.00", confirm.text(R.id.orderRedPackPrice))
        assertEquals("¥710.0", confirm.text(R.id.orderPrice))
    }

    @Test
    fun balancePayWithThePayPasswordPaysTheOrder() {
        // A pay password the server checks when paying from the balance.
        server.find("users", "user_id", "1")["pay_passwd"] = "123456"
        // Goods 5 at hospital 2, with a deposit of 88.
        val confirm = buyNow("5", "51", "1", "2")
        confirm.click(R.id.orderGo)
        val pay = confirm.next()
        pay.click(R.id.payRestLinear)
        pay.click(R.id.payGo)
        payWith("123456")
        val result = pay.next()
        assertEquals(PayResultActivity::class.java, result.javaClass)
        result.sees("¥88.00", "余额支付")
        assertTrue(result.shows("¥88.00") && result.shows("余额支付"))
        // Balance payment sets the order to status "2".
        assertEquals("2", lastOrder()["order_status"])
        // 500 - 88 left in the balance, and an 88 entry in the wallet log.
        assertEquals("412.00", server.find("users", "user_id", "1")["account_money_num"])
        assertEquals("88.00", server.table("wallet_log").last()["amount"])
        result.click(R.id.payResultReturn)
        val back = shadowOf(result).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // The return button goes back to the main screen with the flag to show the Buy tab.
        assertTrue(back.getBooleanExtra("jumptobuy", false))
        result.click(R.id.payResultCheckOrder)
        val orders = result.opened<MyOrderActivity>()
        // The paid order is listed under 待使用 in the first order tab.
        orders.fragments[0].view!!.findViewById<ViewGroup>(R.id.orderRec).row("待使用").performClick()
        val detail = orders.opened<OrderDetailActivity>()
        until { detail.text(R.id.orderDetailPayWay).isNotEmpty() }
        assertEquals("余额支付", detail.text(R.id.orderDetailPayWay))
    }

    @Test
    fun thePayPasswordDecidesBalancePay() {
        val confirm = buyNow("1", "11", "2")
        confirm.click(R.id.orderGo)
        val pay = confirm.next()
        // No pay method picked: a toast.
        pay.click(R.id.payGo)
        assertEquals("请选择一种支付方式", lastToast())
        // no pay password yet: off to set one
        pay.click(R.id.payRestLinear)
        pay.click(R.id.payGo)
        confirmDialog()
        assertEquals(PayPasswordActivity::class.java.name, pay.startedClass())
        // The password goes into both the saved profile and the server's user row.
        com.live.tobebeauty.util.Preferences.setUserProfile(com.live.tobebeauty.util.Preferences.getUserProfile().apply { pay_passwd = "123456" })
        server.find("users", "user_id", "1")["pay_passwd"] = "123456"
        // A wrong password fails verification; the right one then fails on balance, since the 760
        // deposit is above the 500 balance.
        for ((password, toast) in listOf("654321" to "支付密码验证失败", "123456" to "余额不足")) {
            pay.click(R.id.payGo)
            payWith(password)
            until { lastToast() == toast }
            assertEquals(toast, lastToast())
        }
        assertEquals("0", lastOrder()["order_status"])
        // Neither failed attempt paid the order or touched the balance.
        assertEquals("500.00", server.find("users", "user_id", "1")["account_money_num"])
    }

    @Test
    fun alipayAndWeChatPayAnswerUnpaid() {
        val confirm = buyNow("1", "11", "1")
        confirm.click(R.id.orderGo)
        val pay = confirm.next()
        // Submits once with Alipay and once with WeChat Pay.
        for (method in listOf(R.id.payAliLinear, R.id.payWxLinear)) {
            pay.click(method)
            pay.click(R.id.payGo)
        }
        until { server.requests.any { it["path"] == "order_to_wxpay" } }
        // One request for each method, in the order they were tried.
        assertEquals(listOf("order_to_alipay", "order_to_wxpay"), server.requests.map { it["path"] }.filter { it!!.startsWith("order_to") })
        // The payment request carries the order's pay_temp_sn.
        assertEquals(lastOrder()["pay_temp_sn"], server.requests.last()["pay_temp_sn"])
        // Neither answer opens a result screen, and the order stays unpaid.
        assertNull(pay.startedClass())
        assertFalse(pay.isFinishing)
        assertEquals("0", lastOrder()["order_status"])
    }
}
