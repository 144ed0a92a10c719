/*
 * Shows the user's orders of the type given by the int "type" argument, one page at a time, with
 * pull-to-refresh and load-more. initData wires the adapter, list and both refresh callbacks, then
 * starts a refresh. getData sends user id, type and page as a map, and Api.judgeList decides
 * whether the result replaces or extends the adapter's data. refresh() lets a sibling tab reload
 * this one from page 0 through the adapter's listener.
 */
package com.live.tobebeauty.fragment.mine

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.adapter.mine.MyOrderAdapter
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.fragment_my_order.*

class MyOrderFragment : XFragment<DPresent>() {

    lateinit var adapter: MyOrderAdapter
    // Shared page cursor: refresh and refresh() set it to 0, and load-more raises it by one before
    // requesting.
    var page = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_order
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {

        adapter = MyOrderAdapter(context)
        // A change in one order tab reloads every tab. The host must be MyOrderActivity, or the
        // cast throws.
        adapter.refreshListener = object : MyOrderAdapter.OnRefreshListener {
            override fun shouldRefresh() {
                (activity as MyOrderActivity).fragments.forEach {
                    it.refresh()
                }
            }
        }

        orderRec.verticalLayoutManager(context)

        // Two horizontal dividers are added, one sized dp10 and one sized divider, and both apply
        // to the list.
        orderRec.horizontalDivider(R.color.grayshade, R.dimen.dp10)
        orderRec.horizontalDivider(R.color.secondColor, R.dimen.divider)
        orderRec.adapter = XRecyclerAdapter(adapter)
        orderRefresh.setOnRefreshListener {
            page = 0
            getData(page)
        }
        orderRefresh.setOnLoadmoreListener { page++
            getData(page)
        }
        orderRefresh.autoRefresh()

    }

    // Called for each tab when any order changes; it does nothing while the fragment has no
    // activity and otherwise reloads page 0.
    fun refresh() {
        if (activity != null) {
            page = 0
            getData(page)
        }
    }

    fun getData(page: Int) {
        // All request values are sent as strings, including the type and page numbers.
        val data = mutableMapOf<String, String>()
        data.put("user_id", Preferences.getUserID())
        data.put("type", arguments.getInt("type").toString())
        data.put("page", page.toString())
        // Unlike getMessage, this call passes only the request to Api.format and not the fragment.
        Api.format(Api.commonApi.getUserOrder(data)).subscribe(object : ApiSubscriber<OrderListEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: OrderListEntity?) {
                // The requested page is passed in, not the field, so a later page change does not
                // affect how this response is applied.
                when (Api.judgeList(page, orderEmpty, t, orderRefresh)) {
                    Api.CONNECT.REFRESH -> {
                        adapter.setData(t?.data)
                    }
                    Api.CONNECT.LOADMORE -> {
                        adapter.addData(t?.data)
                    }
                    else -> {}
                }
            }
        })
    }

}
