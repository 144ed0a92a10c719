/*
 * Shows a paged, filterable list of goods in a drop-down-menu layout, with a search button in the
 * navigation bar. Each menu choice stores its value in one of the activity's fields and calls
 * autoRefresh. The refresh listener resets page to 0, load-more raises it, and both call getData.
 * getData reads all of these fields into the request, and Api.judgeList decides whether the reply
 * replaces or extends the adapter's data. Because the fields are shared state read at request
 * time, a handler must set them before it calls autoRefresh.
 */
package com.live.tobebeauty.activity.buy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.NavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import org.jetbrains.anko.startActivity

class BuyKoreaActivity : XActivity<DPresent>() {
    /**
     * Filter values start empty and are sent as they stand in every request, so an unset filter
     * goes out as an empty string.
     */
    var city = ""
    var sort = ""
    var tagId = ""
    var filterId = ""
    var minPrice = ""
    var maxPrice = ""
    lateinit var adapter:BuyCommodityAdapter
    lateinit var refreshView:SmartRefreshLayout
    lateinit var emptyView:EmptyView
    /**
     * Zero-based page index: refresh sets it to 0, load-more raises it, and a failed load-more
     * lowers it again.
     */
    var page = 0

    override fun getLayoutId(): Int
    {
        return R.layout.activity_drop
    }

    override fun newP(): DPresent?
    {
        return DPresent()
    }

    override fun initData(savedInstanceState:Bundle?)
    {
        findViewById<NavigationBar>(R.id.dropNav).setTitleText("韩国直达")
        findViewById<NavigationBar>(R.id.dropNav).setRightImgClickListener(View.OnClickListener {
            startActivity<SearchActivity>("type" to "商品")
        })
        adapter = BuyCommodityAdapter(this)

        // The container is inflated without a parent and is later handed to the drop-down view
        // through setContentView.
        val container = LayoutInflater.from(this).inflate(R.layout.view_include_rec, null)
        emptyView = container.findViewById<View>(R.id.viewEmpty) as EmptyView
        refreshView = container.findViewById<View>(R.id.viewRefresh) as SmartRefreshLayout
        container.findViewById<XRecyclerView>(R.id.viewRec).verticalLayoutManager(this)
        container.findViewById<XRecyclerView>(R.id.viewRec).horizontalDivider(R.color.divider, R.dimen.dp5)
        container.findViewById<XRecyclerView>(R.id.viewRec).adapter = XRecyclerAdapter(adapter)

        // Sort names and their ids share the same index
        val sortList = ArrayList<String>()
        val sortIdList = ArrayList<String>()
        // If either filter list is null, the sort menu is left empty, and the !! throws if an
        // entry lacks a name or an id.
        Preferences.filterList.korea_filter?.hospital_korea_filter?.forEach {
            sortList.add(it.hospital_korea_sort_name!!)
            sortIdList.add(it.hospital_korea_sort_id!!)
        }

        findViewById<DropDownView>(R.id.dropDownMenu).addDoubleTagListView(
                "全部项目",
                Preferences.filterList.common_filter?.tag_list,
                DropDownView.OnClickDoubleTagListener<String> { _, tagId ->
                    this.tagId = tagId
                    refreshView.autoRefresh()
                }
        )
                .addSingleListView("智能排序",sortList, DropDownView.OnClickTagListener<String>{ _, position->
                    sort = sortIdList[position]
                    refreshView.autoRefresh()
                })
                .addFilterView(Preferences.filterList.goods_filter, minPrice,maxPrice,true,DropDownView.OnFilterListener{ selectIds,minPrice,maxPrice->
                    filterId = selectIds
                    this.minPrice = minPrice
                    this.maxPrice = maxPrice
                    refreshView.autoRefresh()
                })
                .setContentView(container)

        // Both callbacks change the page field before the request, and getData receives that value
        // as its parameter.
        refreshView.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout:RefreshLayout?)
            {
                page = 0
                getData(page)
            }

            override fun onLoadmore(refreshlayout:RefreshLayout?)
            {
                page++
                getData(page)
            }
        })
        // The first load runs through the refresh callback, so it starts at page 0.
        refreshView.autoRefresh()
    }

    @SuppressLint("CheckResult")
    fun getData(page:Int)
    {
        val map = mutableMapOf<String,String>()
        map["page"] = page.toString()
        // The same sort id is sent under two keys, doctor_sort_id here and hospital_korea_sort_id
        // below.
        map["doctor_sort_id"] = sort
        map["tag_id"] = tagId
        map["goods_start_price"] = minPrice
        map["goods_end_price"] = maxPrice
        map["goods_filter_id"] = filterId
        map["hospital_korea_sort_id"] = sort
        map["hospital_korea"] = "2"
        Api.format(this, Api.commonApi.getKoreaList(map)).subscribe(object : ApiSubscriber<CommodityEntity>()
        {
            override fun onNext(t:CommodityEntity?)
            {
                // The page used here is getData's parameter, captured when the request was made,
                // not the field, which may have changed since. Any result other than LOADMORE or
                // REFRESH leaves the adapter unchanged.
                when (Api.judgeList(page, emptyView, t, refreshView))
                {
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data ?: null)

                    else -> {}
                }
            }

            override fun onFail(error:NetError)
            {
                // The page > 0 check reads the parameter, while the decrement targets the field,
                // so a failed load-more of page 3 sets the field back to 2.
                Api.judgeError(error)
                // A failed load-more gives its page back and ends, so the next load-more asks for
                // that page again.
                if (page > 0) this@BuyKoreaActivity.page--
                refreshView.finishLoadmore()
            }
        })
    }
}
