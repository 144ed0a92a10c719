/*
 * Shows the user's coupons in two swipeable tabs. initData builds two UseCouponFragment pages that
 * differ only in their "type" argument, 1 and 2. It gives them to the pager with one title each,
 * then links the tab strip to that pager.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.flyco.tablayout.SlidingTabLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.buy.UseCouponFragment

class MyCouponActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {
        var fragments = ArrayList<Fragment>()
        val args1 = Bundle()
        args1.putInt("type", 1)
        val fragment1 = UseCouponFragment()
        fragment1.arguments = args1
        val args2 = Bundle()
        args2.putInt("type", 2)
        val fragment2 = UseCouponFragment()
        fragment2.arguments = args2
        // The order of this list must match the title array below, so page 0 uses type 1 and page
        // 1 uses type 2.
        fragments.add(fragment1)
        fragments.add(fragment2)

        findViewById<ViewPager>(R.id.couponViewPager).adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("未使用", "已使用"))
        // The tab strip is linked only after the pager has its adapter, because it builds its tabs
        // from that adapter.
        findViewById<SlidingTabLayout>(R.id.couponTab).setViewPager(findViewById<ViewPager>(R.id.couponViewPager))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coupon
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
