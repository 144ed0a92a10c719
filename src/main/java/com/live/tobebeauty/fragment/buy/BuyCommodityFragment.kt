/*
 * Shows a paged list of goods for one tag, narrowed by city, sort order and a filter with a price
 * range picked from drop-downs. initTab builds the list layout, wires pull-to-refresh and
 * load-more to getData, then hands that layout to the DropDownView as its content. Each drop-down
 * choice stores its value in a field and starts a refresh. getData sends every current criterion
 * with the page number, and Api.judgeList decides whether the response replaces or extends the
 * adapter's data.
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class BuyCommodityFragment : XFragment<DPresent>() {

    lateinit var adapter: BuyCommodityAdapter
    /**
     * Page counter starting at 0: a refresh resets it to 0, and a load-more increments it before
     * requesting.
     */
    var page = 0
    lateinit var emptyView: EmptyView
    lateinit var refreshView: SmartRefreshLayout
    /**
     * This field and the criteria below start empty and are sent as they are until a drop-down
     * sets them.
     */
    var tagId = ""

    var city=""
    var sortId=""
    var filterId=""
    var minPrice=""
    var maxPrice=""

    override fun initData(savedInstanceState: Bundle?) {

        initTab()

    }

    fun initTab() {

        val mSorts = ArrayList<String>()
        // Kept parallel to mSorts, so a tapped label's position picks its id; if
        // goods_intelligent_sort is null, both lists stay empty.
        val sortIds = ArrayList<String>()

        val filterList = Preferences.getFilterList()

        filterList.goods_intelligent_sort?.forEach {

            mSorts.add(it.goods_sort_name)
            sortIds.add(it.goods_sort_id)

        }

        // Throws if the fragment has no arguments or no "tagId" string.
        tagId = arguments!!.getString("tagId")!!

        adapter = BuyCommodityAdapter(context!!)


        // The layout is inflated without a parent, so its layout params are set here so that it
        // fills the drop-down's content area.
        val view = LayoutInflater.from(context).inflate(R.layout.view_include_rec, null)
        view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        emptyView = view.findViewById<View>(R.id.viewEmpty) as EmptyView

        refreshView = view.findViewById<View>(R.id.viewRefresh) as SmartRefreshLayout

        view.findViewById<XRecyclerView>(R.id.viewRec).verticalLayoutManager(view.context)
        view.findViewById<XRecyclerView>(R.id.viewRec).horizontalDivider(R.color.divider, R.dimen.dp5)
        view.findViewById<XRecyclerView>(R.id.viewRec).adapter = XRecyclerAdapter(adapter)


        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Example: after a refresh (page 0), two load-mores request pages 1 and 2.
                page++
                getData(page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(page)
            }
        })

        // Starts the refresh listener, so the first request for page 0 is made here.
        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).autoRefresh()

        // view!! throws unless the fragment's view already exists. The list layout inflated
        // above is placed as the drop-down's content by setContentView.
        this.view!!.findViewById<DropDownView>(R.id.buyCommodityDrop).addDoubleListView("所有城市", CommonUtil.addCityWithHotCity(context!!), object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(t: String?, position: Int) {
                city = t!!
                // The chosen city name is sent as city_name on the next request, which starts
                // again from page 0.
                refreshView.autoRefresh()
            }
        }).addSingleListView("智能排序", mSorts, object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(t: String?, position: Int) {
                // For example, tapping the third sort label stores sortIds[2].
                sortId = sortIds[position]
                refreshView.autoRefresh()
            }
        }).addFilterView(Preferences.getFilterList().goods_filter, minPrice, maxPrice, true, object : DropDownView.OnFilterListener {
            override fun onFilter(selectIds: String, minPrice: String, maxPrice: String) {
                filterId = selectIds
                // Qualified because the listener's parameters share the fields' names.
                this@BuyCommodityFragment.minPrice=minPrice
                this@BuyCommodityFragment.maxPrice=maxPrice
                refreshView.autoRefresh()
            }
        }).setContentView(view)

    }


    /**
     * Builds the request from the tag, the tab "goods", the drop-down criteria, the user id and
     * the page number. The page is passed as a parameter and not read from the field, so the
     * callbacks compare against the page that was actually requested.
     */
    fun getData(page: Int) {

        val data = LinkedHashMap<String, String>()
        data["page"] = page.toString()
        data["tag_id"] = tagId
        data["tab"] = "goods"
        data["city_name"] = city
        data["goods_sort_id"] = sortId
        data["goods_filter_id"] = filterId
        data["user_id"] = Preferences.getUserID()
        data["goods_start_price"] = minPrice
        data["goods_end_price"] = maxPrice


        Api.format(this, Api.getCommonApi().getBuyAllGoodsSelect(data))
                .subscribe(object : ApiSubscriber<CommodityEntity>() {

                    override fun onNext(t: CommodityEntity?) {

                        // The returned value chooses the update: REFRESH replaces the adapter's
                        // data, LOADMORE appends to it, and any other value changes nothing.
                        val connect = Api.judgeList(page, emptyView, t, refreshView)

                        when (connect) {

                            Api.CONNECT.REFRESH -> {
                                adapter.setData(t?.data)
                            }

                            Api.CONNECT.LOADMORE -> {
                                adapter.addData(t?.data)
                            }

                            else -> {}
                        }
                    }

                    override fun onFail(error: NetError) {
                        // The retry listener given to judgeError reloads from the first page.
                        Api.judgeError(error, emptyView, View.OnClickListener {

                            // Reset first so that later load-mores continue counting from page 0.
                            this@BuyCommodityFragment.page = 0
                            getData(page = 0)

                        })
                    }
                })
    }

    override fun getLayoutId(): Int = R.layout.fragment_buy_commodity


    override fun newP(): IPresent? = DPresent()

}
