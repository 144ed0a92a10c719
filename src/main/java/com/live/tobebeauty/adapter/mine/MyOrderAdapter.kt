/*
 * Renders one order row per OrderListEntity.DataBean into the shared item_my_order layout. The
 * row's numeric order_status doubles as its view type and selects the status label, the button
 * captions and the click actions. Button taps either open another screen with extras taken from
 * the bound order, or show a NurseDialog whose confirm action calls one of the four network
 * methods. Each network method formats an Api call, passes failures to Api.judgeError and, once a
 * response arrives, asks refreshListener to reload the list. Tapping anywhere else on the row
 * opens OrderDetailActivity for result with request code 3.
 */
package com.live.tobebeauty.adapter.mine

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.buy.PayActivity
import com.live.tobebeauty.activity.mine.order.AftermarketActivity
import com.live.tobebeauty.activity.mine.order.OrderDetailActivity
import com.live.tobebeauty.activity.mine.order.OrderUseSuccessActivity
import com.live.tobebeauty.activity.mine.order.PublishAssessActivity
import com.live.tobebeauty.activity.mine.order.RefoundActivity
import com.live.tobebeauty.activity.mine.order.RefoundAftermarketDetailActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.LkxFlowLayout
import com.live.tobebeauty.view.dialog.InviteFriendDialog
import com.live.tobebeauty.view.dialog.NurseDialog

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Every status shares the one layout from getLayoutId; rows differ only in how onBindViewHolder
 * fills and wires the same views.
 */
class MyOrderAdapter(context: Context) : SimpleRecAdapter<OrderListEntity.DataBean, MyOrderAdapter.ViewHolder>(context) {
    /**
     * Fills the fields common to all orders first, then runs one branch per status constant to set
     * the status text and the three action buttons. A status outside 0 to 7 matches no branch, so
     * only the common fields and the row click are set for it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        // Resets both sections to the standard arrangement on every bind, because a recycled
        // holder may last have shown a TOGETHER order; only the TOGETHER branch swaps them back.
        view.findViewById<LinearLayout>(R.id.itemOrderTogetherLinear).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.itemOrderOtherLinear).visibility = View.VISIBLE
        // goods_img holds comma-separated image URLs and only the first is loaded, so
        // "a.jpg,b.jpg" loads "a.jpg". A null goods_img hands null to the loader.
        ILFactory.getLoader().loadNet(view.findViewById(R.id.itemOrderImage), data[position].goods_img?.split(",")?.get(0))
        view.findViewById<TextView>(R.id.itemOrderTitle).text = data[position].goods_name
        // Prices are shown exactly as received with a ¥ prefix and no formatting, so goods_price
        // "199.00" displays as "¥199.00".
        view.findViewById<TextView>(R.id.itemOrderPrice).text = "¥${data[position].goods_price}"
        view.findViewById<TextView>(R.id.itemOrderHospital).text = data[position].hospital_name
        view.findViewById<TextView>(R.id.itemOrderCount).text = "数量x${data[position].amount}"
        view.findViewById<TextView>(R.id.itemOrderPayPrice).text = "¥${data[position].pay_price}"
        view.findViewById<TextView>(R.id.itemOrderDate).text = data[position].create_time

        // Parsed from order_status by getItemViewType, so for example status "2" selects the USE
        // branch.
        val itemViewType = getItemViewType(position)
        // Pending payment: buy-again is hidden, and the confirm button opens PayActivity with the
        // order's sn, pay price and name, plus payType 1.
        if (itemViewType == PAY) {
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "待付款"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "立即支付"
            // The listener reads data[position] when tapped, using the position captured at bind
            // time.
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                view.context.startActivity<PayActivity>(
                        "sn" to data[position].order_sn,
                        "price" to data[position].pay_price,
                        "name" to data[position].goods_name,
                        "payType" to 1)
            }
            view.findViewById<TextView>(R.id.itemOrderRefound).text = "取消订单"
            // Cancelling the order needs a confirmation first; cancelOrder runs only from the
            // confirm button, and the cancel button has a null action.
            view.findViewById<TextView>(R.id.itemOrderRefound).setOnClickListener {
                NurseDialog.Builder(view.context).setTitle("确认要取消订单吗?")
                        .setContent("订单一旦取消, 无法恢复, 购买优惠可能一并取消。")
                        .isShowNurse(true)
                        .setCancel("取消", null)
                        .setConfirm("确定") { cancelOrder(data[position].order_id) }
                        .create().show()
            }
        } else if (itemViewType == TOGETHER) {
            // Group-buy orders show the invite section in place of the standard action buttons.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "待拼单"
            view.findViewById<LinearLayout>(R.id.itemOrderTogetherLinear).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.itemOrderOtherLinear).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderTogetherInvite).setOnClickListener {
                // The invite dialog gets the group's close time and the number of open slots from
                // group_detail.
                InviteFriendDialog(view.context, data[position].group_detail.group_close_time, data[position].group_detail.group_left_room_size).show()
            }
            // group_left_room_size is shown directly, so a value of 2 reads as two more people
            // still needed.
            view.findViewById<TextView>(R.id.itemOrderTogetherRest).text = "还差${data[position].group_detail.group_left_room_size}人"
            // Cleared before adding so that rebinding a recycled row does not pile up avatars; one
            // circular head is added per group user.
            view.findViewById<LkxFlowLayout>(R.id.itemOrderTogetherHeads).removeAllViews()
            data[position].group_detail.users.forEach {
                val head = CircleImageView(view.context)
                // dp2px converts 25dp to pixels for the current screen density, for example 75px
                // at density 3.
                head.layoutParams = ViewGroup.MarginLayoutParams(ConvertUtils.dp2px(25F), ConvertUtils.dp2px(25F))
                ILFactory.getLoader().loadNet(head, it.head_img)
                view.findViewById<LkxFlowLayout>(R.id.itemOrderTogetherHeads).addView(head)
            }

        } else if (itemViewType == USE) {
            // Awaiting use: buy-again, refund and confirm-use are all active.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "待使用"
            // Buy-again opens ConfirmOrderActivity in "justbuy" mode with the same goods, spec,
            // amount and hospital. isSecKill is true only when is_have_full_price equals the
            // string "0".
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).setOnClickListener {
                view.context.startActivity<ConfirmOrderActivity>(
                        "type" to "justbuy",
                        "goods_id" to data[position].goods_id,
                        "spec_id" to data[position].spec_id,
                        "goods_num" to data[position].amount,
                        "hospital_id" to data[position].hospital_id,
                        "isSecKill" to (data[position].is_have_full_price == "0"))
            }
            // The refund screen receives the order id, sn and pay price.
            view.findViewById<TextView>(R.id.itemOrderRefound).setOnClickListener {
                view.context.startActivity<RefoundActivity>(
                        "orderId" to data[position].order_id,
                        "orderSn" to data[position].order_sn,
                        "orderPrice" to data[position].pay_price)
            }
            // The dialog title shows the order sn and its redemption code. Confirming passes the
            // whole DataBean to finishOrder so the success screen can display it.
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                NurseDialog.Builder(view.context)
                        .isShowNurse(true)
                        .setCancel("下次再说", null)
                        .setConfirm("确认使用") {
                            finishOrder(data[position].order_id, data[position])
                        }
                        .setTitle("订单号:\n${data[position].order_sn}\n" +
                                "核销券码:\n${data[position].order_code}(未使用)").create().show()
            }
            // USE rows also list the group's members, in their own container separate from the
            // TOGETHER one.
            view.findViewById<LkxFlowLayout>(R.id.itemOrderUseHeads).removeAllViews()
            data[position].group_detail.users.forEach {
                val head = CircleImageView(view.context)
                head.layoutParams = ViewGroup.MarginLayoutParams(ConvertUtils.dp2px(25F), ConvertUtils.dp2px(25F))
                ILFactory.getLoader().loadNet(head, it.head_img)
                view.findViewById<LkxFlowLayout>(R.id.itemOrderUseHeads).addView(head)
            }
        } else if (itemViewType == COMMENT) {
            // Completed orders turn the refund button into an after-sales entry and the confirm
            // button into review.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "已完成"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).setOnClickListener {
                view.context.startActivity<ConfirmOrderActivity>(
                        "type" to "justbuy",
                        "goods_id" to data[position].goods_id,
                        "spec_id" to data[position].spec_id,
                        "goods_num" to data[position].amount,
                        "hospital_id" to data[position].hospital_id,
                        "isSecKill" to (data[position].is_have_full_price == "0"))
            }
            view.findViewById<TextView>(R.id.itemOrderRefound).text = "售后维权"
            view.findViewById<TextView>(R.id.itemOrderRefound).setOnClickListener {
                view.context.startActivity<AftermarketActivity>(
                        "orderId" to data[position].order_id,
                        "orderSn" to data[position].order_sn)
            }
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "评价/追评"
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                // The review screen gets the same first image URL that the row shows.
                view.context.startActivity<PublishAssessActivity>(
                        "orderId" to data[position].order_id,
                        "goodsImg" to data[position].goods_img?.split(",")?.get(0),
                        "goodsId" to data[position].goods_id
                )
            }
        }else if (itemViewType == REFOUND) {
            // Refund in progress: the refund button cancels the refund through a confirm dialog,
            // and the confirm button shows progress.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "退款中"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderRefound).text = "取消退款"
            view.findViewById<TextView>(R.id.itemOrderRefound).setOnClickListener {
                NurseDialog.Builder(view.context)
                        .setTitle("要取消退款吗?")
                        .setConfirm("确定取消") { cancelRefund(data[position].order_id) }
                        .setCancel("放弃取消", null)
                        .isShowNurse(true).create().show()
            }
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "查看进度"
            // Casts the item view's context to Activity, so the list must sit in an Activity. The
            // detail screen uses type 1 for refunds and request code 103.
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                (view.context as Activity).startActivityForResult<RefoundAftermarketDetailActivity>(103,
                        "type" to 1, "orderId" to data[position].order_id
                )
            }
        }else if (itemViewType == REFOUNDFINISH) {
            // Refund finished: both secondary buttons are hidden, leaving only the details link to
            // the same type 1 screen.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "已退款"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderRefound).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "查看详情"
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                (view.context as Activity).startActivityForResult<RefoundAftermarketDetailActivity>(103,
                        "type" to 1, "orderId" to data[position].order_id
                )
            }
        }else if (itemViewType == AFTERBUY) {
            // After-sales in progress mirrors the refund case but calls cancelAftermarket and
            // opens the detail screen with type 2.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "交易完成, 售后中"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderRefound).text = "取消售后"
            view.findViewById<TextView>(R.id.itemOrderRefound).setOnClickListener {
                NurseDialog.Builder(view.context)
                        .setTitle("要取消售后吗?")
                        .setConfirm("确定取消") { cancelAftermarket(data[position].order_id) }
                        .setCancel("放弃取消", null)
                        .isShowNurse(true).create().show()
            }
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "查看进度"
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                (view.context as Activity).startActivityForResult<RefoundAftermarketDetailActivity>(103,
                        "type" to 2, "orderId" to data[position].order_id
                )
            }
        }else if (itemViewType == AFTERBUYFINISH) {
            // After-sales finished mirrors refund finished, using type 2.
            view.findViewById<TextView>(R.id.itemOrderStatus).text = "售后已完成"
            view.findViewById<TextView>(R.id.itemOrderBuyAgain).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderRefound).visibility = View.GONE
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).text = "查看详情"
            view.findViewById<TextView>(R.id.itemOrderConfirmUse).setOnClickListener {
                (view.context as Activity).startActivityForResult<RefoundAftermarketDetailActivity>(103,
                        "type" to 2, "orderId" to data[position].order_id
                )
            }
        }
        // Uses the adapter's constructor context rather than the view's, cast to Activity. It
        // passes the whole DataBean to the detail screen with request code 3.
        holder.itemView.setOnClickListener {
            (context as Activity).startActivityForResult<OrderDetailActivity>(3, "data" to data[position])
        }
    }

    /**
     * 取消退款
     */
    fun cancelRefund(orderId: String) {
        // The server's msg is shown whatever result it reports, and the list is then refreshed.
        Api.format(Api.getCommonApi().cancelRefund(orderId)).subscribe(object : ApiSubscriber<Entity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            // entity may be null; the safe call then hands a null message to the toast.
            override fun onNext(entity: Entity?) {
                ToastUtils.showShort(entity?.msg)
                refreshListener?.shouldRefresh()
            }
        })
    }

    /**
     * 取消售后
     */
    fun cancelAftermarket(orderId: String) {
        // Same flow as cancelRefund, but against the after-sales cancel endpoint.
        Api.format(Api.getCommonApi().cancelAftermarket(orderId)).subscribe(object : ApiSubscriber<Entity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(entity: Entity?) {
                ToastUtils.showShort(entity?.msg)
                refreshListener?.shouldRefresh()
            }
        })
    }

    /**
     * 立即使用
     */
    fun finishOrder(orderId: String, order: OrderListEntity.DataBean) {
        Api.format(Api.getCommonApi().finishOrder(orderId)).subscribe(object : ApiSubscriber<Entity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            // Only a response that Api.judge accepts opens the success screen and refreshes; any
            // other response ends here with no further action.
            override fun onNext(entity: Entity?) {
                if (!Api.judge(entity)) return
                // Starts from the adapter's constructor context, passing the DataBean captured
                // when the dialog was built.
                context.startActivity<OrderUseSuccessActivity>(
                        "data" to order
                )
                refreshListener?.shouldRefresh()
            }
        })
    }

    //取消订单
    fun cancelOrder(orderId: String) {
        // Shows no toast; the list refreshes on any response that arrives, and the cancel result
        // shows only in the reloaded data.
        Api.format(Api.getCommonApi().cancelOrder(orderId)).subscribe(object : ApiSubscriber<Entity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(entity: Entity?) {
                refreshListener?.shouldRefresh()
            }
        })
    }

    /**
     * Holds no view references; onBindViewHolder looks up each view with findViewById on every
     * bind.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * These values match the numeric order_status codes returned by getItemViewType; a new status
     * needs both a constant and a branch in onBindViewHolder.
     */
    private var PAY = 0//待付款
    private val TOGETHER = 1//待拼单
    private val USE = 2//待使用
    private val COMMENT = 3//待评论
    private val REFOUND = 4//退款中
    private val REFOUNDFINISH = 5//退款完成
    private val AFTERBUY = 6//售后中
    private val AFTERBUYFINISH = 7//售后完成

    override fun getItemViewType(position: Int): Int {
        // Throws NullPointerException when order_status is null and NumberFormatException when it
        // is not an integer string.
        return data[position].order_status!!.toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.item_my_order
    }

    override fun newViewHolder(itemView: View): MyOrderAdapter.ViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * Must be assigned before any network method gets a response; reading a lateinit property
     * before assignment throws.
     */
    lateinit var refreshListener: OnRefreshListener

    /**
     * Called after a status-changing request returns, so the owner can reload the orders.
     */
    interface OnRefreshListener {
        fun shouldRefresh()
    }
}
