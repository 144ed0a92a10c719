/*
 * Shows three service pages, 安心保, 闪电退 and 案例奖, as WebViewFragment tabs, each given a "title"
 * argument that matches its tab label. It uses the same activity_protection layout as
 * LicenceActivity.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.WebViewFragment

import kotlinx.android.synthetic.main.activity_protection.*

class ProtectionActivity: XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        val insureFragment = WebViewFragment()
        val insureBundle = Bundle()
        insureBundle.putString("title","安心保")
        insureFragment.arguments = insureBundle
        val refundFragment = WebViewFragment()
        val refundBundle = Bundle()
        refundBundle.putString("title","闪电退")
        refundFragment.arguments = refundBundle
        val caseAwardFragment = WebViewFragment()
        val caseAwardBundle = Bundle()
        caseAwardBundle.putString("title","案例奖")
        caseAwardFragment.arguments = caseAwardBundle
        // Fragments and tab labels are matched by index, so adding a page means adding an entry to
        // both lists in the same position.
        protectionViewPager.adapter = XFragmentAdapter(
                supportFragmentManager, arrayListOf(insureFragment,refundFragment,caseAwardFragment), arrayOf("安心保","闪电退","案例奖")
        )
        // A limit of 3 equals the page count, so all three pages stay alive. No currentItem is
        // set, so the first tab opens.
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
