package com.live.tobebeauty.activity.buy

import android.os.Bundle

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.WebViewFragment

import kotlinx.android.synthetic.main.activity_protection.*

class ProtectionActivity: XActivity<DPresent>() {
    // Three web pages. Each fragment's title argument matches its tab title below.
    override fun initData(savedInstanceState: Bundle?) {
        val fragment1 = WebViewFragment()
        val bundle1 = Bundle()
        bundle1.putString("title","安心保")
        fragment1.arguments = bundle1
        val fragment2 = WebViewFragment()
        val bundle2 = Bundle()
        bundle2.putString("title","闪电退")
        fragment2.arguments = bundle2
        val fragment3 = WebViewFragment()
        val bundle3 = Bundle()
        bundle3.putString("title","案例奖")
        fragment3.arguments = bundle3
        // Titles are matched to fragments by position.
        protectionViewPager.adapter = XFragmentAdapter(
                supportFragmentManager, arrayListOf(fragment1,fragment2,fragment3), arrayOf("安心保","闪电退","案例奖")
        )
        // The limit equals the page count, so all three pages stay loaded while swiping.
        protectionViewPager.offscreenPageLimit = 3
        protectionTab.setViewPager(protectionViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_protection
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

}
