/*
 * Shows the result of a payment, with the price and method taken from the intent, and offers three
 * exits: close, go back to the main screen, or open the order list.
 */
package com.live.tobebeauty.activity.buy

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity

import kotlinx.android.synthetic.main.activity_pay_result.*

import org.jetbrains.anko.clearTop
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.startActivity

class PayResultActivity:XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        // A missing "price" extra shows as "¥null", because Kotlin string concatenation writes
        // null as text.
        payResultPrice.text = "¥" + intent.getStringExtra("price")
        payResultWay.text = intent.getStringExtra("type")
        payResultNav.setRightTextClickListener(View.OnClickListener {
            finish()
        })
        payResultReturn.setOnClickListener {
            // clearTop together with singleTop brings an existing MainActivity forward and drops
            // the screens above it. The "jumptobuy" flag is delivered to that instance.
            startActivity(Intent(context, MainActivity::class.java).putExtra("jumptobuy", true).clearTop().singleTop())
            finish()
        }
        payResultCheckOrder.setOnClickListener {
            // Finishing after the start keeps this result screen out of the back stack.
            startActivity<MyOrderActivity>()
            finish()
        }
    }

    override fun getLayoutId():Int {
        return R.layout.activity_pay_result
    }

    override fun newP():DPresent? {
        return DPresent()
    }
}
