/*
 * Lists cases for one tag as a paged, pull-to-refresh list, filtered by a city and a sort order
 * chosen in a drop-down bar. initTab builds the list view in code, hands it to the DropDownView as
 * its content, and starts an auto refresh. Each refresh or load-more calls getCase, and
 * Api.judgeList sorts its result so the adapter either replaces or appends rows. The fields city,
 * sortId and page are shared state: the drop-down handlers change them and reset page to 0, and
 * every request reads them.
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import java.util.ArrayList

class BuyCaseFragment : XFragment<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        initTab()
    }

    lateinit var adapter: CaseListAdapter
    var tagId = ""
    lateinit var emptyView: EmptyView
    lateinit var refreshView: SmartRefreshLayout
    /**
     * Zero-based index of the page last requested; load-more pre-increments it, so after a refresh
     * the next pages asked for are 1, then 2, and so on.
     */
    var page: Int = 0
    /**
     * City and sort id stay empty until the user picks an option, so the first request goes out
     * with empty city_name and case_sort_id.
     */
    var city = ""
    var sortId = ""

    fun initTab() {
        val goodsNameList = ArrayList<String>()
        val goodsIdList = ArrayList<String>()
        // Names and ids are collected in the same order, so a position picked in the sort list
        // indexes the matching id in goodsIdList; a null case_filter leaves both lists empty.
        Preferences.getFilterList().case_filter?.forEach {
            goodsNameList.add(it.case_sort_name)
            goodsIdList.add(it.case_sort_id)
        }

        // A missing tagId argument throws here through the double-bang.
        tagId = arguments!!.getString("tagId")!!

        adapter = CaseListAdapter(requireContext())
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.view_include_rec, null)
        contentView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        emptyView = contentView.findViewById(R.id.viewEmpty)
        refreshView = contentView.findViewById(R.id.viewRefresh)
        contentView.findViewById<XRecyclerView>(R.id.viewRec).verticalLayoutManager(contentView.context)
        contentView.findViewById<XRecyclerView>(R.id.viewRec).horizontalDivider(R.color.divider, R.dimen.dp5)
        contentView.findViewById<XRecyclerView>(R.id.viewRec).setAdapter(XRecyclerAdapter(adapter))

        contentView.findViewById<SmartRefreshLayout>(R.id.viewRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                getCase(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getCase(page)
            }

        })
        // autoRefresh fires onRefresh, which resets page and fetches page 0, so the list loads
        // without any user action.
        contentView.findViewById<SmartRefreshLayout>(R.id.viewRefresh).autoRefresh()

        // view!! throws a NullPointerException if the fragment's view does not exist yet.
        val dropDown = view!!.findViewById<DropDownView>(R.id.buyCaseDrop)
        dropDown
            .addDoubleListView("所有城市", CommonUtil.addCityWithHotCity(requireContext()), object : DropDownView.OnClickTagListener<String> {
                override fun onClickTag(content: String?, position: Int) {
                    // A null city from the drop-down throws here through the double-bang.
                    city = content!!
                    page = 0
                    refreshView.autoRefresh()
                }
            })
            .addSingleListView("智能排序", goodsNameList, object : DropDownView.OnClickTagListener<String> {
                override fun onClickTag(content: String?, position: Int) {
                    sortId = goodsIdList[position]
                    page = 0
                    refreshView.autoRefresh()
                }
            })
            .setContentView(contentView)
    }

    /**
     * 加载案例列表
     */
    fun getCase(page: Int) {
        val map = mutableMapOf<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["tag_id"] = tagId
        map["tab"] = "case"
        map["city_name"] = city
        map["page"] = page.toString()
        map["case_sort_id"] = sortId

        Api.format(this, Api.commonApi.getBuyAllCaseSelect(map)).subscribe(object : ApiSubscriber<CircleListEntity>() {
            override fun onNext(t: CircleListEntity?) {
                // judgeList receives the requested page together with the empty view and refresh
                // layout, and its CONNECT result alone decides whether rows are appended or
                // replaced; any other value leaves the adapter untouched.
                val connect = Api.judgeList(page, emptyView, t, refreshView)
                when (connect) {
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error, emptyView, View.OnClickListener {
                    // Qualified because the getCase parameter page shadows this field; the retry
                    // asks for the failed page again and the field stays on it.
                    this@BuyCaseFragment.page = page
                    getCase(page)
                })
            }
        })
    }


    override fun getLayoutId() = R.layout.fragment_buy_case

    override fun newP(): DPresent? {
        return DPresent()
    }
}
