/*
 * Shows two TodayTogetherFragment pages in a tabbed pager, both created with page 1 and told apart
 * by status (1 for the first tab, 0 for the second), with a cart badge and a city selector above
 * them. initData builds the pages and binds the cart button and the city picker. The picker
 * callback refreshes both fragments through the same list that was handed to the adapter. The cart
 * count is requested at the end of initData and again in every onResume, so on first display it is
 * fetched twice. After that it refreshes whenever the screen returns to the front.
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

import kotlinx.android.synthetic.main.activity_together.*

import org.jetbrains.anko.startActivity

class TogetherActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        val fragments = ArrayList<TodayTogetherFragment>()
        val bundle = Bundle()
        bundle.putInt("page", 1)
        bundle.putInt("status", 1)
        val INGFragment = TodayTogetherFragment()
        INGFragment.arguments = bundle
        val bundle2 = Bundle()
        bundle2.putInt("page", 1)
        bundle2.putInt("status", 0)
        val YETFragment = TodayTogetherFragment()
        YETFragment.arguments = bundle2
        fragments.add(INGFragment)
        fragments.add(YETFragment)

        // Titles pair with fragments by index: the first tab, titled for group buys in progress,
        // holds the status 1 fragment, and the second, titled for upcoming ones, holds status 0.
        togetherViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("团购中", "即将开始"))
        togetherTab.setViewPager(togetherViewPager)

        togetherCarLinear.setOnClickListener {
            if (!Preferences.isLogin()) {
                startActivity<LoginActivity>("needNewTask" to false)
            } else {
                startActivity<ShopCarActivity>()
            }
        }

        togetherCity.text = Preferences.city

        togetherCityLinear.setOnClickListener {
            PickerView.addressPicker(this@TogetherActivity, OnLinkageListener { _, city, _ ->
                togetherCity.text = city.areaName
                // The picker's second argument supplies the area name; both pages reload with it,
                // while Preferences.city stays unchanged.
                fragments.forEach { it.refresh(city.areaName) }
            })
        }

        getCartNum()
    }

    override fun onResume() {
        super.onResume()
        getCartNum()
    }

    fun getCartNum() {
        Api.format(this, Api.commonApi.getCartNum(Preferences.userID)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    // Only the exact string "0" hides the badge, and INVISIBLE keeps its space;
                    // any other value, e.g. "5", is shown as the text. The first data entry must
                    // exist once Api.judge accepts the response.
                    if (t?.data?.get(0)?.cart_num == "0") {
                        togetherCarNum.visibility = View.INVISIBLE
                    } else {
                        togetherCarNum.visibility = View.VISIBLE
                        togetherCarNum.text = t?.data?.get(0)?.cart_num
                    }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_together
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

}
