/*
 * Lets the user pick a red pack for a purchase and returns the choice to the calling screen.
 * initData builds two UseRedpackFragment pages that share the same price extra and differ only in
 * their type argument. It shows them in a ViewPager bound to a sliding tab bar. The navigation
 * bar's right text then reads the selection from the first page's adapter and finishes with no
 * result, with code 404, or with RESULT_OK carrying the chosen pack's fields.
 */
package com.live.tobebeauty.activity.buy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.flyco.tablayout.SlidingTabLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.buy.UseRedpackFragment
import com.live.tobebeauty.view.NavigationBar

class UseRedPackActivity : XActivity<DPresent>() {

    override fun newP(): IPresent? = DPresent()

    override fun getLayoutId(): Int = R.layout.activity_use_redpack

    override fun initData(savedInstanceState: Bundle?) {
        // Both pages get the price sent by the caller, which is 0.0 when the extra is absent.
        val fragments = arrayListOf<UseRedpackFragment>()
        val bundle0 = Bundle()
        // Type 1 pairs with the first tab title and type 2 with the second, so the add order below
        // must match the titles array.
        bundle0.putInt("type", 1)
        bundle0.putDouble("price", intent.getDoubleExtra("price", 0.0))
        val useFragment = UseRedpackFragment()
        useFragment.arguments = bundle0
        val bundle1 = Bundle()
        bundle1.putInt("type", 2)
        bundle1.putDouble("price", intent.getDoubleExtra("price", 0.0))
        val unuseFragment = UseRedpackFragment()
        unuseFragment.arguments = bundle1
        fragments.add(useFragment)
        fragments.add(unuseFragment)
        (findViewById(R.id.useRedpackViewPager) as ViewPager).adapter = XFragmentAdapter(
                supportFragmentManager,
                fragments,
                arrayOf("可用红包", "不可用红包"))
        (findViewById(R.id.useRedpackTab) as SlidingTabLayout).setViewPager(findViewById(R.id.useRedpackViewPager) as ViewPager)

        (findViewById(R.id.useRedpackNav) as NavigationBar).setRightTextClickListener {
            // Only the first page's adapter is read. When its list is empty, the screen closes
            // without setting any result.
            if (useFragment.adapter.dataSource.isEmpty()) {
                context?.finish()
                return@setRightTextClickListener
            }

            // 404 tells the caller that no red pack was chosen
            if (useFragment.adapter.select == -1) {
                context?.setResult(404)
                context?.finish()
                return@setRightTextClickListener
            }

            // Once select is not -1 it is used directly as an index into dataSource, so it must
            // lie within that list's bounds.
            val data = useFragment.adapter.dataSource[useFragment.adapter.select]
            context?.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("redPackName", data.red_packet_name)
                            .putExtra("redPackPrice", data.amount)
                            .putExtra("redPackId", data.red_packet_id)
                            .putExtra("redPackUseAmount", data.use_amount)
            )
            context?.finish()
        }
    }
}
