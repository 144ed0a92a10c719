/*
 * Shows the user's red packets in two swipeable pages. Each page is a UseRedpackFragment given a
 * "type" argument of 1 or 2, with isSelect set to true. The fragment list and the title array are
 * matched by position, so the first title labels the type 1 page. redpackTab is attached after the
 * adapter is set and takes its tabs from the pager.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.support.v4.app.Fragment
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.buy.UseRedpackFragment
import kotlinx.android.synthetic.main.activity_my_redpack.*

class MyRedpackActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {
        val fragments = ArrayList<Fragment>()
        val bundle = Bundle()
        bundle.putInt("type", 1)
        val frag1 = UseRedpackFragment()
        frag1.arguments = bundle
        frag1.isSelect = true

        val bundle2 = Bundle()
        bundle2.putInt("type", 2)
        val frag2 = UseRedpackFragment()
        frag2.arguments = bundle2
        frag2.isSelect = true

        fragments.add(frag1)
        fragments.add(frag2)
        redpackViewPager.adapter = XFragmentAdapter(supportFragmentManager,fragments, arrayOf("未使用", "已使用"))
        redpackTab.setViewPager(redpackViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_redpack
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
