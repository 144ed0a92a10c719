/*
 * Shows two TodayTogetherFragment pages in a tabbed pager, both created with page 0 and told apart
 * by status (1 for the first tab, 0 for the second), with a cart badge and a city selector above
 * them. initData sets up the pager, the cart button and the city picker once. The list of
 * fragments it builds is the same one the adapter holds, so the picker callback can refresh both
 * pages directly. The cart count is fetched only from onResume, so it reloads every time the
 * screen comes back to the front.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View

import cn.addapp.pickers.listeners.OnLinkageListener
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.fragment.buy.TodayTogetherFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.PickerView

import kotlinx.android.synthetic.main.activity_today.*

import org.jetbrains.anko.startActivity

class TodayActivity : XActivity<DPresent>() {


    override fun initData(savedInstanceState: Bundle?) {

        val fragments = ArrayList<TodayTogetherFragment>()
        val bundle = Bundle()
        bundle.putInt("page", 0)
        bundle.putInt("status", 1)
        val INGFragment = TodayTogetherFragment()
        INGFragment.arguments = bundle
        val bundle2 = Bundle()
        bundle2.putInt("page", 0)
        bundle2.putInt("status", 0)
        val YETFragment = TodayTogetherFragment()
        YETFragment.arguments = bundle2
        fragments.add(INGFragment)
        fragments.add(YETFragment)

        // Titles pair with fragments by index: the first tab, titled for sales in progress, holds
        // the status 1 fragment, and the second, titled for upcoming sales, holds the status 0
        // one.
        todayViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("抢购中", "即将开始"))
        todayTab.setViewPager(todayViewPager)

        todayCarLinear.setOnClickListener {
            // Logged-out users go to login instead of the cart; no result is awaited, and the
            // badge updates on the next onResume.
            if (!Preferences.isLogin()) {
                startActivity<LoginActivity>("needNewTask" to false)
            } else {
                startActivity<ShopCarActivity>()
            }
        }

        todayCity.text = Preferences.city

        todayCityLinear.setOnClickListener {
            PickerView.addressPicker(this@TodayActivity, OnLinkageListener { _, city, _ ->
                todayCity.text = city.areaName
                // Each page reloads with the picked area name; Preferences.city is not written
                // here, so the label falls back to the stored city on the next launch.
                fragments.forEach { it.refresh(city.areaName) }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        getCartNum()
    }

    fun getCartNum() {
        Api.format(this, Api.commonApi.getCartNum(Preferences.userID)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    // Only the exact string "0" hides the badge, and INVISIBLE keeps its layout
                    // space; any other value, e.g. "3", becomes the badge text. Reads the first
                    // data entry, so a passing response needs at least one.
                    if (t?.data?.get(0)?.cart_num == "0") {
                        todayCarNum.visibility = View.INVISIBLE
                    } else {
                        todayCarNum.visibility = View.VISIBLE
                        todayCarNum.text = t?.data?.get(0)?.cart_num
                    }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_today
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

}
