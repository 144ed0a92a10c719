/*
 * Shows the signed-in user's collected items as one list, of one of three kinds chosen by the
 * "type" argument: 0 for commodities, 1 for cases, 2 for gank posts. initData builds all three
 * adapters but attaches only the matching one. It then wires collectRefresh's refresh and
 * load-more listeners to the matching getCollect method and starts the first load. The shared page
 * field carries the page number between these calls: refresh resets it to 0, and load-more
 * increments it before each request. Each getCollect method lets Api.judgeList decide whether to
 * append, replace or ignore a response, and on failure offers a retry from page 0.
 */
package com.live.tobebeauty.fragment.mine

import android.os.Bundle
import android.view.View
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.adapter.circle.GankAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.fragment_my_collect.*

class MyCollectFragment : XFragment<DPresent>() {
    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_collect
    }

    // Page index of the most recent request; refresh sets it back to 0.
    var page: Int = 0

    // Writing this forwards the value to every adapter, including the two not attached to the
    // list.
    var isDelete: Boolean = false
        set(value) {
            commodityAdapter.isDelete = value
            caseAdapter.isDelete = value
            gankAdapter.isDelete = value
        }
    lateinit var commodityAdapter: BuyCommodityAdapter
    lateinit var caseAdapter: CaseListAdapter
    lateinit var gankAdapter: GankAdapter
    override fun initData(savedInstanceState: Bundle?) {

        commodityAdapter = BuyCommodityAdapter(context)
        caseAdapter = CaseListAdapter(context)
        gankAdapter = GankAdapter(context)
        gankAdapter.isOther = true

        collectRec.verticalLayoutManager(context)

        collectRec.horizontalDivider(R.color.grayshade, R.dimen.dp10)
        collectRec.horizontalDivider(R.color.secondColor, R.dimen.divider)


        // The argument is compared with Int literals, so it must be stored as an Int for any
        // branch to match; with any other value no adapter is attached.
        val type = arguments!!.get("type")
        if (type == 0) {
            collectRec.adapter = XRecyclerAdapter(commodityAdapter)
        } else if (type == 1) {
            collectRec.adapter = XRecyclerAdapter(caseAdapter)
        } else if (type == 2) {
            collectRec.adapter = XRecyclerAdapter(gankAdapter)
        }

        // Each refresh re-enables load-more, resets page, wraps the matching adapter in a new
        // XRecyclerAdapter and loads page 0.
        collectRefresh.setOnRefreshListener {
            collectRefresh.setEnableLoadmore(true)
            page = 0
            val type = arguments!!.get("type")
            if (type == 0) {
                collectRec.adapter = XRecyclerAdapter(commodityAdapter)
                getCollectCommodity(page)
            } else if (type == 1) {
                collectRec.adapter = XRecyclerAdapter(caseAdapter)
                getCollectCase(page)
            } else if (type == 2) {
                collectRec.adapter = XRecyclerAdapter(gankAdapter)
                getCollectGank(page)
            }
        }

        // The prefix increment updates the field before the call, so the first load-more after a
        // refresh requests page 1, the next page 2.
        collectRefresh.setOnLoadmoreListener {
            val type = arguments!!.get("type")
            if (type == 0) {
                getCollectCommodity(++page)
            } else if (type == 1) {
                getCollectCase(++page)
            } else if (type == 2) {
                getCollectGank(++page)
            }
        }
        collectRefresh.autoRefresh()

    }

    var type: Int = 0

    // Loads one page of collected gank posts for Preferences.userID, sending the page number as a
    // string; Api.format receives this fragment along with the request.
    fun getCollectGank(page: Int) {
        Api.format(
            this,
            Api.commonApi.getCollectGank(Preferences.userID, page.toString())
        )
            .subscribe(object : ApiSubscriber<CircleListEntity>() {
                override fun onNext(t: CircleListEntity?) {

                    // Uses the page parameter rather than the field, so judgeList sees the page
                    // this request asked for; LOADMORE appends, REFRESH replaces, and any other
                    // result leaves the adapter unchanged.
                    when (Api.judgeList(page, collectEmpty, t, collectRefresh)) {
                        Api.CONNECT.LOADMORE ->
                            gankAdapter.addData(t?.data)
                        Api.CONNECT.REFRESH ->
                            gankAdapter.setData(t?.data)
                        else -> {

                        }
                    }
                }

                override fun onFail(error: NetError) {
                    // The retry resets the shared page field as well, so a later load-more
                    // continues from page 1 instead of the page that failed.
                    Api.judgeError(error, collectEmpty, View.OnClickListener {
                        this@MyCollectFragment.page = 0
                        getCollectGank(0)
                    })
                }
            })
    }

    // Same flow as getCollectGank, but for collected cases, filling caseAdapter.
    fun getCollectCase(page: Int) {
        Api.format(
            this,
            Api.commonApi.getCollectCase(Preferences.userID, page.toString())
        )
            .subscribe(object : ApiSubscriber<CircleListEntity>() {
                override fun onNext(t: CircleListEntity?) {

                    when (Api.judgeList(page, collectEmpty, t, collectRefresh)) {
                        Api.CONNECT.LOADMORE ->
                            caseAdapter.addData(t?.data)
                        Api.CONNECT.REFRESH ->
                            caseAdapter.setData(t?.data)
                        else -> {

                        }
                    }
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error, collectEmpty, View.OnClickListener {
                        // Resetting the field keeps load-more numbering in step with the page 0
                        // retry.
                        this@MyCollectFragment.page = 0
                        getCollectCase(0)
                    })
                }
            })
    }

    // Same flow again for collected commodities, parsing a CommodityEntity and filling
    // commodityAdapter.
    fun getCollectCommodity(page: Int) {
        Api.format(
            this,
            Api.commonApi.getCollectCommodity(Preferences.userID, page.toString())
        )
            .subscribe(object : ApiSubscriber<CommodityEntity>() {
                override fun onNext(t: CommodityEntity?) {

                    when (Api.judgeList(page, collectEmpty, t, collectRefresh)) {
                        Api.CONNECT.LOADMORE ->
                            commodityAdapter.addData(t?.data)
                        Api.CONNECT.REFRESH ->
                            commodityAdapter.setData(t?.data)
                        else -> {

                        }
                    }
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error, collectEmpty, View.OnClickListener {
                        this@MyCollectFragment.page = 0
                        getCollectCommodity(0)
                    })
                }
            })
    }
}
