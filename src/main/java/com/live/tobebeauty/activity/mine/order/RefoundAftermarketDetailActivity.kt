/*
 * Shows the detail of a refund (type 1) or an after-sales request (type 2) for the order whose id
 * comes in the intent, and lets the user cancel that request. initData sets the title, starts
 * getDetail and wires the cancel button. getDetail picks the endpoint by type and passes the first
 * record of the reply to updateUI, which fills the views and hides the cancel button once the
 * request is completed or rejected. A successful cancellation returns result code 103 and closes
 * the screen.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.dialog.NurseDialog

class RefoundAftermarketDetailActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {
        val orderId = intent.getStringExtra("orderId")
        // The type defaults to 1 when the extra is absent, so a missing extra shows a refund. Any
        // value other than 1 or 2 keeps the layout's title, loads no data and leaves the cancel
        // button without an action.
        val type = intent.getIntExtra("type", 1)
        if (type == 1) {
            findViewById<NavigationBar>(R.id.refundNav).setTitleText("退款详情")
        } else if (type == 2) {
            findViewById<NavigationBar>(R.id.refundNav).setTitleText("售后详情")
        }
        getDetail(type, orderId)

        // The button is clickable from the start and is hidden only after updateUI runs, so it can
        // open the dialog before the detail has loaded.
        findViewById<TextView>(R.id.refundCancel).setOnClickListener {
            when (type) {
                1 -> {
                    // Confirming calls the refund cancellation; the dismiss choice has an empty
                    // action.
                    NurseDialog.Builder(this).setTitle("取消退款吗?")
                            .setConfirm("确定") { cancelRefound(orderId) }
                            .setCancel("放弃") {}
                            .create().show()
                }

                2 -> {
                    NurseDialog.Builder(this).setTitle("取消退款吗?")
                            .setConfirm("确定") { cancelAfterMarket(orderId) }
                            .setCancel("放弃") {}
                            .create().show()
                }
            }
        }
    }

    /**
     * A null record leaves every view at its layout default. The application time is filled for
     * both types.
     */
    fun updateUI(type: Int, data: OrderListEntity.DataBean?) {
        data?.let {
            findViewById<TextView>(R.id.refundNo).text = "申请时间: ${CommonUtil.formatTime(data.create_time)}"
            when (type) {
                1 -> {
                    findViewById<TextView>(R.id.refundMessage).text = data.refund_message
                    findViewById<TextView>(R.id.refundPrice).text = "¥${data.refund_price}元"
                    findViewById<TextView>(R.id.refundActPrice).text = "¥${data.refund_act_price}元"
                    findViewById<TextView>(R.id.refundReason).text = data.refund_reason
                    // For example, status "1" or "2" hides the cancel button, since a completed or
                    // rejected refund cannot be withdrawn. Status "0" shows the under-review text,
                    // and any other value changes neither the status text nor the button.
                    when (data.refund_status) {
                        "0" -> findViewById<TextView>(R.id.refundStatus).text = "您的申请单已受理, 待审核中"
                        "1" -> {
                            findViewById<TextView>(R.id.refundCancel).visibility = View.GONE
                            findViewById<TextView>(R.id.refundStatus).text = "您的退款已完成"
                        }
                        "2" -> {
                            findViewById<TextView>(R.id.refundCancel).visibility = View.GONE
                            findViewById<TextView>(R.id.refundStatus).text = "很抱歉, 您的退款申请被驳回"
                        }
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.refundMessage).text = data.aftermarket_message
                    // After-sales details show only the message, so the reason and price rows are
                    // removed from the layout.
                    findViewById<LinearLayout>(R.id.refundReasonLinear).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.refundPriceLinear).visibility = View.GONE
                    // These status codes follow the same "0"/"1"/"2" scheme as the refund branch
                    // but are read from aftermarket_status.
                    when (data.aftermarket_status) {
                        "0" -> findViewById<TextView>(R.id.refundStatus).text = "您的申请单已受理, 申请售后中"
                        "1" -> {
                            findViewById<TextView>(R.id.refundCancel).visibility = View.GONE
                            findViewById<TextView>(R.id.refundStatus).text = "您的售后已完成, 谢谢您对我们的支持"
                        }
                        "2" -> {
                            findViewById<TextView>(R.id.refundCancel).visibility = View.GONE
                            findViewById<TextView>(R.id.refundStatus).text = "很抱歉, 您的售后申请被驳回"
                        }
                    }
                }
            }
        }
    }

    /**
     * The two branches differ only in the endpoint they call. A null reply or a null data list
     * reaches updateUI as null.
     */
    fun getDetail(type: Int, order_id: String) {
        if (type == 1) {
            Api.format(this, Api.getCommonApi().getRefundDetail(order_id))
                    .subscribe(object : ApiSubscriber<OrderListEntity>() {
                        override fun onNext(t: OrderListEntity?) {
                            updateUI(type, t?.data?.get(0))
                        }

                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }
                    })
        } else if (type == 2) {
            Api.format(this, Api.getCommonApi().getAfterDetail(order_id))
                    .subscribe(object : ApiSubscriber<OrderListEntity>() {
                        override fun onNext(t: OrderListEntity?) {
                            updateUI(type, t?.data?.get(0))
                        }
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }
                    })
        }
    }

    /**
     * The toast, result code 103 and finish happen only when Api.judge accepts the reply.
     * Otherwise the screen stays open with the cancel button still visible.
     */
    fun cancelRefound(order_id: String) {
        Api.format(this, Api.getCommonApi().cancelRefund(order_id))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) {
                            ToastUtils.showShort("您的退款已取消")
                            setResult(103)
                            finish()
                        }
                    }
                })
    }

    /**
     * This uses the same result code 103 as cancelRefound, so the caller receives the same code
     * whichever kind of request was cancelled.
     */
    fun cancelAfterMarket(order_id: String) {
        Api.format(this, Api.getCommonApi().cancelAftermarket(order_id))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) {
                            ToastUtils.showShort("您的售后已取消")
                            setResult(103)
                            finish()
                        }
                    }
                })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_refound_aftermarket_detail
    }

    override fun newP(): DPresent? {
        return DPresent()
    }
}
