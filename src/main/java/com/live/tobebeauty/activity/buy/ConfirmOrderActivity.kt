/*
 * Shows the order-confirmation screen. It loads the items to buy either from the cart or from a
 * direct purchase. The user can pick a red pack, items and coupons, and choose whether to spend E
 * coins, then submit the order and go on to PayActivity. The adapter reports product and on-site
 * prices through its total price listener; that listener drops a red pack whose threshold no
 * longer fits, derives prePrice, and calls getCoin to work out the E-coin deduction and the shown
 * price. Results from the pick screens come back through onActivityResult, keyed by request code.
 */
package com.live.tobebeauty.activity.buy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import co.lujun.androidtagview.TagContainerLayout

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.setting.ChangePhoneActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.adapter.buy.ConfirmOrderAdapter
import com.live.tobebeauty.entity.ConfirmOrderEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.dialog.NurseDialog

import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedHashMap

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 确认订单
 */
class ConfirmOrderActivity : XActivity<DPresent>() {
    lateinit var adapter: ConfirmOrderAdapter
    /**
     * Footer holding the red pack row, E-coin switch, phone, message and tags. It is lateinit, so
     * initData must assign it before confirmOrder runs or any price callback touches it.
     */
    lateinit var foot: View

    /**
     * Multiplier from the server's e_coin_num_times; getCoin scales both the price cap and the
     * coin value by it.
     */
    var eCoinTimes = 0.0

    /**
     * Mirrors the E-coin switch. While it is false, getCoin forces eCoinPrice to 0, so no
     * deduction is submitted.
     */
    var useECoin = false
    /**
     * Request code for UseRedPackActivity, matched in onActivityResult.
     */
    var CHOOSEREDPACK = 2

    var isSecKill = false
    /**
     * An empty string means no red pack; the value is sent as-is as red_packet_id.
     */
    var redPackId:String? = ""
    /**
     * Minimum product price the chosen red pack needs. It is only set from UseRedPackActivity's
     * result and is empty otherwise.
     */
    var redPackUseAmount:String? = ""
    var totalPrice = 0.0
    /**
     * Product price still payable online after the red pack is subtracted, floored at 0; it is the
     * base for the E-coin deduction and is passed to the red pack screen.
     */
    var prePrice = 0.0
    /**
     * Yuan deducted by E coins; it is non-zero only while useECoin is on, and it is submitted as
     * e_coin_num_to_amount.
     */
    var eCoinPrice = 0.0

    override fun initData(savedInstanceState: Bundle?) {
        isSecKill = intent.getBooleanExtra("isSecKill",false)
        // The login screen is opened, but initData carries on, so the order request below is sent
        // without waiting for sign-in.
        if(!Preferences.isLogin){
            startActivity<LoginActivity>("needNewTask" to false)
        }

        adapter = ConfirmOrderAdapter(this)
        adapter.isSecKill = isSecKill

        // The adapter calls this with product price pPrice and pay-at-hospital price fPrice. The
        // red pack check must come before prePrice is derived, and prePrice must be set before
        // getCoin reads it.
        adapter.totalPriceListener = (object : ConfirmOrderAdapter.OnTotalPriceListener {
            override fun onPrice(pPrice: Double, fPrice: Double) {
                totalPrice = pPrice + fPrice

                // redPackUseAmount is still empty for a cleared red pack or the one preselected
                // from the server, so the threshold check below is skipped for those.
                if(redPackUseAmount?.isNotEmpty()!!){
                    // the red pack no longer applies once its threshold exceeds the price
                    if(redPackUseAmount?.toDouble()!! > pPrice){
                        foot.findViewById<TextView>(R.id.orderRedPack).text = ""
                        foot.findViewById<TextView>(R.id.orderRedPackPrice).text = ""
                        redPackId = ""
                        redPackUseAmount = ""
                        adapter.totalPrice
                    }
                }



                // The red pack amount is read back from its label, which holds "-" plus the
                // amount; subSequence(1) drops the sign. For example, pPrice 300 with "-50" gives
                // 250, while "-400" gives -100, which is clamped to 0. An empty label means no red
                // pack, so prePrice equals pPrice.
                if(findViewById<TextView>(R.id.orderRedPackPrice).text.length > 0) {
                    val s = findViewById<TextView>(R.id.orderRedPackPrice).text
                    prePrice = pPrice - s.subSequence(1, s.length).toString().toDouble()
                    if(prePrice < 0){
                        prePrice = 0.0
                    }
                }else{
                    prePrice = pPrice
                }
                findViewById<TextView>(R.id.orderAfterPrice).text = "到院再付: ¥${fPrice}"
                getCoin()
            }
        })

        // The navigation bar's back button shows the same leave dialog as onBackPressed: the
        // confirm button only closes the dialog, and the cancel button finishes the screen.
        findViewById<NavigationBar>(R.id.confirmNav).setBackClickListener {

            // 放弃付款弹窗
            NurseDialog.Builder(this@ConfirmOrderActivity)
                    .setConfirm("继续提交") {

                    }
                    .setCancel("去意已决") {
                        finish()
                    }
                    .setTitle("美丽不要等待,\n错过已是千年")
                    .create().show()
        }

        findViewById<ExpandableListView>(R.id.confirmRec).setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.confirmRec).setGroupIndicator(null)
        // Returning true consumes group clicks, so the groups expanded after loading cannot be
        // collapsed.
        findViewById<ExpandableListView>(R.id.confirmRec).setOnGroupClickListener { _, _, _, _ ->
            true
        }

        // Inflated with no parent and attached below as the list footer; it has to exist before
        // confirmOrder, whose callbacks write to it.
        foot = LayoutInflater.from(this).inflate(R.layout.foot_confirm_order, null)

        // Flash-sale orders hide the E-coin and red pack rows, so the user cannot change either of
        // them.
        if(isSecKill){
            foot.findViewById<LinearLayout>(R.id.orderUserECoinLinear).visibility = View.GONE
            foot.findViewById<LinearLayout>(R.id.orderRedPackLinear).visibility = View.GONE
        }


        // Passes the current prePrice to the red pack list; the user's pick returns under
        // CHOOSEREDPACK.
        foot.findViewById<LinearLayout>(R.id.orderRedPackLinear).setOnClickListener {
            // 红包
            startActivityForResult<UseRedPackActivity>(CHOOSEREDPACK, "price" to prePrice)
        }

        // Each toggle recomputes the deduction and the shown price from the current prePrice.
        foot.findViewById<Switch>(R.id.orderUserECoin).setOnCheckedChangeListener { _, isChecked ->
            useECoin = isChecked

            getCoin()
        }


        foot.findViewById<EditText>(R.id.orderPhone).setText(Preferences.userAccount)

        foot.findViewById<EditText>(R.id.orderPhone).setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }

        foot.findViewById<TagContainerLayout>(R.id.orderTag).addTag("闪电退")
        foot.findViewById<TagContainerLayout>(R.id.orderTag).addTag("过期退")

        findViewById<ExpandableListView>(R.id.confirmRec).addFooterView(foot)

        findViewById<TextView>(R.id.orderGo).setOnClickListener {
            toBuy()
        }

        // Called last, so the adapter, its listener and the footer all exist before the response
        // arrives.
        confirmOrder()
    }

    /* 获取确认订单*/
    fun confirmOrder(){

        // Cart orders are identified by the cardId extra. Any other type is a direct purchase
        // built from the item extras.
        if(intent.getStringExtra("type") == "shop"){
            // 购物车进入
            Api.format(this, Api.getCommonApi().shopConfirmOrder(Preferences.userID, intent.getStringExtra("cardId")))
                    .subscribe(object : ApiSubscriber<ConfirmOrderEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ConfirmOrderEntity?) {
                            if (Api.REQUEST_SUCCESS == t?.result) {
                                adapter.setData(t?.good_list)

                                // Every group is expanded once the data is set; because group
                                // clicks are consumed, the groups stay open.
                                adapter.data.forEachIndexed { index, bean ->
                                    findViewById<ExpandableListView>(R.id.confirmRec).expandGroup(index)
                                }
                                // The coin balance is stored in Preferences, where getCoin reads
                                // it back.
                                Preferences.e_coin_num = t?.e_coin_num!!.e_coin_num
                                eCoinTimes = t?.e_coin_num!!.e_coin_num_times.toDouble()


                                // The first red pack in the list is preselected. Its label keeps
                                // the leading minus sign because onPrice parses that text.
                                if(t?.red_pack_list!!.size > 0){
                                    redPackId = t?.red_pack_list!![0].red_packet_id
                                    foot.findViewById<TextView>(R.id.orderRedPack).text = t?.red_pack_list!![0].red_packet_name
                                    foot.findViewById<TextView>(R.id.orderRedPackPrice).text = "-${t?.red_pack_list!![0].amount}"
                                }


                                adapter.totalPrice
                                getCoin()
                            }
                        }
                    })
        }else{
            // 立即购买进入
            val map = LinkedHashMap<String, String>()
            map.put("user_id", Preferences.userID)
            map.put("spec_id", intent.getStringExtra("spec_id"))
            map.put("goods_id", intent.getStringExtra("goods_id"))
            // goods_num may arrive as any extra type, so it is turned into a string; a missing
            // extra defaults to "1".
            map.put("goods_num", intent.extras?.get("goods_num")?.toString() ?: "1")
            map.put("hospital_id", intent.getStringExtra("hospital_id"))

            Api.format(this, Api.getCommonApi().justBuyConfirmOrder(map))
                    .subscribe(object : ApiSubscriber<ConfirmOrderEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ConfirmOrderEntity?) {
                            if (Api.REQUEST_SUCCESS == t?.result) {
                                adapter.setData(t?.good_list)

                                adapter.data.forEachIndexed { index, bean ->
                                    findViewById<ExpandableListView>(R.id.confirmRec).expandGroup(index)
                                }

                                Preferences.e_coin_num = t?.e_coin_num!!.e_coin_num
                                eCoinTimes = t?.e_coin_num!!.e_coin_num_times.toDouble()

                                if(t?.red_pack_list!!.size > 0){
                                    redPackId = t?.red_pack_list!![0].red_packet_id
                                    foot.findViewById<TextView>(R.id.orderRedPack).text = t?.red_pack_list!![0].red_packet_name
                                    foot.findViewById<TextView>(R.id.orderRedPackPrice).text = "-${t?.red_pack_list!![0].amount}"
                                }


                                adapter.totalPrice
                                getCoin()
                            }
                        }
                    })
        }

    }

    fun toBuy(){
        val map = LinkedHashMap<String, String>()

        var type = intent.getStringExtra("type")


        // Submission stops at the first insured item whose insured-person name is an empty string.
        adapter.data.forEach {
            it.goods_list.forEach {
                if(it.is_use_insure && it.safe_name == "" ){
                    ToastUtils.showShort("请填写被保人信息")
                    return
                }
            }
        }

        if(type == "shop") {
            var goodsList = ArrayList<ConfirmOrderEntity.GoodListBean.GoodsListBean>()

            // Items are changed in place: the pay-in-full and insurance choices are copied into
            // the string flags the server reads. Then every item is sent as URL-encoded JSON in
            // goods_list. Here the flags are only ever set to "1".
            adapter.data.forEach {
                it.goods_list.forEach {
                    if(it.is_pay_whole){
                        it.is_full_price = "1"
                    }

                    if(it.is_use_insure){
                        it.is_goods_support_secure = "1"
                    }

                    goodsList.add(it)
                }
            }

            map.put("order_message", foot.findViewById<EditText>(R.id.orderMessage).text.toString())
            map.put("telephone", foot.findViewById<EditText>(R.id.orderPhone).text.toString())
            map.put("user_id", Preferences.userID)
            map.put("red_packet_id", "$redPackId")
            map.put("e_coin_num_to_amount", "$eCoinPrice")

            map.put("goods_list", URLEncoder.encode(Gson().toJson(goodsList)))

            Api.format(this, Api.getCommonApi().shopOrderToBuy(map))
                    .subscribe(object : ApiSubscriber<ConfirmOrderEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ConfirmOrderEntity?) {
                            // On success, the created orders go to PayActivity and this screen
                            // closes, so backing out of payment does not return here.
                            if (Api.REQUEST_SUCCESS == t?.result) {
                                startActivity<PayActivity>("data" to t?.orders)
                                finish()
                            }
                        }
                    })
        }else{
            // The direct-buy path sends only the first item of the first group. Until confirmOrder
            // has loaded one, the tap does nothing.
            val bean = adapter.data.firstOrNull()?.goods_list?.firstOrNull() ?: return

            // case_id defaults to "0" when no caseId extra was given.
            if(intent.getStringExtra("caseId") == null){
                map.put("case_id", "0")
            }else{
                map.put("case_id", intent.getStringExtra("caseId"))
            }

            // The insurance fields come from the same first item as bean.
            map.put("safe_id_card", adapter.data[0].goods_list[0].safe_id_card)
            // "1" means yes and "2" means no, both here and for is_goods_support_secure.
            map.put("is_full_price", if(bean.is_pay_whole) "1" else "2")
            map.put("goods_id", bean.goods_id)
            map.put("red_packet_id", "$redPackId")
            map.put("order_message", foot.findViewById<EditText>(R.id.orderMessage).text.toString())
            map.put("telephone", foot.findViewById<EditText>(R.id.orderPhone).text.toString())
            map.put("safe_telephone", adapter.data[0].goods_list[0].safe_telephone)
            map.put("is_goods_support_secure", if(bean.is_use_insure) "1" else "2")
            map.put("safe_name", adapter.data[0].goods_list[0].safe_name )
            map.put("e_coin_num_to_amount", "$eCoinPrice")
            map.put("coupon_id", bean.coupon_id)
            map.put("user_id", Preferences.userID)
            map.put("spec_id", bean.spec_id)
            map.put("goods_num", bean.goods_num)

            /*是否拼团*/
            if(intent.getBooleanExtra("isGroup",false)){
                // 是否拼团
                map.put("is_type_group",if(intent.getBooleanExtra("isGroup",false))"1" else "0")
                // Inside this branch isGroup is true, so is_type_group is "1". A captain sends an
                // empty group_id and a member sends the groupId extra.
                map.put("is_captain",if(intent.getBooleanExtra("isCaptain",false))"1" else "0" )
                map.put("goods_activity_id",intent.getStringExtra("goodsActivityId"))
                map.put("group_id",if(intent.getBooleanExtra("isCaptain",false)) "" else intent.getStringExtra("groupId"))
            }else{
                // Non-group orders send "0" for all four group fields.
                map.put("goods_activity_id",  "0")
                map.put("is_captain",  "0")
                map.put("is_type_group", "0")
                map.put("group_id",  "0")
            }


            // This writes the same group values again. Putting to an existing LinkedHashMap key
            // replaces the value but keeps its position, so the key order stays as set above.
            if(intent.getBooleanExtra("isGroup",false)) {
                map.put("is_type_group","1")
                map.put("goods_activity_id",intent.getStringExtra("goodsActivityId"))
                if(intent.getBooleanExtra("isCaptain",false)){
                    map.put("is_captain","1")
                }else{
                    map.put("group_id",intent.getStringExtra("groupId"))
                }
            }

            Api.format(this, Api.getCommonApi().justBuyOrderToBuy(map))
                    .subscribe(object : ApiSubscriber<ConfirmOrderEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ConfirmOrderEntity?) {
                            if (Api.REQUEST_SUCCESS == t?.result) {

                                startActivity<PayActivity>("data" to t?.orders)
                                finish()
                            }
                        }
                    })
        }
    }

    /**
     * Works out how many E coins can be spent and their worth in yuan. The rate is 10 coins per
     * yuan of eCoinTimes-scaled value, and the deduction is capped at prePrice * eCoinTimes.
     */
    fun getCoin(){
        val eCoin = Preferences.e_coin_num;

        // Compares the scaled price with the worth of the balance. For example, with eCoinTimes 1,
        // prePrice 100 and 5000 coins give 100 < 500, so the label shows 1000 coins for 100.00.
        // With 300 coins, 100 < 30 fails and all 300 coins count for 30.0.
        if(prePrice * eCoinTimes < eCoin.toInt() * eCoinTimes / 10){
            val df = DecimalFormat("0.00")
            findViewById<TextView>(R.id.orderECoin).text = "可用${(prePrice * eCoinTimes * 10).toInt()}E美币抵${df.format(prePrice * eCoinTimes)}元"
            eCoinPrice = (prePrice * eCoinTimes)
        }else{
            findViewById<TextView>(R.id.orderECoin).text = "可用${eCoin.toInt()}E美币抵${(eCoin.toInt() * eCoinTimes / 10)}元"
            eCoinPrice = (eCoin.toInt() * eCoinTimes / 10)
        }

        // Only with the switch on is eCoinPrice kept and subtracted. Otherwise it is zeroed so
        // toBuy submits no deduction, though the label above still shows what is available.
        if(useECoin){
            findViewById<TextView>(R.id.orderPrice).text = "¥${prePrice - eCoinPrice}"
        }else{
            eCoinPrice = 0.0

            findViewById<TextView>(R.id.orderPrice).text = "¥${prePrice}"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confrim_order
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    /**
     * Dispatches on request code, and at most one case applies per result. The adapter's
     * CHOOSESURGERY and CHOOSECOUPON codes are checked first, so they must differ from
     * CHOOSEREDPACK (2).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A chosen item replaces the adapter entry at the returned group and child positions.
        if(resultCode == RESULT_OK && requestCode == adapter.CHOOSESURGERY){
             adapter.notifyItem(data?.getIntExtra("groupPosition",0)!!,
                     data?.getIntExtra("childPosition",0)!!,
                     (data?.getSerializableExtra("data")) as ConfirmOrderEntity.GoodListBean.GoodsListBean)
            return
        }
        if(resultCode == RESULT_OK && requestCode == adapter.CHOOSECOUPON){

            // A result with no coupon clears that group's coupon.
            if(data?.extras?.getSerializable("selelctCoupon") == null){
                adapter.notifyCouponItem(data?.getIntExtra("groupPosition",0)!!,
                        null)
            }else{
                adapter.notifyCouponItem(data?.getIntExtra("groupPosition", 0)!!,
                        (data?.extras?.getSerializable("selelctCoupon")) as ConfirmOrderEntity.GoodListBean.UserCouponListBean)
            }
            return
        }
        // A picked red pack fills the footer labels with its name and with "-" plus its price, the
        // format onPrice parses. Its id and use threshold are also recorded.
        if((resultCode == RESULT_OK && requestCode == CHOOSEREDPACK)){
            foot.findViewById<TextView>(R.id.orderRedPack).text = (data?.getStringExtra("redPackName"))
            foot.findViewById<TextView>(R.id.orderRedPackPrice).text = "-${data?.getStringExtra("redPackPrice")}"
            redPackId = data?.getStringExtra("redPackId")
            redPackUseAmount = data?.getStringExtra("redPackUseAmount")
            adapter?.totalPrice
        }else if((resultCode == 404 && requestCode == CHOOSEREDPACK)){
            foot.findViewById<TextView>(R.id.orderRedPack).text = ""
            foot.findViewById<TextView>(R.id.orderRedPackPrice).text = ""
            redPackId = ""
            redPackUseAmount = ""
            adapter?.totalPrice
        }
    }

    /**
     * super is not called, so Back only leaves through the dialog's cancel button.
     */
    override fun onBackPressed() {
        // 放弃付款弹窗
        NurseDialog.Builder(this@ConfirmOrderActivity)
                .setConfirm("继续提交") {

                }
                .setCancel("去意已决") {
                    finish()
                }
                .setTitle("美丽不要等待,\n错过已是千年")
                .create().show()
    }
}
