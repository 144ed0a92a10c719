/*
 * Exercises the order flows under Robolectric: the all-orders list and its status pages, each
 * status's row actions, and the order detail with its price breakdown. It also covers refunds,
 * after-sales, refund progress, the refund list and assessments with photos. Each test seeds rows
 * straight into the backend's orders table with order(), then opens MyOrderActivity either from
 * the mine tab or through allOrders(), and drives rows it picks by their text. Outcomes are
 * checked on screen, through the next started intent, dialog or toast, and on the server, through
 * the order row's fields read with status() or find. Every test signs in and grants media access
 * before any screen is built.
 */
package com.live.tobebeauty.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xrecyclerview.XRecyclerView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.buy.PayActivity
import com.live.tobebeauty.activity.mine.order.AftermarketActivity
import com.live.tobebeauty.activity.mine.order.AssessSuccessActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.mine.order.OrderDetailActivity
import com.live.tobebeauty.activity.mine.order.OrderUseSuccessActivity
import com.live.tobebeauty.activity.mine.order.PublishAssessActivity
import com.live.tobebeauty.activity.mine.order.RefoundActivity
import com.live.tobebeauty.activity.mine.order.RefoundAftermarketDetailActivity
import com.live.tobebeauty.activity.mine.order.RefoundListActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.click
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.opened
import com.live.tobebeauty.shows
import com.live.tobebeauty.tab
import com.live.tobebeauty.texts
import com.live.tobebeauty.until
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.RatingBar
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A 2600 dp tall screen gives the order lists room for every seeded row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2600dp")
class OrderTest {
    private lateinit var server: BackendServer
    /**
     * Indexed by order_status: statuses[n] is the label shown for status n, from 0 for unpaid to 7
     * for a finished after-sale; tests use these indexes both to seed rows and to look them up.
     */
    private val statuses = listOf("待付款", "待拼单", "待使用", "已完成", "退款中", "已退款", "交易完成, 售后中", "售后已完成")

    @Before
    fun start() {
        server = backend()
        login()
        grantMedia()
    }

    /** An order of user 1 for two of goods 1 (spec 12) at 杭州丽人医院, order_id = its status + 1. */
    private fun order(status: Int, vararg more: Pair<String, Any>): Map<String, Any> {
        // order_id, order_sn and order_code all carry status + 1, so status 2 gives order 3, SN3
        // and CODE3; the last digit of the creation day is also status + 1, which keeps each row's
        // time distinct for statuses 0 to 8.
        val row = linkedMapOf<String, Any>("order_id" to "${status + 1}", "order_sn" to "SN${status + 1}", "user_id" to "1", "order_status" to "$status",
            "goods_id" to "1", "spec_id" to "12", "goods_num" to "2", "hospital_id" to "1", "pay_price" to "11400.00", "pre_pay_price" to "11400.00",
            "is_full_price" to "1", "order_code" to "CODE${status + 1}", "payment_method" to "余额", "create_time" to "2026-12-0${status + 1} 10:00:00")
        // The extra pairs are put after the defaults and replace them, as order(6, "order_id" to
        // "9", "order_status" to "3") does.
        row.putAll(more)
        // The row goes straight into the orders table without any request, and the same map is
        // returned.
        server.table("orders").add(row)
        return row
    }

    /**
     * Reads an order's current order_status on the server; the result is null once the order has
     * been deleted.
     */
    private fun status(id: String) = server.find("orders", "order_id", id)?.get("order_status")

    private fun allOrders(): Pair<MyOrderActivity, XRecyclerView> {
        // The activity is built directly rather than opened from the mine tab; its fragment 0 is
        // the page listing every order.
        val orders = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        // settle(500) gives the first page load time to run before the list is handed back.
        settle(500)
        return orders to orders.fragments[0].view!!.findViewById<XRecyclerView>(R.id.orderRec)
    }

    @Test
    fun mineOpensTheOrderPagesByStatus() {
        (0..7).forEach { order(it) }
        val main = tab(R.id.mainMine)
        main.click(R.id.myOrderLinear)
        val orders = main.opened<MyOrderActivity>()
        until { orders.fragments[0].view!!.texts().containsAll(statuses) }
        val all = orders.fragments[0].view!!.texts()
        statuses.forEach { s -> assertTrue(s, all.contains(s)) }
        assertTrue(all.contains("全切双眼皮 自然款"))
        assertTrue(all.contains("杭州丽人医院"))
        assertTrue(all.contains("数量x2"))
        // The seeded row holds 11400.00 for two pieces, and the list shows ¥5700.00.
        assertTrue(all.contains("¥5700.00"))
        // the grid's 待付款 / 待使用 / 待评价 open their own pages
        until { orders.fragments.drop(1).map { f -> statuses.filter { f.view!!.texts().contains(it) } } == listOf(listOf("待付款"), listOf("待使用"), listOf("已完成")) }
        val pages = orders.fragments.map { f -> statuses.filter { f.view!!.texts().contains(it) } }
        assertEquals(listOf(listOf("待付款"), listOf("待使用"), listOf("已完成")), pages.drop(1))
        val grid = main.findViewById<XRecyclerView>(R.id.myGuide2Rec)
        // Grid item 1 starts the order screen with int extra type 2; only the started intent is
        // checked.
        grid.getChildAt(1).performClick()
        assertEquals(2, shadowOf(main).nextStartedActivity.getIntExtra("type", 0))
    }

    @Test
    fun eachStatusOffersItsActions() {
        (0..7).forEach { order(it, "group_detail" to mapOf("group_close_time" to "2030-01-01 00:00:00", "group_left_room_size" to "1", "users" to listOf(mapOf("head_img" to "")))) }
        val (_, list) = allOrders()
        fun actions(status: Int): List<String> {
            val row = list.row(statuses[status])
            // Status 1 rows put their buttons in a separate group bar, while every other status
            // uses the common bar.
            val bar = row.findViewById<View>(if (status == 1) R.id.itemOrderTogetherLinear else R.id.itemOrderOtherLinear)
            return bar.texts()
        }
        assertEquals(listOf("取消订单", "立即支付"), actions(0))
        assertEquals(listOf("还差1人", "邀请好友拼单"), actions(1))
        assertEquals(listOf("再次购买", "申请退款", "确认使用"), actions(2))
        assertEquals(listOf("再次购买", "售后维权", "评价/追评"), actions(3))
        assertEquals(listOf("取消退款", "查看进度"), actions(4))
        assertEquals(listOf("查看详情"), actions(5))
        assertEquals(listOf("取消售后", "查看进度"), actions(6))
        assertEquals(listOf("查看详情"), actions(7))
    }

    @Test
    fun rowActionsActOnTheOrder() {
        (0..4).forEach { order(it, "group_detail" to mapOf("group_close_time" to "2030-01-01 00:00:00", "group_left_room_size" to "1")) }
        val (orders, list) = allOrders()
        // pay
        list.row("待付款").findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        val pay = shadowOf(orders).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals("SN1", pay.getStringExtra("sn"))
        assertEquals("11400.00", pay.getStringExtra("price"))
        // invite to the group
        list.row("待拼单").findViewById<View>(R.id.itemOrderTogetherInvite).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.inviteFriendPeopleCount).text.contains("还差1人"))
        ShadowDialog.getLatestDialog().dismiss()
        // buy again: the same goods, spec and count
        list.row("已完成").findViewById<View>(R.id.itemOrderBuyAgain).performClick()
        val again = shadowOf(orders).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, again.component!!.className)
        // type is justbuy, and goods, spec and count are copied from the row: 1, 12 and 2.
        assertEquals(listOf("justbuy", "1", "12", "2"), listOf("type", "goods_id", "spec_id", "goods_num").map { again.extra(it) })
        list.row("待使用").findViewById<View>(R.id.itemOrderBuyAgain).performClick()
        assertEquals("2", shadowOf(orders).nextStartedActivity.extra("goods_num"))
        // cancel the unpaid order: it is gone
        list.row("待付款").findViewById<View>(R.id.itemOrderRefound).performClick()
        confirmDialog()
        // Cancelling an unpaid order deletes its row on the server instead of changing its status.
        until { server.find("orders", "order_id", "1") == null }
        assertEquals(null, server.find("orders", "order_id", "1"))
        until { !orders.fragments[0].view!!.texts().contains("待付款") }
        assertFalse(orders.fragments[0].view!!.texts().contains("待付款"))
        // cancel the refund: the order is to be used again
        list.row("退款中").findViewById<View>(R.id.itemOrderRefound).performClick()
        confirmDialog()
        // Order 5 goes from status 4 back to status 2.
        until { status("5") == "2" }
        assertEquals("2", status("5"))
        // confirm use: the order is done and the success screen offers to assess it
        list.row("2026-12-03 10:00:00").findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        // The confirm dialog names the order code together with its unused state.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDefaultTitle).text.contains("CODE3(未使用)"))
        confirmDialog()
        until { status("3") == "3" }
        assertEquals("3", status("3"))
        // The status moves from 2 to 3, and the use-success screen opens showing the same goods.
        val used = orders.opened<OrderUseSuccessActivity>()
        used.sees("全切双眼皮 自然款")
        assertTrue(used.shows("全切双眼皮 自然款"))
        used.findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        // The success screen's button passes orderId 3 on.
        assertEquals("3", shadowOf(used).nextStartedActivity.getStringExtra("orderId"))
    }

    @Test
    fun theDetailShowsPricesAndCodeAndRefundsTheOrder() {
        // Status 2 makes this order 3, with SN3 and CODE3, plus the price fields for the
        // breakdown.
        order(2, "goods_price" to "11400.00", "insurance_price" to "114.00", "full_price_discount_price" to "152.00", "coupon_price" to "100.00", "e_coin_price" to "0.00")
        val (orders, list) = allOrders()
        list.row("待使用").performClick()
        val detail = orders.opened<OrderDetailActivity>()
        until { detail.findViewById<View>(R.id.orderDetailCostDetail).texts().isNotEmpty() }
        // The cost block lists goods and insurance, each with a plus sign; the discount block
        // lists the full-price discount and the coupon, each with a minus sign; the zero
        // e_coin_price adds no line to either block.
        assertEquals(listOf("商品金额", "+", "¥11400.00", "安心整形险", "+", "¥114.00"), detail.findViewById<View>(R.id.orderDetailCostDetail).texts())
        assertEquals(listOf("全款立减", "-", "¥152.00", "美券", "-", "¥100.00"), detail.findViewById<View>(R.id.orderDetailDiscountDetail).texts())
        detail.sees("CODE3", "(未使用)")
        assertTrue(detail.shows("CODE3"))
        assertTrue(detail.shows("(未使用)"))
        // buy again: the same goods, spec and count
        detail.click(R.id.orderDetailBuyAgain)
        val again = shadowOf(detail).nextStartedActivity
        assertEquals(listOf(ConfirmOrderActivity::class.java.name, "1", "12", "2"), listOf(again.component!!.className) + listOf("goods_id", "spec_id", "goods_num").map { again.extra(it) })
        // refund from the detail: reason, message, submit
        detail.click(R.id.orderDetailRefound)
        val refund = detail.opened<RefoundActivity>()
        refund.sees("订单号: SN3", "¥11400.00")
        assertTrue(refund.shows("订单号: SN3"))
        assertTrue(refund.shows("¥11400.00"))
        refund.click(R.id.refundReason)
        // Reason index 2 is saved as "不需要了".
        pick(2)
        refund.findViewById<EditText>(R.id.refundMessage).setText("时间冲突")
        refund.click(R.id.refundGo)
        until { refund.isFinishing }
        // RefoundActivity finishes with result code 100 after the server row takes status 4 with
        // the reason and the message.
        assertEquals(100, shadowOf(refund).resultCode)
        val kept = server.find("orders", "order_id", "3")!!
        assertEquals(listOf("4", "不需要了", "时间冲突"), listOf("order_status", "refund_reason", "refund_message").map { kept[it] })
        // Robolectric does not pass results between activities on its own, so code 100 is handed
        // to the detail by hand, after which the detail shows 退款中.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, 100, null)
        until { detail.findViewById<TextView>(R.id.orderDetailStatus).text.toString() == "退款中" }
        assertEquals("退款中", detail.findViewById<TextView>(R.id.orderDetailStatus).text.toString())
        // and cancel the refund from the detail
        detail.click(R.id.orderDetailRefound)
        confirmDialog()
        until { detail.findViewById<TextView>(R.id.orderDetailStatus).text.toString() == "待使用" }
        assertEquals("2", status("3"))
        assertEquals("待使用", detail.findViewById<TextView>(R.id.orderDetailStatus).text.toString())
        // Cancelling brings back status 2, the buttons return to refund and confirm use, and the
        // detail sets result code 103.
        assertEquals(listOf("申请退款", "确认使用"), listOf(R.id.orderDetailRefound, R.id.orderDetailConfirmUse).map { detail.findViewById<TextView>(it).text.toString() })
        assertEquals(103, shadowOf(detail).resultCode)
    }

    @Test
    fun afterSaleNeedsEachFieldAndOpensItsProgress() {
        // Status 3 makes this order 4.
        order(3)
        val (orders, list) = allOrders()
        list.row("已完成").findViewById<View>(R.id.itemOrderRefound).performClick()
        val after = orders.opened<AftermarketActivity>()
        fun submit(): String? { after.click(R.id.aftermarketGo); return lastToast() }
        // Each submit stops at the first empty field and names it in a toast: the description,
        // then the phone, then the contact.
        assertEquals("问题描述", submit())
        after.findViewById<EditText>(R.id.aftermarketEditText).setText("肿胀未消")
        assertEquals("联系电话", submit())
        after.findViewById<EditText>(R.id.aftermarketTel).setText("13800000001")
        assertEquals("联系人", submit())
        // No aftermarket request goes out while any field is still empty.
        assertFalse(server.requests.any { it["path"] == "aftermarket" })
        after.findViewById<EditText>(R.id.aftermarketName).setText("小美")
        // This type button is saved as "服务问题".
        after.click(R.id.aftermarketRT2)
        // the picker needs no microphone, and the preview keeps the photos left selected there
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        after.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        after.pickPhoto()
        after.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        after.pickPhoto("more.jpg")
        val grid = after.findViewById<BGASortableNinePhotoLayout>(R.id.aftermarketBGA)
        after.preview(grid, grid.data[0])
        after.click(R.id.aftermarketGo)
        until { after.isFinishing }
        val kept = server.find("orders", "order_id", "4")!!
        // Submitting sets status 6 and stores the type, the message, the contact name and the
        // phone.
        assertEquals(listOf("6", "服务问题", "肿胀未消", "小美", "13800000001"), listOf("order_status", "aftermarket_type", "aftermarket_message", "contact_name", "contact_phone").map { kept[it] })
        // rights_evidence must be a single URL under the backend's oss/files path ending in .jpg;
        // [^,]+ rules out a comma-joined list, so two stored photos would fail the match.
        assertTrue(kept["rights_evidence"].toString().matches(Regex(server.base() + "oss/files/[^,]+\\.jpg")))
        // After a successful submit, the after-sale progress screen is the next one opened.
        val progress = after.opened<RefoundAftermarketDetailActivity>()
        progress.sees("售后详情", "您的申请单已受理, 申请售后中")
        assertTrue(progress.shows("售后详情"))
        assertTrue(progress.shows("您的申请单已受理, 申请售后中"))
        // cancelling the after-sale takes the order back to done
        progress.click(R.id.refundCancel)
        confirmDialog()
        until { lastToast() == "您的售后已取消" }
        assertEquals("3", status("4"))
        assertEquals("您的售后已取消", lastToast())
        // Cancelling returns order 4 to status 3 and sets result code 103.
        assertEquals(103, shadowOf(progress).resultCode)
    }

    @Test
    fun refundProgressShowsItsStateAndCancels() {
        // Order 5 has a refund awaiting review, with refund_status 0; order 6 has a refused one,
        // with refund_status 2.
        order(4, "refund_reason" to "买错了", "refund_message" to "拍错了", "refund_price" to "11400.00", "refund_act_price" to "11000.00", "refund_status" to "0", "refund_time" to "2026-12-10 10:00:00")
        order(5, "refund_reason" to "重复下单", "refund_status" to "2", "refund_time" to "2026-12-10 10:00:00")
        // Built directly for order 6 with type 1: the refusal text shows, and the cancel button is
        // gone.
        val progress = Robolectric.buildActivity(RefoundAftermarketDetailActivity::class.java, android.content.Intent().putExtra("type", 1).putExtra("orderId", "6")).setup().get()
        progress.sees("很抱歉, 您的退款申请被驳回")
        assertTrue(progress.shows("很抱歉, 您的退款申请被驳回"))
        assertEquals(View.GONE, progress.findViewById<View>(R.id.refundCancel).visibility)
        val (orders, list) = allOrders()
        // On a refunding row, itemOrderConfirmUse opens the progress screen.
        list.row("退款中").findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        val pending = orders.opened<RefoundAftermarketDetailActivity>()
        // Amounts show with ¥ before them and 元 after them: 11400.00 asked and 11000.00 actually
        // refunded.
        pending.sees("退款详情", "拍错了", "买错了", "¥11400.00元", "¥11000.00元", "您的申请单已受理, 待审核中")
        listOf("退款详情", "拍错了", "买错了", "¥11400.00元", "¥11000.00元", "您的申请单已受理, 待审核中").forEach { assertTrue(it, pending.shows(it)) }
        pending.click(R.id.refundCancel)
        confirmDialog()
        until { lastToast() == "您的退款已取消" }
        // Cancelling returns order 5 to status 2 and closes the screen.
        assertEquals("2", status("5"))
        assertEquals("您的退款已取消", lastToast())
        assertTrue(pending.isFinishing)
    }

    @Test
    fun theRefundListHasRefundsAndAfterSalesOnly() {
        (0..7).forEach { order(it) }
        val main = tab(R.id.mainMine)
        // Grid item 3 opens the refund list.
        main.findViewById<XRecyclerView>(R.id.myGuide2Rec).getChildAt(3).performClick()
        val refunds = main.opened<RefoundListActivity>()
        // Only statuses 4 to 7 appear, in the order of statuses: refunding, refunded, after-sale
        // and finished after-sale.
        until { statuses.filter { refunds.texts().contains(it) } == statuses.subList(4, 8) }
        val shown = statuses.filter { refunds.texts().contains(it) }
        assertEquals(statuses.subList(4, 8), shown)
    }

    @Test
    fun anAssessmentNeedsStarsAndTextThenAFollowUp() {
        order(3)
        // The overrides turn this into a second done order, id 9, of goods 4 with spec 41.
        order(6, "order_id" to "9", "order_status" to "3", "goods_id" to "4", "spec_id" to "41")
        val (orders, list) = allOrders()
        // Picked by goods name, this is the assess button of order 4.
        list.row("全切双眼皮 自然款").findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        val assess = orders.opened<PublishAssessActivity>()
        assess.click(R.id.assessGo)
        // Submitting checks the stars first and the text second.
        assertEquals("别忘记打分哦~", lastToast())
        // All five rating bars are set to 4.
        listOf(R.id.assessTotalStar, R.id.assessEnvirment, R.id.assessProfession, R.id.assessService, R.id.assessEffect).forEach { assess.findViewById<RatingBar>(it).rating = 4f }
        assess.click(R.id.assessGo)
        assertEquals("请填写评论内容", lastToast())
        assess.findViewById<EditText>(R.id.assessEditText).setText("效果自然")
        assess.click(R.id.assessAnno)
        assess.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        val picker = shadowOf(assess).peekNextStartedActivityForResult().intent
        // The photo picker is started for at most three photos.
        assertEquals(3, picker.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0))
        assess.pickPhoto()
        assess.click(R.id.assessGo)
        until { assess.isFinishing }
        val first = server.find("assessments", "order_id", "4")
        // The score is stored as 4.0 and anonymous as 1, with no follow-up list yet.
        assertEquals(listOf("效果自然", "4.0", "1", null), listOf("evaluate_content", "evaluate_score", "is_anonymous", "evaluate_append_list").map { first[it] })
        assertTrue(first["evaluate_imgs"].toString().startsWith(server.base()))
        // the success screen lists the other order still to assess
        val success = assess.opened<AssessSuccessActivity>()
        until { success.shows("假体隆鼻 公立名医") }
        // Order 4 is now assessed, so only order 9 remains on the success screen.
        assertFalse(success.shows("全切双眼皮 自然款"))
        // a second assessment of the order is a follow-up, without scores
        val chase = Robolectric.buildActivity(PublishAssessActivity::class.java, android.content.Intent().putExtra("orderId", "4").putExtra("goodsId", "1")).setup().get()
        until { chase.findViewById<RatingBar>(R.id.assessTotalStar).rating == 4f }
        assertEquals(View.GONE, chase.findViewById<LinearLayout>(R.id.assessScore).visibility)
        assertEquals(4f, chase.findViewById<RatingBar>(R.id.assessTotalStar).rating)
        chase.findViewById<EditText>(R.id.assessEditText).setText("三个月了很满意")
        // A follow-up is sent from the navigation bar's right text, not from assessGo.
        chase.findViewById<NavigationBar>(R.id.assessNav).rightTextView.performClick()
        until { chase.isFinishing }
        // There is still one assessment for order 4: the follow-up is appended to it with
        // chase_day 0 and no score, and the first score stays unchanged.
        assertEquals(1, server.where("assessments") { it["order_id"] == "4" }.size)
        val second = (first["evaluate_append_list"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("三个月了很满意", "0", null), listOf("evaluate_content", "chase_day", "evaluate_score").map { second[it] })
        assertEquals("4.0", first["evaluate_score"])
    }

    // the server refuses a step whose order changed meanwhile: the detail stays as it was
    @Test
    fun aRefusedStepLeavesTheDetailAsItWas() {
        // Order 3 is waiting to be used, and order 5 is refunding.
        order(2)
        order(4)
        val (orders, list) = allOrders()
        fun shown(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
        list.row("退款中").performClick()
        val refunding = orders.opened<OrderDetailActivity>()
        // The server row changes behind the open screen: order 5 is now refunded, so the
        // cancel-refund request is refused.
        server.find("orders", "order_id", "5")!!["order_status"] = "5"
        refunding.click(R.id.orderDetailRefound)
        confirmDialog()
        until { lastToast() == "订单状态已变化" }
        // After the refusal, both the status text and the button label stay as they were.
        assertEquals(listOf("退款中", "取消退款"), listOf(R.id.orderDetailStatus, R.id.orderDetailRefound).map { shown(refunding, it) })
        // Recorded toasts are cleared, so the next wait needs a new refusal toast.
        ShadowToast.reset()
        list.row("待使用").performClick()
        val toUse = orders.opened<OrderDetailActivity>()
        // Order 3 is now refunding on the server, so confirm use is refused and no success screen
        // starts.
        server.find("orders", "order_id", "3")!!["order_status"] = "4"
        toUse.click(R.id.orderDetailConfirmUse)
        confirmDialog()
        until { lastToast() == "订单状态已变化" }
        assertEquals("待使用", shown(toUse, R.id.orderDetailStatus))
        assertEquals(null, shadowOf(toUse).nextStartedActivity)
        // nor does the list's row open the success screen
        ShadowToast.reset()
        list.row("待使用").findViewById<View>(R.id.itemOrderConfirmUse).performClick()
        confirmDialog()
        until { lastToast() == "订单状态已变化" }
        assertEquals(null, shadowOf(orders).nextStartedActivity)
    }

    // a cancelled pick adds nothing, and the preview gives back the photos left selected there
    @Test
    fun theAssessPhotosAreWhatThePickerGave() {
        order(3)
        // Audio permission is denied before the picker first opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val assess = Robolectric.buildActivity(PublishAssessActivity::class.java, Intent().putExtra("orderId", "4").putExtra("goodsId", "1")).setup().get()
        val grid = assess.findViewById<BGASortableNinePhotoLayout>(R.id.assessBGA)
        assess.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        // The picker comes back with RESULT_CANCELED and no data, and the grid stays empty.
        shadowOf(assess).receiveResult(shadowOf(assess).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, grid.itemCount)
        assess.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        assess.pickPhoto()
        assess.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        assess.pickPhoto("more.jpg")
        // The preview starts from the second photo; afterwards only more.jpg remains, compared by
        // file name alone.
        assess.preview(grid, grid.data[1])
        assertEquals(listOf("more.jpg"), grid.data.map { it.substringAfterLast('/') })
    }
}
