/*
 * Lists the user's orders of type 4 in a vertical list with dividers. The list is requested once
 * in initData from page 0, and rows are shown through AssessSuccessAdapter wrapped in an
 * XRecyclerAdapter. The right-hand text of the navigation bar closes the screen.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.AssessSuccessAdapter
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_assess_success.*

class AssessSuccessActivity : XActivity<DPresent>() {
    // The adapter is assigned at the top of initData, before getUserOrder can call setData on it.
    lateinit var adapter: AssessSuccessAdapter
    override fun initData(savedInstanceState: Bundle?) {
        adapter = AssessSuccessAdapter(this)
        assessRec.verticalLayoutManager(this)
                .horizontalDivider(R.color.divider,R.dimen.divider)
                .setAdapter(XRecyclerAdapter(adapter))
        getUserOrder()
        assessNav.setRightTextClickListener {
            finish()
        }
    }

    fun getUserOrder(){
        var map = LinkedHashMap<String, String>()
        map.put("user_id",Preferences.getUserID())
        // Only the first page is requested, with order type 4; there is no further paging on this
        // screen.
        map.put("page","0")
        map.put("type","4")
        Api.format(this,Api.getCommonApi().getUserOrder(map)).subscribe(object : ApiSubscriber<OrderListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: OrderListEntity?) {
                // The rows are replaced only when Api.judge accepts the response; otherwise the
                // list stays as it was.
                if (Api.judge(t)) {
                    adapter.setData(t?.data)
                }
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_assess_success
    }

    override fun newP(): DPresent {
        return DPresent()
    }

}
