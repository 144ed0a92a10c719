/*
 * Shows a paged list of doctors that the user can filter from a drop-down menu. initData builds
 * the content view, a refresh layout around a recycler, and hands it to dropDownMenu.
 * Pull-to-refresh and load-more both call getDoctor. Three filters (city, project tag and sort)
 * write into the shared city, tagId and sort fields and then trigger a refresh. getDoctor sends
 * those fields with a page number, and the reply decides whether the adapter replaces its rows or
 * appends to them.
 */
package com.live.tobebeauty.activity.buy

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
import com.live.tobebeauty.adapter.buy.BuyDoctorAdapter
import com.live.tobebeauty.entity.DoctorListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_drop.*
import org.jetbrains.anko.startActivity

class BuyDoctorActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_drop

    override fun newP(): IPresent? = DPresent()

    lateinit var adapter: BuyDoctorAdapter
    lateinit var doctorEmpty: EmptyView
    lateinit var doctorRefresh: SmartRefreshLayout
    /**
     * Zero-based page counter. A refresh resets it to 0, and each load-more raises it before the
     * request, so the first load-more asks for page 1.
     */
    var page = 0
    /**
     * Starts empty. It and the next two fields are sent unchanged in every request until a filter
     * sets them.
     */
    var city = ""
    var sort = ""
    var tagId = ""

    override fun initData(savedInstanceState: Bundle?) {
        adapter = BuyDoctorAdapter(this)

        dropNav.setTitleText("医生榜单")
        dropNav.setRightImgClickListener(View.OnClickListener {
            startActivity<SearchActivity>("type" to "医生")
        })

        // Inflated with no parent. It becomes the menu's content through setContentView at the end
        // of initData.
        val view = LayoutInflater.from(this).inflate(R.layout.view_include_rec, null)
        // Kept as a field because getDoctor passes it to Api.judgeList and the filter listeners
        // call autoRefresh on doctorRefresh.
        doctorEmpty = view.findViewById(R.id.viewEmpty)
        doctorRefresh = view.findViewById(R.id.viewRefresh)
        view.findViewById<XRecyclerView>(R.id.viewRec).apply {
            verticalLayoutManager(this@BuyDoctorActivity)
            horizontalDivider(R.color.divider, R.dimen.dp5)
            setAdapter(XRecyclerAdapter(this@BuyDoctorActivity.adapter))
        }

        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).setOnRefreshLoadmoreListener(object :
            OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getDoctor(page)
                // Load-more is switched back on after each refresh, so paging works again once the
                // list is reloaded.
                view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).setEnableLoadmore(true)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The pre-increment changes the field before the call. If page is 0, this requests
                // page 1 and leaves page at 1.
                getDoctor(++page)
            }
        })
        // Starts the first load. autoRefresh runs onRefresh, which requests page 0.
        view.findViewById<SmartRefreshLayout>(R.id.viewRefresh).autoRefresh()

        val sortList = mutableListOf<String>()
        val sortIdList = mutableListOf<String>()
        // Names and ids are added in the same order, so a clicked position in sortList indexes the
        // matching id. The !! throws if any entry lacks a name or id.
        Preferences.filterList.doctor_filter?.doctor_intelligent_sort?.forEach {
            sortList.add(it.doctor_sort_name!!)
            sortIdList.add(it.doctor_sort_id!!)
        }

        dropDownMenu.addDoubleListView("所有城市", CommonUtil.addCityWithHotCity(this), object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String, position: Int) {
                city = clickedItem
                // Storing the city and then calling autoRefresh reloads the list from page 0 with
                // the new filter.
                doctorRefresh.autoRefresh()
            }
        }).addDoubleTagListView("全部项目", Preferences.filterList.common_filter?.tag_list, object : DropDownView.OnClickDoubleTagListener<String> {
            override fun onClickTag(clickedItem: String, tagId: String) {
                // The qualified this is needed because the parameter tagId hides the field of the
                // same name.
                this@BuyDoctorActivity.tagId = tagId
                doctorRefresh.autoRefresh()
            }
        }).addSingleListView("智能排序", sortList, object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String, position: Int) {
                sort = sortIdList[position]
                doctorRefresh.autoRefresh()
            }
        })
            .setContentView(view)
    }

    /**
     * The page parameter hides the field. onNext uses this captured value, not whatever the field
     * holds when the reply arrives.
     */
    fun getDoctor(page: Int) {
        Api.format(this@BuyDoctorActivity, Api.commonApi.getDoctorList(mutableMapOf<String, String>().apply {
            put("page", page.toString())
            put("doctor_sort_id", sort)
            put("tag_id", tagId)
            put("city_name", city)
        })).subscribe(object : ApiSubscriber<DoctorListEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: DoctorListEntity?) {
                // Api.judgeList's result decides the update: REFRESH replaces the adapter's data,
                // LOADMORE appends to it, and any other result leaves the list as it is.
                when (Api.judgeList(page, doctorEmpty, t, doctorRefresh)) {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }
        })
    }
}
