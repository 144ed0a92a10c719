/*
 * Shows the current user's orders of type 5 in a paged list with pull-to-refresh and load-more.
 * Every load goes through getData. It requests one page, and Api.judgeList, given the page number
 * and the response, decides whether the adapter's data is replaced or appended. The shared page
 * field tracks the last page requested. A pull-to-refresh and the adapter's refreshListener both
 * reset that field to 0 before loading.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyOrderAdapter
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class RefoundListActivity : XActivity<DPresent>() {
    lateinit var adapter: MyOrderAdapter
    /**
     * Zero-based index of the last page requested. It is reset to 0 on every refresh and
     * pre-incremented on load-more, so the first load-more after a refresh asks for page 1.
     */
    var page = 0

    override fun initData(savedInstanceState: Bundle?) {
        adapter = MyOrderAdapter(this)
        // Lets the adapter trigger a full reload from page 0, on the same path as pull-to-refresh.
        adapter.refreshListener = object : MyOrderAdapter.OnRefreshListener {
            override fun shouldRefresh() {
                page = 0
                getData(page)
            }

        }
        findViewById<XRecyclerView>(R.id.refoundListRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.refoundListRec).setAdapter(XRecyclerAdapter(adapter))
        findViewById<XRecyclerView>(R.id.refoundListRec).horizontalDivider(R.color.grayshade, R.dimen.dp5)
        findViewById<SmartRefreshLayout>(R.id.refoundListRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                getData(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(page)
            }

        })
        // Starts the first load at once: it shows the refresh state and invokes onRefresh, which
        // fetches page 0.
        findViewById<SmartRefreshLayout>(R.id.refoundListRefresh).autoRefresh()
    }

    fun getData(page: Int) {
        val p: MutableMap<String, String> = mutableMapOf<String, String>(Pair("user_id", Preferences.getUserID()),Pair("type","5"), Pair("page", page.toString()))
        Api.format(this, Api.getCommonApi().getUserOrder(p))
                .subscribe(object : ApiSubscriber<OrderListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: OrderListEntity?) {
                        // The parameter page, not the field, is passed, so the branch reflects the
                        // page this response was requested for. Any result other than REFRESH or
                        // LOADMORE leaves the adapter unchanged.
                        when (Api.judgeList(page, findViewById<EmptyView>(R.id.refoundListEmpty), t, findViewById<SmartRefreshLayout>(R.id.refoundListRefresh))) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }
                    }
                })
    }

    override fun getLayoutId(): Int = R.layout.activity_refound_list

    override fun newP(): IPresent? = DPresent()

}
