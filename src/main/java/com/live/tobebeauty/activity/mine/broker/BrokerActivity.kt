/*
 * Sets a transparent status bar over this screen's navigation bar; tapping the brokerGo button
 * opens NewBrokerActivity and closes this screen.
 */
package com.live.tobebeauty.activity.mine.broker

import android.os.Bundle
import android.widget.Button

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.util.StatusBarUtil
import com.live.tobebeauty.view.NavigationBar

import org.jetbrains.anko.startActivity

class BrokerActivity : XActivity<DPresent>() {
    override fun initData(bundle: Bundle?) {
        StatusBarUtil.setTransparentForImageView(this, findViewById<NavigationBar>(R.id.brokerNav))
        val brokerGo = findViewById<Button>(R.id.brokerGo)
        brokerGo.setOnClickListener {
            startActivity<NewBrokerActivity>()
            // Finishing here removes this screen from the back stack, so pressing back from
            // NewBrokerActivity does not return to it.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_broker
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
