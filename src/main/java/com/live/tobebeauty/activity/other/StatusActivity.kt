/*
 * Shows a status page filled from the intent extras "top", "title", "content" and "image". The
 * "title" extra picks the action button text, and "top" picks which activity the button opens.
 * Titles or tops that match no branch leave the layout's default text or no click listener.
 */
package com.live.tobebeauty.activity.other

import android.os.Bundle

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.broker.BrokerActivity
import com.live.tobebeauty.activity.mine.manager.ManagerActivity

import kotlinx.android.synthetic.main.activity_status.*

import org.jetbrains.anko.startActivity

class StatusActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_status
    override fun newP(): DPresent? = DPresent()
    override fun initData(savedInstanceState: Bundle?) {
        statusNav.setTitleText(intent.getStringExtra("top"))
        statusTitle.text = intent.getStringExtra("title")
        statusContent.text = intent.getStringExtra("content")
        // If no "image" extra is given, resource id 0 is passed to the loader.
        ILFactory.getLoader().loadResource(statusImage, intent.getIntExtra("image", 0), null)
        when (intent.getStringExtra("title")) {
            "已到期" -> statusRe.text = "申请续约"
            "已解约" -> statusRe.text = "提交申诉"
            "待签约" -> statusRe.text = "重新申请"

        }
        // Only the two listed values get a click listener, so for any other value tapping
        // `statusRe` does nothing.
        when (intent.getStringExtra("top")) {
            "美丽店长" -> statusRe.setOnClickListener {
                startActivity<ManagerActivity>()
            }
            "美丽经纪人" -> statusRe.setOnClickListener {
                startActivity<BrokerActivity>()
            }
        }
    }
}
