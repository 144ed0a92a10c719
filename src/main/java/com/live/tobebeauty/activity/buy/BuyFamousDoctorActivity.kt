/*
 * Shows a paged list of public famous doctors that the user can narrow by city, project tag, sort
 * order and a price/filter panel. initData sets up the navigation bar, inflates a refreshable
 * recycler view and hands it to a drop-down menu as its content. Each of the menu's four selectors
 * stores its choice in a field and calls autoRefresh. Refresh resets page to 0 and load-more
 * increments it; both call getData, which sends every current filter field in one request.
 * Api.judgeList then decides whether the response replaces or extends the adapter's data.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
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
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.NavigationBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import org.jetbrains.anko.startActivity

class BuyFamousDoctorActivity : XActivity<DPresent>() {

    lateinit var adapter: BuyCommodityAdapter
    lateinit var doctorRefresh: SmartRefreshLayout
    lateinit var doctorEmpty: EmptyView

    /**
     * Zero-based page of the last request: onRefresh sets it to 0, onLoadmore raises it before
     * asking, and a failed load-more lowers it again.
     */
    var page = 0
    /**
     * These filter fields start empty and are read only when getData builds a request, so a new
     * choice takes effect on the next refresh.
     */
    var city = ""
    var sort = ""
    var tagId = ""
    var filterId = ""
    var minPrice = ""
    var maxPrice = ""

    override fun getLayoutId() = R.layout.activity_drop

    override fun newP() = DPresent()

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<NavigationBar>(R.id.dropNav).setTitleText("公立名医")
        findViewById<NavigationBar>(R.id.dropNav).setRightImgClickListener(View.OnClickListener {
            startActivity<SearchActivity>("type" to "医生")
        })

        adapter = BuyCommodityAdapter(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_include_rec, null)
        doctorEmpty = view.findViewById<View>(R.id.viewEmpty) as EmptyView
        // Kept as fields because the selector callbacks and getData's subscriber need them after
        // initData returns.
        doctorRefresh = view.findViewById<View>(R.id.viewRefresh) as SmartRefreshLayout
        view.findViewById<XRecyclerView>(R.id.viewRec).verticalLayoutManager(this)
        view.findViewById<XRecyclerView>(R.id.viewRec).horizontalDivider(R.color.divider, R.dimen.dp5)
        view.findViewById<XRecyclerView>(R.id.viewRec).adapter = XRecyclerAdapter(adapter)
        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The pre-increment updates the field before the call, so with page at 2 this
                // requests page 3 and page stays 3.
                getData(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(page)
            }
        })
        // autoRefresh runs the first load through onRefresh above, so there is no separate initial
        // getData call.
        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).autoRefresh()

        val sortList = mutableListOf<String>()
        val sortIdList = mutableListOf<String>()
        Preferences.filterList.doctor_famous_filter?.doctor_famous_intelligent_sort?.forEach({
            // The !! throws if a sort entry has no name or no id.
            sortList.add(it.doctor_sort_name!!)
            sortIdList.add(it.doctor_sort_id!!)
        })

        findViewById<DropDownView>(R.id.dropDownMenu).addDoubleListView("所有城市", CommonUtil.addCityWithHotCity(this), object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String, position: Int) {
                city = clickedItem
                doctorRefresh.autoRefresh()
            }

        }).addDoubleTagListView("全部项目", Preferences.filterList.common_filter?.tag_list, object : DropDownView.OnClickDoubleTagListener<String> {
            override fun onClickTag(clickedItem: String, tagId: String) {
                this@BuyFamousDoctorActivity.tagId = tagId
                doctorRefresh.autoRefresh()
            }

        }).addSingleListView("智能排序", sortList, object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String, position: Int) {
                sort = sortIdList[position]
                doctorRefresh.autoRefresh()
            }
        }).addFilterView(Preferences.filterList.goods_filter, minPrice, maxPrice, true, object : DropDownView.OnFilterListener {
            override fun onFilter(selectIds: String, minPrice: String, maxPrice: String) {
                filterId = selectIds
                this@BuyFamousDoctorActivity.minPrice = minPrice
                this@BuyFamousDoctorActivity.maxPrice = maxPrice
                doctorRefresh.autoRefresh()
            }

        }).setContentView(view)
    }

    /**
     * The parameter shadows the field: the result callback uses this value, while onFail changes
     * the field.
     */
    fun getData(page: Int) {
        val map = mutableMapOf<String, String>()
        map["hospital_korea"] = 1.toString()
        map["page"] = page.toString()
        map["doctor_sort_id"] = sort
        map["tag_id"] = tagId
        map["city_name"] = city
        map["goods_start_price"] = minPrice
        map["goods_end_price"] = maxPrice
        map["goods_filter_id"] = filterId
        // The same sort id is sent under two keys.
        map["hospital_korea_sort_id"] = sort

        Api.format(this, Api.commonApi.getFamousDoctorList(map)).subscribe(object : ApiSubscriber<CommodityEntity>() {
            override fun onNext(t: CommodityEntity?) {
                // judgeList receives the page, the empty view, the response and the refresh
                // layout, and returns whether this is a first page or an appended one.
                val connect = Api.judgeList(page, doctorEmpty, t, doctorRefresh)
                when (connect) {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    // Any other result leaves the adapter's data unchanged.
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
                // A failed load-more gives its page back and ends, so the next load-more asks for
                // that page again.
                if (page > 0) this@BuyFamousDoctorActivity.page--
                doctorRefresh.finishLoadmore()
            }

        })
    }
}
