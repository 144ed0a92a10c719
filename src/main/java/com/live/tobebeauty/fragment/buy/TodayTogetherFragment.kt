/*
 * Shows a paged, pull-to-refresh list of commodities in one of two modes read from the fragment
 * arguments: "page" picks the TodayAdapter feed (0) or the TogetherAdapter feed (1), and "status"
 * (1 or 0) is copied into that adapter. initData wires the list, installs a refresh/load-more
 * listener and calls autoRefresh, which fires the first fetch through that listener. Refresh
 * resets page to 0 and load-more increments it. getToday and getWeek send page, status and city to
 * the server and let Api.judgeList decide whether the result replaces or extends the adapter's
 * data. The page counter and city field are shared between the listener and refresh().
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.TodayAdapter
import com.live.tobebeauty.adapter.buy.TogetherAdapter
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class TodayTogetherFragment : XFragment<DPresent>() {

    lateinit var todayAdapter: TodayAdapter
    lateinit var togetherAdapter: TogetherAdapter
    /**
     * TODAY and TOGETHER are compared with the "page" argument, ING and YET with "status";
     * TOGETHER and ING share the value 1 but apply to different arguments.
     */
    val TODAY = 0
    val TOGETHER = 1
    val ING = 1
    val YET = 0
    /**
     * Zero-based page index sent to the server; onRefresh resets it to 0 and each load-more
     * advances it before the request, so after two load-mores the request carries "2".
     */
    var page = 0
    var status = 0
    /**
     * Read from Preferences once when the fragment is created; after that only refresh(city)
     * changes it.
     */
    var city = Preferences.city

    override fun initData(savedInstanceState: Bundle?) {
        view.findViewById<XRecyclerView>(R.id.todayTogetherRec).verticalLayoutManager(context)
        view.findViewById<XRecyclerView>(R.id.todayTogetherRec).horizontalDivider(R.color.divider, R.dimen.dp5)

        todayAdapter = TodayAdapter(context)
        togetherAdapter = TogetherAdapter(context)

        // arguments is used without a null check, so the fragment needs a Bundle; getInt returns 0
        // for a missing key, which selects TODAY and YET.
        val pageType = arguments.getInt("page")
        status = arguments.getInt("status")

        // Only these four combinations attach an adapter, and each sets the chosen adapter's
        // status before wrapping it in XRecyclerAdapter.
        if(pageType == TODAY && status == ING) {
            todayAdapter.status = ING
            view.findViewById<XRecyclerView>(R.id.todayTogetherRec).adapter = XRecyclerAdapter(todayAdapter)
        }else if(pageType == TODAY && status == YET){
            todayAdapter.status = YET
            view.findViewById<XRecyclerView>(R.id.todayTogetherRec).adapter = XRecyclerAdapter(todayAdapter)
        }else if(pageType == TOGETHER && status == ING){
            togetherAdapter.status = ING
            view.findViewById<XRecyclerView>(R.id.todayTogetherRec).adapter = XRecyclerAdapter(togetherAdapter)
        }else if(pageType == TOGETHER && status == YET){
            togetherAdapter.status = YET
            view.findViewById<XRecyclerView>(R.id.todayTogetherRec).adapter = XRecyclerAdapter(togetherAdapter)
        }


        view.findViewById<SmartRefreshLayout>(R.id.todayTogetherRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // pageType is captured from initData, so the feed is fixed after setup; a value
                // other than TODAY or TOGETHER makes both callbacks do nothing.
                when(pageType){
                    TODAY ->{
                        page += 1
                        getToday(page,status,city)
                    }
                    TOGETHER ->{
                        page += 1
                        getWeek(page,status,city)
                    }
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                when(pageType){
                    TODAY ->{
                        page = 0
                        getToday(page,status,city)
                    }
                    TOGETHER ->{
                        page = 0
                        getWeek(page,status,city)
                    }
                }
            }
        })

        // Starts the refresh animation and triggers onRefresh, which performs the first load with
        // page 0.
        view.findViewById<SmartRefreshLayout>(R.id.todayTogetherRefresh).autoRefresh()
    }

    /**
     * Changes the city filter and reloads from page 0 through autoRefresh; it looks up the
     * fragment's view, so it must run after the view exists.
     */
    fun refresh(city: String){
        this.city = city
        view.findViewById<SmartRefreshLayout>(R.id.todayTogetherRefresh).autoRefresh()
    }

    fun getToday(page: Int,status: Int,city: String){
        Api.format(this, Api.commonApi.getTodayCommodity(page.toString(),status.toString(),city)).subscribe(object : ApiSubscriber<CommodityEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error,view.findViewById<EmptyView>(R.id.todayTogetherEmpty))
            }

            override fun onNext(t: CommodityEntity?) {
                // judgeList gets the requested page along with the empty view and refresh layout,
                // and returns REFRESH or LOADMORE to choose replace or append; any other result
                // leaves the adapter unchanged.
                when(Api.judgeList(page,view.findViewById<EmptyView>(R.id.todayTogetherEmpty),t,view.findViewById<SmartRefreshLayout>(R.id.todayTogetherRefresh))){
                    Api.CONNECT.REFRESH ->{
                        todayAdapter.setData(t?.data)
                    }
                    Api.CONNECT.LOADMORE ->{
                        todayAdapter.addData(t?.data)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Same flow as getToday, but against the week endpoint and feeding togetherAdapter.
     */
    fun getWeek(page: Int,status: Int,city: String){
        Api.format(this, Api.commonApi.getWeekCommodity(page.toString(),status.toString(),city)).subscribe(object : ApiSubscriber<CommodityEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error,view.findViewById<EmptyView>(R.id.todayTogetherEmpty))
            }

            override fun onNext(t: CommodityEntity?) {
                when(Api.judgeList(page,view.findViewById<EmptyView>(R.id.todayTogetherEmpty),t,view.findViewById<SmartRefreshLayout>(R.id.todayTogetherRefresh))){
                    Api.CONNECT.REFRESH ->{
                        togetherAdapter.setData(t?.data)
                    }
                    Api.CONNECT.LOADMORE ->{
                        togetherAdapter.addData(t?.data)
                    }
                    else -> {}
                }
            }
        })
    }
    override fun newP(): IPresent? = DPresent()

    override fun getLayoutId(): Int = R.layout.fragment_today_together

}
