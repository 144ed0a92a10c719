/*
 * Shows the user agreement and the privacy terms as two WebViewFragment tabs, each given a "title"
 * argument, and opens on the tab that the caller picks.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.WebViewFragment

import kotlinx.android.synthetic.main.activity_protection.*

class LicenceActivity:XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra gives 0, the agreement tab, and 1 selects the privacy tab.
        val index:Int = intent.getIntExtra("index",0)
        val agreementFragment = WebViewFragment()
        val agreementBundle = Bundle()
        agreementBundle.putString("title","及美用户协议")
        agreementFragment.arguments = agreementBundle
        val privacyFragment = WebViewFragment()
        val privacyBundle = Bundle()
        privacyBundle.putString("title","隐私条款")
        privacyFragment.arguments = privacyBundle
        protectionNav.setTitleText("相关协议")
        protectionViewPager.adapter = XFragmentAdapter(
                supportFragmentManager, arrayListOf(agreementFragment,privacyFragment), arrayOf("用户协议","隐私条款")
        )
        // A limit of 3 is more than the two pages, so both stay alive.
        protectionViewPager.offscreenPageLimit = 3
        protectionTab.setViewPager(protectionViewPager)
        // Set after the adapter and tabs are attached, so the chosen page shows when the screen
        // opens.
        protectionViewPager.currentItem = index
    }
    override fun getLayoutId():Int {
        return R.layout.activity_protection
    }

    override fun newP():DPresent? {
        return DPresent()
    }
}
