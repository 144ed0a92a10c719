/*
 * Tops up the user's wallet with an entered amount through Alipay or WeChat Pay. Tapping a payment
 * row checks its radio button and stores the choice in selectType. The pay button checks the
 * amount and the choice, then calls payAli or payWX. Each of these posts the user id and price to
 * a charge endpoint and passes the order data it gets back to RxPay, closing the screen once
 * payment reports success.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.cuieney.sdk.rxpay.RxPay
import com.google.gson.Gson
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_charge.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class ChargeActivity : XActivity<DPresent>() {

    /**
     * 0 means no method chosen yet; only the two row click listeners change it, setting it to ALI
     * or WX.
     */
    var selectType = 0
    val ALI = 1
    val WX = 2

    var sn = ""
    var temp_sn = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_charge
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        payAliLinear.setOnClickListener {
            payAli.isChecked = true
            payWx.isChecked = false
            selectType = ALI
        }
        payWxLinear.setOnClickListener {
            payAli.isChecked = false
            payWx.isChecked = true
            selectType = WX
        }
        payGo.setOnClickListener {
            // Compares the raw text, so only an exact "0" is rejected, while inputs like "0.0"
            // still proceed.
            if(Kits.noEmpty(this, chargePrice) && chargePrice.text.toString() != "0"){
                // Without this guard the when below would match nothing and the tap would do
                // nothing; instead a toast asks the user to pick a method.
                if(selectType == 0){
                    ToastUtils.showShort("请选择一种支付方式")
                    return@setOnClickListener
                }
                when (selectType) {
                    ALI -> {
                        payAli()
                    }
                    WX -> {
                        payWX()
                    }
                }
            }
        }
        chargeNav.setRightTextClickListener {
            startActivity<WebViewActivity>("title" to "限额说明")
        }
    }

    fun payAli(){
        var map = LinkedHashMap<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["price"] = chargePrice.text.toString()
        // Network errors go to Api.judgeError; a reply whose result is not REQUEST_SUCCESS is
        // ignored with no message.
        Api.format(this, Api.commonApi.aliCharge(map)).subscribe(object : ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if(Api.REQUEST_SUCCESS == t?.result){
                    // The !! throws if the reply carries no data or no content.
                    RxPay(this@ChargeActivity).requestAlipay(t?.data?.content!!).subscribe({ aBoolean ->
                        runOnUiThread {
                            if (aBoolean) {
                                ToastUtils.showShort("充值成功")
                                finish()
                            }
                        }
                    }) { throwable ->
                        runOnUiThread {
                            ToastUtils.showShort("阿里支付状态：" + throwable.message)
                        }
                    }
                }
            }
        })
    }

    fun payWX(){
        val map = mutableMapOf<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["price"] = chargePrice.text.toString()
        Api.format(this, Api.commonApi.wxCharge(map)).subscribe(object : ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if(Api.REQUEST_SUCCESS == t?.result){
                    // Gson turns the whole data object into JSON, so its fields become the
                    // JSONObject handed to requestWXpay.
                    RxPay(this@ChargeActivity).requestWXpay(JSONObject(Gson().toJson(t?.data ?: null))).subscribe({ aBoolean ->
                        runOnUiThread {
                            if (aBoolean) {
                                ToastUtils.showShort("充值成功")
                                finish()
                            }
                        }
                    }){ throwable ->
                            runOnUiThread {
                                ToastUtils.showShort("微信支付状态：" + throwable.message)
                            }
                        }
                }
            }
        })

    }
}
