/*
 * Shows the user's orders as four tabbed MyOrderFragment pages, each given an order "type"
 * argument. The pager opens at the page index passed in the intent. Every page is refreshed on
 * each resume and again when a started screen returns result code 103.
 */
package com.live.tobebeauty.activity.mine.order

import android.content.Intent
import android.os.Bundle

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.mine.MyOrderFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity : XActivity<DPresent?>(){
    // Page order in this list matches the tab titles: all, awaiting payment, awaiting use and
    // awaiting review.
    var fragments :MutableList<MyOrderFragment> = ArrayList()
    override fun initData(savedInstanceState: Bundle?) {
        // The pages receive types 0, 1, 3 and 4 in that order, so the type argument differs from
        // the page index for the last two pages.
        for (i in 0..1){
            var fragment = MyOrderFragment()
            var bundle = Bundle()
            bundle.putInt("type",i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        for (i in 3..4){
            var fragment = MyOrderFragment()
            var bundle = Bundle()
            bundle.putInt("type",i)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        // A limit of 4 keeps all four pages alive, so refresh can reach each fragment.
        myOrderViewPager.setOffscreenPageLimit(4)
        myOrderViewPager.setAdapter(XFragmentAdapter(supportFragmentManager, fragments,
            arrayOf("全部", "待付款", "待使用", "待评价")))
        myOrderTab.setViewPager(myOrderViewPager)
        // The "type" extra is used as a page index, defaulting to the first page; for example, 2
        // opens the awaiting-use page, whose fragment type is 3.
        myOrderViewPager.setCurrentItem(intent.getIntExtra("type",0))
    }

    override fun onResume() {
        super.onResume()
        for (item in fragments){
            item.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == 103){
            for (item in fragments){
                item.refresh()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_order
    }

    override fun newP(): DPresent? {
        return DPresent()
    }
}
