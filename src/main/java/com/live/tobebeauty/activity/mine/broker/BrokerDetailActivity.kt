/*
 * Builds a two-page tabbed screen: an EarnFragment and an EmployeeFragment, each given its own
 * argument Bundle, go into a view pager through XFragmentAdapter, and the tab strip is then bound
 * to that pager.
 */
package com.live.tobebeauty.activity.mine.broker

import android.os.Bundle
import android.support.v4.app.Fragment

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.mine.EarnFragment
import com.live.tobebeauty.fragment.mine.EmployeeFragment

import kotlinx.android.synthetic.main.activity_broker_detail.*

class BrokerDetailActivity : XActivity<DPresent>() {
    override fun initData(bundle: Bundle?) {
        val fragmentList = arrayListOf<Fragment>()
        val earnArguments = Bundle()
        // Both fragments get a type of 0 and differ only in imageType, which is 0 here and 1 for
        // the employee page.
        earnArguments.putInt("imageType", 0)
        earnArguments.putInt("type", 0)
        val earnFragment = EarnFragment()
        earnFragment.arguments = earnArguments

        val employeeArguments = Bundle()
        employeeArguments.putInt("imageType", 1)
        employeeArguments.putInt("type", 0)

        val employeeFragment = EmployeeFragment()
        employeeFragment.arguments = employeeArguments
        fragmentList.add(earnFragment)
        fragmentList.add(employeeFragment)

        // With only two pages, a limit of 2 keeps both pages created while the user switches tabs.
        managerDetailViewPager.offscreenPageLimit = 2
        // The titles are matched to pages by position, so the first goes with EarnFragment and the
        // second with EmployeeFragment.
        managerDetailViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragmentList, arrayOf("消费收益","我的客户"))
        managerDetailTab.setViewPager(managerDetailViewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_broker_detail
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
