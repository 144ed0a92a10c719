/*
 * Shows the case list tied to a commodity, fetched in pages on pull-to-refresh and load-more.
 * initData wires the adapter and listener, then auto-refreshes to fetch page 0. getCase sends the
 * goods id, page and current user id. Api.judgeList then decides whether the rows replace or
 * extend the adapter's data.
 */
package com.live.tobebeauty.fragment.buy

import android.annotation.SuppressLint
import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.fragment_buy_commodity_case.*

@SuppressLint("ValidFragment")
class BuyCommodityCaseFragment: XFragment<DPresent>() {
    // Page counter shared by the listener callbacks; onRefresh sets it to 0, and onLoadmore
    // increments it before the call, so the next request after page 0 asks for "1".
    var page: Int = 0
    var commodityId: String = ""
    lateinit var adapter: CaseListAdapter

    override fun initData(savedInstanceState: Bundle?) {
        // Throws if the "commodityId" argument is missing or null.
        commodityId = arguments!!.getString("commodityId")!!
        adapter = CaseListAdapter(context!!)
        detailCaseRec.verticalLayoutManager(context!!)
        detailCaseRec.adapter = XRecyclerAdapter(adapter)
        detailCaseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getCase(page)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                getCase(++page)
            }
        })
        // Unlike the review list, pull-to-refresh stays enabled after this first load.
        detailCaseRefresh.autoRefresh()
    }

    fun getCase(page: Int) {
        var map = LinkedHashMap<String, String>()
        map["goods_id"] = commodityId
        map["page"] = page.toString()
        // The request also sends the stored user id from Preferences alongside the goods id and
        // page.
        map["user_id"] = Preferences.getUserID()
        Api.format(this, Api.getCommonApi().getCommodityCase(map)).subscribe(object : ApiSubscriber<CircleListEntity>() {
            override fun onNext(t: CircleListEntity?) {
                // Uses the page parameter captured by this call to classify the result, not the
                // field, which a later load-more may have advanced.
                when (Api.judgeList(page, detailCaseEmpty, t, detailCaseRefresh)) {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {

                    }
                }
            }

            override fun onFail(error: NetError) {
                // Unlike the review list, no retry listener is passed, so a failed load offers no
                // reload action here.
                Api.judgeError(error)
            }

        })
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_buy_commodity_case
    }

}
