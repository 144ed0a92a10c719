/*
 * Shows the payment screen for an order and sends the chosen payment to the server. initData fills
 * the price label and item names, either from a ConfirmOrderEntity.OrdersBean under the "data"
 * extra or from the "sn", "price" and "name" extras. It then wires three option rows that set
 * selectType and a pay button that dispatches on it. payAli and payWX fetch a payment payload from
 * Api.commonApi and hand it to RxPay, while payRest posts the password taken in inputPassword's
 * dialog. Each request reads the amount back from the price label and sends both sn and temp_sn,
 * one of which stays empty depending on the entry path, and success opens PayResultActivity and
 * finishes this screen.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.cuieney.rxpay_annotation.WX
import com.cuieney.sdk.rxpay.RxPay
import com.google.gson.Gson
import com.jungly.gridpasswordview.GridPasswordView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.setting.PayPasswordActivity
import com.live.tobebeauty.entity.ConfirmOrderEntity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.BaseDialog
import com.live.tobebeauty.view.dialog.NurseDialog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_pay.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.json.JSONObject

@WX(packageName = "com.live.tobebeauty")
class PayActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    /**
     * Codes stored in selectType; its starting value 0 means no method chosen yet, and the pay
     * button rejects that with a toast.
     */
    val ALI = 1
    val WX = 2
    val REST = 3
    var selectType = 0
    /**
     * Order serial from the "sn" extra, left empty when the screen is opened with an OrdersBean;
     * temp_sn is the reverse, so every request carries one filled and one empty value.
     */
    var sn = ""
    var temp_sn = ""
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("data") != null) {
            val orders = intent.getSerializableExtra("data") as ConfirmOrderEntity.OrdersBean
            if (orders != null) {
                // The "¥" prefix matters: every payment method recovers the amount by dropping the
                // first character of this text, so "¥128.00" is sent as "128.00".
                payPrice.text = "¥" + orders?.total_money
                temp_sn = orders.pay_temp_sn
                // One single-line TextView per order item, cut off with an ellipsis and padded
                // 15dp on top and right so the names stack under each other.
                orders.detail.forEach {
                    val view = TextView(this)
                    view.text = it.goods_name
                    view.maxLines = 1
                    view.setPadding(0, ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), 0)
                    view.textColor = resources.getColor(R.color.primary_text)
                    view.ellipsize = TextUtils.TruncateAt.END
                    payLinear.addView(view)
                }
            }

        } else {
            // With no OrdersBean, the screen shows a single item built from the plain "name"
            // extra.
            sn = intent.getStringExtra("sn")
            payPrice.text = "¥" + intent.getStringExtra("price")
            val view = TextView(this)
            view.text = intent.getStringExtra("name")
            view.maxLines = 1
            view.setPadding(0, ConvertUtils.dp2px(15f), ConvertUtils.dp2px(15f), 0)
            view.textColor = resources.getColor(R.color.primary_text)
            view.ellipsize = TextUtils.TruncateAt.END
            payLinear.addView(view)
        }


        // Each row checks its own radio button and unchecks the other two, so at most one method
        // appears selected and selectType matches it.
        payAliLinear.setOnClickListener {
            payAli.isChecked = true
            payWx.isChecked = false
            payYe.isChecked = false
            selectType = ALI
        }
        payWxLinear.setOnClickListener {
            payAli.isChecked = false
            payWx.isChecked = true
            payYe.isChecked = false
            selectType = WX
        }
        payRestLinear.setOnClickListener {
            payAli.isChecked = false
            payWx.isChecked = false
            payYe.isChecked = true
            selectType = REST
        }
        payGo.setOnClickListener {
            if (selectType == 0) {
                ToastUtils.showShort("请选择一种支付方式")
            } else {
                // Alipay and WeChat start a request at once, while balance payment first asks for
                // the pay password.
                when (selectType) {
                    ALI -> payAli()
                    WX -> payWX()
                    REST -> {
                        inputPassword()
                    }
                }
            }
        }

        // Same leave-confirmation dialog as onBackPressed: the confirm button has an empty action
        // and only closes the dialog, and cancel finishes the activity.
        payNav.setOnClickListener {
            NurseDialog.Builder(this)
                    .setConfirm("继续支付") {
                    }
                    .setCancel("别拦着我") {
                        finish()
                    }
                    .setTitle("真的要走吗?")
                    .setContent("亲, 订单将在24小时后自动关闭, 记得我还在等你哦~")
                    .create()
                    .show()
        }
    }

    fun payAli() {
        val params: MutableMap<String, String> = mutableMapOf()
        params.put("user_id", Preferences.getUserID())
        // The amount sent is whatever the label shows minus its first character, not a value kept
        // separately.
        params.put("price", payPrice.text.subSequence(1, payPrice.text.length).toString())
        params.put("order_sn", sn)
        params.put("pay_temp_sn", temp_sn)
        Api.format(this, Api.commonApi.aliPay(params))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        // Any result other than REQUEST_SUCCESS is ignored here, so a rejected
                        // request shows no message.
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            val rxPay = RxPay(this@PayActivity)
                            // The server's data.content is passed to the Alipay SDK as the order
                            // string; the !! throws if the response has no content.
                            rxPay.requestAlipay(t?.data?.content!!)
                                    .subscribe(Consumer {
                                        // Both RxPay callbacks are posted to the UI thread before
                                        // touching views or starting activities.
                                        runOnUiThread {
                                            // A false result leaves the screen open without any
                                            // message, so the user can pick a method again.
                                            if (it) {
                                                val price = payPrice.text.subSequence(1, payPrice.text.length).toString()
                                                startActivity<PayResultActivity>("price" to price, "type" to "支付宝支付")
                                                finish()
                                            }
                                        }
                                    }, Consumer {
                                        runOnUiThread {
                                            ToastUtils.showShort("阿里支付状态：" + it.message)
                                        }
                                    })
                        }

                    }

                })
    }

    fun payWX() {
        val params: MutableMap<String, String> = mutableMapOf()
        params.put("user_id", Preferences.getUserID())
        params.put("price", payPrice.text.subSequence(1, payPrice.text.length).toString())
        params.put("order_sn", sn)
        params.put("pay_temp_sn", temp_sn)
        Api.format(this, Api.commonApi.wxPay(params))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            val rxPay = RxPay(this@PayActivity)
                            // The response data is turned into JSON text with Gson and reparsed,
                            // because requestWXpay takes an org.json JSONObject rather than the
                            // entity.
                            val json = JSONObject(Gson().toJson(t?.data))
                            rxPay.requestWXpay(json)
                                    .subscribe(Consumer {
                                        runOnUiThread {
                                            if (it) {
                                                val price = payPrice.text.subSequence(1, payPrice.text.length).toString()
                                                startActivity<PayResultActivity>("price" to price, "type" to "微信支付")
                                                finish()
                                            }
                                        }
                                    }, Consumer {
                                        runOnUiThread {
                                            ToastUtils.showShort("微信支付状态：" + it.message)
                                        }
                                    })
                        }

                    }

                })
    }

    /**
     * Unlike the other two methods, this one needs no third-party SDK: the server settles the
     * payment itself, given the pay password.
     */
    fun payRest(password: String) {
        val params: MutableMap<String, String> = mutableMapOf()
        params.put("user_id", Preferences.getUserID())
        params.put("pay_passwd", password)
        params.put("price", payPrice.text.subSequence(1, payPrice.text.length).toString())
        params.put("order_sn", sn)
        params.put("pay_temp_sn", temp_sn)
        Api.format(this, Api.commonApi.restPay(params))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            val price = payPrice.text.subSequence(1, payPrice.text.length).toString()
                            startActivity<PayResultActivity>("price" to price, "type" to "余额支付")
                            finish()

                        } else {
                            ToastUtils.showShort(t?.msg)
                        }

                    }

                })
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    fun inputPassword() {
        // An empty pay_passwd in the stored profile counts as "no password set", and the dialog
        // offers PayPasswordActivity instead of a password prompt.
        if (Preferences.getUserProfile().pay_passwd.length == 0) {
            NurseDialog.Builder(this)
                    .setTitle("未设置支付密码")
                    .setContent("请先设置支付密码")
                    .setConfirm("去设置") {
                        startActivity<PayPasswordActivity>()
                    }
                    .create().show()
        } else {
            val view = LayoutInflater.from(getContext()).inflate(R.layout.view_input_password, null)
            val dialog = BaseDialog(getContext(), view)
            dialog.show()

            // The dialog is dismissed right after payRest starts the request, so the result is
            // handled by payRest's callbacks rather than here.
            view.findViewById<TextView>(R.id.payNext).setOnClickListener {
                // Sends whatever digits the grid holds at the moment of the tap.
                payRest(view.findViewById<GridPasswordView>(R.id.payPass).passWord)
                dialog.dismiss()
            }
        }

    }

    /**
     * super is not called, so Back never closes the screen directly; the activity only ends
     * through the dialog's cancel button.
     */
    override fun onBackPressed() {
        NurseDialog.Builder(this)
                .setConfirm("继续支付") {
                }
                .setCancel("别拦着我") {
                    finish()
                }
                .setTitle("真的要走吗?")
                .setContent("亲, 订单将在24小时后自动关闭, 记得我还在等你哦~")
                .create()
                .show()
    }
}
