/*
 * Builds a three-tab pager of one EarnFragment and two EmployeeFragment instances, each configured
 * through argument Bundles with imageType and type keys. The tab strip is bound to the pager, so
 * the tabs follow the page order.
 */
package com.live.tobebeauty.activity.mine.manager

import android.os.Bundle
import android.support.v4.app.Fragment

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.mine.EarnFragment
import com.live.tobebeauty.fragment.mine.EmployeeFragment

import kotlinx.android.synthetic.main.activity_manager_detail.*

import java.util.ArrayList

class ManagerDetailActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        val fragments: ArrayList<Fragment> = arrayListOf()


        val b1:Bundle=Bundle()
        b1.putInt("imageType",0)
        b1.putInt("type",1)
        val earnFragment=EarnFragment()
        earnFragment.arguments=b1

        val b2:Bundle=Bundle()
        b2.putInt("imageType",1)
        b2.putInt("type",1)

        val brokerFragment=EmployeeFragment()
        brokerFragment.arguments=b1

        val customerFragment=EmployeeFragment()
        customerFragment.arguments=b2

        fragments.add(earnFragment)
        fragments.add(brokerFragment)
        fragments.add(customerFragment)


        // A limit of 3 with three pages keeps every fragment alive while switching tabs, so none
        // is recreated.
        managerDetailViewPager.offscreenPageLimit = 3
        // Titles are matched to fragments by index, so the title array and the fragments list must
        // stay in the same order and length.
        managerDetailViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("消费收益","经纪人","我的客户"))
        managerDetailTab.setViewPager(managerDetailViewPager)

    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manager_detail
    }
}
