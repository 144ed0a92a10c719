/*
 * Shows an order's number and price from intent extras, lets the user pick a refund reason and
 * type a message, and submits a refund request. The reason picker writes its choice straight into
 * the refundReason view, and refund() later reads that view's text back, so the view itself holds
 * the selected reason.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.PickerView

class RefoundActivity : XActivity<DPresent>() {

    /**
     * The orderSn and orderPrice extras only fill the header here; orderId is read later, when the
     * request is sent.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.refundNo).text = "订单号: ${intent.getStringExtra("orderSn")}"
        findViewById<TextView>(R.id.refundReason).setOnClickListener {
            PickerView.customPicker(
                this,
                arrayListOf("买错了", "价格贵了", "不需要了", "重复下单"),
                OnItemPickListener<String> { _, item -> findViewById<TextView>(R.id.refundReason).text = item }
            )
        }
        findViewById<Button>(R.id.refundGo).setOnClickListener { refund() }
        findViewById<TextView>(R.id.refundPrice).text = "¥${intent.getStringExtra("orderPrice")}"
    }

    /**
     * Collects the request fields from the stored user ID, the order extras and the current text
     * of the message and reason views. The reason is whatever the view shows, so it is the
     * layout's own text if nothing was picked.
     */
    fun refund() {
        val map = linkedMapOf<String, String>()
        map["user_id"] = Preferences.userID
        map["order_id"] = intent.getStringExtra("orderId")
        map["order_sn"] = intent.getStringExtra("orderSn")
        map["message"] = findViewById<EditText>(R.id.refundMessage).text.toString()
        map["reason"] = findViewById<TextView>(R.id.refundReason).text.toString()
        Api.format(this, Api.getCommonApi().refund(map))
            .subscribe(object : ApiSubscriber<Entity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                // The server's msg is toasted for every reply. Only a result equal to
                // Api.REQUEST_SUCCESS returns code 100 to the caller and closes the screen; any
                // other result leaves the form open so the user can resubmit.
                override fun onNext(t: Entity?) {
                    ToastUtils.showShort(t?.msg)
                    if (Api.REQUEST_SUCCESS == t?.result) {
                        setResult(100)
                        finish()
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_refound
    }

    override fun newP(): DPresent? {
        return DPresent()
    }


}
