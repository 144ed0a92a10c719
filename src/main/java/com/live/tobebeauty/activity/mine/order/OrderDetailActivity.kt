/*
 * Shows one order passed in the launching Intent and offers the actions allowed for its status.
 * initData reads the order, fills the static fields through updateUI and then calls setListener,
 * which picks the status text, hides views and wires the two bottom buttons by the current type.
 * Server calls (cancel order, confirm use, cancel refund, cancel after-sales) and results from the
 * refund and after-sales screens change type and re-run setListener, so the screen moves between
 * states without reloading. Every server change reports result code 103 to the activity that
 * opened this one.
 */
package com.live.tobebeauty.activity.mine.order

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.buy.PayActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.dialog.InviteFriendDialog
import com.live.tobebeauty.view.dialog.NurseDialog

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 订单详情
 */
class OrderDetailActivity : XActivity<DPresent>(){
    /**
     * Order shown on this screen; it must be assigned in initData before setListener runs, because
     * every click handler reads it.
     */
    lateinit var data: OrderListEntity.DataBean

    /**
     * Status codes compared against type; they match the numeric order_status values 0 to 7 sent
     * with the order.
     */
    private var PAY = 0
    private val TOGETHER = 1
    private val USE = 2
    private val COMMENT = 3
    private val REFOUND = 4
    private val REFOUNDFINISH = 5
    private val AFTERBUY = 6
    private val AFTERBUYFINISH = 7

    /**
     * Current status driving setListener; it starts from order_status and is then changed locally
     * after successful actions or returned results.
     */
    var type = PAY
    /**
     * Order id copied from data in updateUI; cancelRefund and the progress/detail screens read it
     * instead of data.order_id.
     */
    var orderId = ""

    override fun getLayoutId() = R.layout.activity_order_detail


    /**
     * The Intent extra "data" must hold a serialized DataBean with a numeric order_status,
     * otherwise the cast, the !! or toInt() throws. updateUI must run before setListener so
     * orderId is filled.
     */
    override fun initData(savedInstanceState: Bundle?) {
        data = intent.getSerializableExtra("data") as OrderListEntity.DataBean
        type = data.order_status!!.toInt()
        updateUI(data)
        setListener()
    }

    /**
     * Fills the views that do not depend on status. It adds rows to the price containers rather
     * than replacing them, so it is called only once, from initData.
     */
    fun updateUI(data: OrderListEntity.DataBean){
        orderId = data.order_id
        findViewById<TextView>(R.id.orderDetailNo).text = "订单号: ${data.order_sn}"
        findViewById<TextView>(R.id.orderDetailHospital).text = data.hospital_name
        // goods_img holds comma-separated image URLs; only the first is loaded, e.g. "a.jpg,b.jpg"
        // shows a.jpg.
        ILFactory.getLoader().loadNet(findViewById(R.id.orderDetailImage),data.goods_img.split(",")[0])
        findViewById<TextView>(R.id.orderDetailTitle).text = data.goods_name
        findViewById<TextView>(R.id.orderDetailCount).text = "数量x${data.amount}"
        findViewById<TextView>(R.id.orderDetailPrice).text = "¥${data.goods_price}"
        // Each cost entry becomes one inflated view_order_price row marked "+"; the discount loop
        // below does the same with "-" in its own container.
        data.cost_price.forEach {
            val item = LayoutInflater.from(this).inflate(R.layout.view_order_price,null)
            item.findViewById<TextView>(R.id.itemOrderPriceName).text = it.price_name
            item.findViewById<TextView>(R.id.itemOrderPricePrice).text = it.price
            item.findViewById<TextView>(R.id.itemOrderPriceAbs).text = "+"
            findViewById<LinearLayout>(R.id.orderDetailCostDetail).addView(item)
        }
        data.discount_price.forEach {
            val item = LayoutInflater.from(this).inflate(R.layout.view_order_price,null)
            item.findViewById<TextView>(R.id.itemOrderPriceName).text = it.price_name
            item.findViewById<TextView>(R.id.itemOrderPricePrice).text = it.price
            item.findViewById<TextView>(R.id.itemOrderPriceAbs).text = "-"
            findViewById<LinearLayout>(R.id.orderDetailDiscountDetail).addView(item)
        }
        findViewById<TextView>(R.id.orderDetailFinalPrice).text = "¥${data.pay_price}"
        findViewById<TextView>(R.id.orderDetailOrderDate).text = data.create_time
        // When is_full_price is "1" the remaining-price row is hidden; any other value shows
        // final_price.
        if(data.is_full_price == "1"){
            findViewById<LinearLayout>(R.id.orderDetailRestPriceLinear).visibility = View.GONE
        }
        else{
            findViewById<TextView>(R.id.orderDetailRestPrice).text = "¥${data.final_price}"
        }
        findViewById<TextView>(R.id.orderDetailPayWay).text = data.payment_method + "支付"
        // The insurance row is hidden when insurance_person is an empty string.
        if(data.insurance_person.isEmpty()){
            findViewById<LinearLayout>(R.id.orderDetailInsurencePersonLinear).visibility = View.GONE
        }
        else{
            findViewById<TextView>(R.id.orderDetailInsurencePerson).text = data.insurance_person
        }
        findViewById<TextView>(R.id.orderDetailCode).text = data.order_code
    }

    /**
     * Safe to call again after type changes: setOnClickListener replaces the earlier listener on
     * each button. The branches only hide views or set text; none sets a view back to visible. A
     * type outside 0 to 7 matches no branch and leaves only the two shared listeners.
     */
    fun setListener(){
        //再次购买
        findViewById<TextView>(R.id.orderDetailBuyAgain).setOnClickListener {
            // Re-buy opens the confirm screen in "justbuy" mode with the same goods, spec,
            // quantity and hospital. isSecKill is true only when is_have_full_price is "0".
            context.startActivity<ConfirmOrderActivity>(
                    "type" to "justbuy",
                    "goods_id" to data.goods_id,
                    "spec_id" to data.spec_id,
                    "goods_num" to data.amount,
                    "hospital_id" to data.hospital_id,
                    "isSecKill" to (data.is_have_full_price == "0")
            )
        }
        //跳转商品详情
        findViewById<LinearLayout>(R.id.orderDetailGoodsLinear).setOnClickListener {
            startActivity<BuyCommodityDetailActivity>("commodityId" to data.goods_id)
        }

        // Unpaid: no redemption code yet, so the code row is hidden; the left button cancels the
        // order after confirmation and the right button pays.
        if(type == PAY){
            findViewById<TextView>(R.id.orderDetailStatus).text = "待付款"
            findViewById<LinearLayout>(R.id.orderDetailCodeLinear).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).text = "取消订单"
            //取消订单
            findViewById<TextView>(R.id.orderDetailRefound).setOnClickListener {
                NurseDialog.Builder(context)
                        .setTitle("确认要取消订单吗?")
                        .setContent("订单一旦取消, 无法恢复, 购买优惠可能一并取消。")
                        .isShowNurse(true)
                        .setCancel("取消",null)
                        .setConfirm("确定",View.OnClickListener {
                            cancelOrder(data.order_id)
                        })
                        .create().show()
            }
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "立即支付"
            //支付
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                // Payment uses pre_pay_price, not pay_price, and payType 1.
                context.startActivity<PayActivity>(
                        "sn" to data.order_sn,
                        "price" to data.pre_pay_price,
                        "name" to data.goods_name,
                        "payType" to 1
                )
            }
        }else if(type == TOGETHER){
            findViewById<TextView>(R.id.orderDetailStatus).text = "待拼单"
            findViewById<LinearLayout>(R.id.orderDetailCodeLinear).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "邀请好友拼单"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                InviteFriendDialog(context,data.group_detail.group_close_time,data.group_detail.group_left_room_size).show()
            }
        }else if(type == USE){
            findViewById<TextView>(R.id.orderDetailCodeStatus).text = "(未使用)"
            findViewById<TextView>(R.id.orderDetailStatus).text = "待使用"
            findViewById<TextView>(R.id.orderDetailRefound).text = "申请退款"
            findViewById<TextView>(R.id.orderDetailRefound).setOnClickListener {
                context.startActivityForResult<RefoundActivity>(1,
                        "orderId" to data.order_id,
                        "orderSn" to data.order_sn,
                        "orderPrice" to data.pay_price)
            }
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "确认使用"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                //确认使用
                NurseDialog.Builder(this@OrderDetailActivity)
                        .isShowNurse(true)
                        .setCancel("下次再说",null)
                        .setConfirm("确认使用",View.OnClickListener {
                            finishOrder(data.order_id,data)
                        })
                        .setTitle("订单号:\n${data.order_sn}\n核销券码:\n${data.order_code}(未使用)")
                        .create().show()
            }

        }else if(type == COMMENT){
            findViewById<TextView>(R.id.orderDetailStatus).text = "已完成"
            findViewById<TextView>(R.id.orderDetailRefound).text = "售后维权"
            findViewById<TextView>(R.id.orderDetailRefound).setOnClickListener {
                context.startActivityForResult<AftermarketActivity>(2,
                            "orderId" to data.order_id,
                            "orderSn" to data.order_sn
                )
            }
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "评价/追评"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                context.startActivity<PublishAssessActivity>(
                        "orderId" to data.order_id,
                        "goodsImg" to data.goods_img?.split(",")?.get(0),
                        "goodsId" to data.goods_id
                )
            }
        }else if(type == REFOUND){
            findViewById<TextView>(R.id.orderDetailStatus).text = "退款中"
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).text = "取消退款"
            findViewById<TextView>(R.id.orderDetailRefound).setOnClickListener {
                NurseDialog.Builder(this@OrderDetailActivity)
                        .setTitle("要取消退款吗?")
                        .setConfirm("确定取消",View.OnClickListener {
                            cancelRefund()
                        })
                        .setCancel("放弃取消",null)
                        .isShowNurse(true)
                        .create().show()
            }
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "查看进度"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                context.startActivity<RefoundAftermarketDetailActivity>(
                        "type" to 1,
                        "orderId" to orderId
                )
            }
        }else if(type == REFOUNDFINISH){
            findViewById<TextView>(R.id.orderDetailStatus).text = "已退款"
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "查看详情"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                context.startActivity<RefoundAftermarketDetailActivity>(
                        "type" to 1,
                        "orderId" to orderId
                )
            }
        }else if(type == AFTERBUY){
            findViewById<TextView>(R.id.orderDetailStatus).text = "交易完成, 售后中"
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).text = "取消售后"
            findViewById<TextView>(R.id.orderDetailRefound).setOnClickListener {
                NurseDialog.Builder(context)
                        .setTitle("要取消售后吗?")
                        .setConfirm("确定取消",View.OnClickListener {
                            cancelAftermarket(data.order_id)
                        })
                        .setCancel("放弃取消",null)
                        .isShowNurse(true)
                        .create().show()
            }
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "查看进度"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                context.startActivity<RefoundAftermarketDetailActivity>(
                        "type" to 2,
                        "orderId" to orderId
                )
            }
        }else if(type == AFTERBUYFINISH){
            findViewById<TextView>(R.id.orderDetailStatus).text = "售后已完成"
            findViewById<TextView>(R.id.orderDetailBuyAgain).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailRefound).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetailConfirmUse).text = "查看详情"
            findViewById<TextView>(R.id.orderDetailConfirmUse).setOnClickListener {
                context.startActivity<RefoundAftermarketDetailActivity>(
                        "type" to 2,
                        "orderId" to orderId
                )
            }
        }
    }

    /**
     * Sends orderId to cancel the refund. On a response accepted by Api.judge it goes back to USE,
     * rewires the buttons, sets result 103 and shows the server message. Failures go to
     * Api.judgeError and leave the state unchanged.
     */
    fun cancelRefund(){
        Api.format(this,Api.getCommonApi().cancelRefund(orderId))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) { Api.judgeError(error) }
                    override fun onNext(t: Entity?) {
                        if (!Api.judge(t)) return
                        type = USE
                        setListener()
                        setResult(103)
                        ToastUtils.showShort(t?.msg)
                    }
                })
    }

    /**
     * Same pattern as cancelRefund but with the order id passed in, and success returns the screen
     * to COMMENT.
     */
    fun cancelAftermarket(orderId: String){
        Api.format(Api.getCommonApi().cancelAftermarket(orderId))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) { Api.judgeError(error) }
                    override fun onNext(t: Entity?) {
                        if (!Api.judge(t)) return
                        type = COMMENT
                        setResult(103)
                        setListener()
                        ToastUtils.showShort(t?.msg)
                    }
                })
    }

    /**
     * Confirms the order as used. After Api.judge accepts the reply the screen switches to
     * COMMENT, the success screen opens with the full order, and 103 is set for the caller.
     */
    fun finishOrder(orderId: String,order: OrderListEntity.DataBean){
        Api.format(Api.getCommonApi().finishOrder(orderId))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) { Api.judgeError(error) }
                    override fun onNext(t: Entity?) {
                        if (!Api.judge(t)) return
                        type = COMMENT
                        setListener()
                        startActivity<OrderUseSuccessActivity>("data" to order)
                        setResult(103)
                        ToastUtils.showShort(t?.msg)
                    }
                })
    }


    /**
     * Reaching onNext shows the server message, sets result 103 and closes this screen instead of
     * switching to another state. Api.judge is not called here.
     */
    fun cancelOrder(orderId: String){
        Api.format(Api.getCommonApi().cancelOrder(orderId))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) { Api.judgeError(error) }
                    override fun onNext(t: Entity?) {
                        ToastUtils.showShort(t?.msg)
                        setResult(103)
                        finish()
                    }
                })
    }


    /**
     * Only the matching pairs count: request 1 with result 100 means a refund was submitted, and
     * request 2 with result 101 means after-sales was submitted. Any other combination leaves type
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == 100 && requestCode == 1){
            //退款
            type = REFOUND
            setListener()
        }else if(resultCode == 101 && requestCode == 2){
            //售后
            type = AFTERBUY
            setListener()
        }
    }

    /**
     * The screen uses the plain DPresent presenter; all network work happens directly in this
     * activity through Api.
     */
    override fun newP(): IPresent? = DPresent()
}
