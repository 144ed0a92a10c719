/*
 * Shows a paged, filterable list of cases. Filter data passed in through the intent fills a
 * drop-down menu of city, tag and sort choices. Each choice stores its value in a field and then
 * triggers a refresh. A refresh resets page to 0 and a load-more raises it; both call getData,
 * which sends the current city, tag, sort and page to the case list API and lets Api.judgeList
 * decide whether the result replaces or extends the adapter's rows. Every request reads page,
 * city, sortId and tagId, so each must be set before the refresh that uses it.
 */
package com.live.tobebeauty.activity.cases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.OtherEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_drop.*
import kotlinx.android.synthetic.main.view_include_rec.*
import kotlinx.android.synthetic.main.view_include_rec.view.*
import org.jetbrains.anko.startActivity

class CaseAllActivity : XActivity<DPresent>() {

    lateinit var emptyView: EmptyView
    lateinit var refreshView: SmartRefreshLayout
    /**
     * Holds the last page requested, with 0 as the first page. It is changed by the refresh
     * listener, the load-more listener and a failed load-more.
     */
    var page = 0
    lateinit var adapter: CaseListAdapter

    var city = ""
    /**
     * This sort id is sent until a sort option is picked, and is then replaced by the case_sort_id
     * of the chosen entry.
     */
    var sortId = "4"
    /**
     * Stays empty until the intent or the tag menu supplies an id, and is sent as tag_id on every
     * request.
     */
    var tagId = ""

    var typeNameList: MutableList<String> = ArrayList()
    var sortNameList: MutableList<String> = ArrayList()

    var caseSortList = emptyList<OtherEntity.CaseSortListBean>()
    var typeList = emptyList<OtherEntity.TagCategoryListBean>()

    override fun getLayoutId(): Int = R.layout.activity_drop

    override fun newP(): DPresent? = DPresent()


    override fun initData(savedInstanceState: Bundle?) {

        dropNav.setTitleText("案例集")

        adapter = CaseListAdapter(this)

        // Inflated without a parent and later handed to the drop-down menu as its content, so the
        // list sits under the filter headers.
        val view = LayoutInflater.from(this).inflate(R.layout.view_include_rec, null)
        emptyView = view.viewEmpty
        refreshView = view.viewRefresh
        view.apply {
            viewRec.verticalLayoutManager(this@CaseAllActivity)
            viewRec.adapter = XRecyclerAdapter(adapter)
            viewRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
                override fun onLoadmore(refreshlayout: RefreshLayout?) {
                    // For example, with page at 2 this asks for page 3, and if that call fails,
                    // onFail sets page back to 2.
                    page++; getData(page)
                }

                override fun onRefresh(refreshlayout: RefreshLayout?) {
                    page = 0; getData(page)
                }
            })
        }
        dropNav.setRightImgClickListener(View.OnClickListener {
            context.startActivity<SearchActivity>("type" to "案例")
        })

        // Throws if the intent carries no extras, so the caller must put an OtherEntity under
        // data.
        val filterData = intent.extras!!.getSerializable("data") as OtherEntity
        caseSortList = filterData.case_sort_list
        typeList = filterData.tag_category_list
        // sortNameList keeps the order of caseSortList, so a position picked in the sort menu indexes
        // straight back into caseSortList.
        for (item in caseSortList)
            sortNameList.add(item.case_sort_name)
        for (item in typeList) {
            typeNameList.add(item.tag_name)
        }

        val selectTag = intent.getStringExtra("selectTag")
        // With no selectTag extra, tagId stays empty and the tag header shows its default label.
        if (selectTag != null) tagId = selectTag
        // Filled by the walk below, which does not stop at a match, so if an id occurs more than
        // once the last match sets the name.
        var selectName = ""
        // Resolve the display name of the preselected tag; a third-level match selects its second-level parent
        Preferences.filterList.common_filter?.tag_list?.forEach { item ->
            if (item.tag_id == selectTag)
                selectName = item.tag_name!!
            else
                item.tag_2?.forEach { item2 ->
                    if (item2.tag_id == selectTag)
                        selectName = item2.tag_name!!
                    else {
                        item2.tag_3?.forEach { item3 ->
                            if (item3.tag_id == selectTag) {
                                selectName = item2.tag_name!!
                                // A third-level match is narrowed to its second-level parent, so
                                // the request filters by the parent's id rather than the id passed
                                // in.
                                tagId = item2.tag_id!!
                            }
                        }
                    }
                }
        }

        dropDownMenu
                .addDoubleListView("所有城市", CommonUtil.addCityWithHotCity(this),
                        object : DropDownView.OnClickTagListener<String> {
                            override fun onClickTag(clickedItem: String, position: Int) {
                                city = clickedItem
                                // autoRefresh runs the onRefresh listener, which resets page to 0
                                // and reloads with the new city.
                                viewRefresh.autoRefresh()
                            }
                        })
                .addPreDoubleTagListView(if (selectTag.isNullOrEmpty()) "全部项目" else selectName,
                        Preferences.filterList.common_filter?.tag_list,
                        object : DropDownView.OnClickDoubleTagListener<String> {
                            override fun onClickTag(clickedItem: String, tagId: String) {
                                // The parameter shadows the field, so the qualified name is needed
                                // to store the choice.
                                this@CaseAllActivity.tagId = tagId
                                viewRefresh.autoRefresh()
                            }
                        })
                .addSingleListView("智能排序", sortNameList, object : DropDownView.OnClickTagListener<String> {
                    override fun onClickTag(clickedItem: String, position: Int) {
                        // Relies on sortNameList and caseSortList sharing indexes.
                        sortId = caseSortList[position].case_sort_id
                        viewRefresh.autoRefresh()
                    }
                })
                .setContentView(view)

        // The first load runs through the same refresh path as every filter change.
        viewRefresh.autoRefresh()
    }

    /**
     * The parameter page shadows the field, so onFail tests the parameter but decrements the
     * field.
     */
    fun getData(page: Int) {
        val map = LinkedHashMap<String, String>()
        map["user_id"] = Preferences.userID
        map["case_sort_id"] = sortId
        // Every key is always sent, with empty strings standing for filters that are not set.
        map["page"] = page.toString()
        map["city_name"] = city
        map["search_case_title"] = ""
        map["tag_id"] = tagId
        Api.format(this@CaseAllActivity, Api.getCommonApi().getCaseFliterList(map))
                .subscribe(object : ApiSubscriber<CircleListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                        // A failed load-more gives its page back and ends, so the next load-more
                        // asks for that page again.
                        if (page > 0) this@CaseAllActivity.page--
                        viewRefresh.finishLoadmore()
                    }

                    override fun onNext(t: CircleListEntity?) {
                        // judgeList receives the page number and the empty and refresh views, and
                        // its result picks the branch: REFRESH replaces the rows, LOADMORE appends
                        // them, and any other result leaves the adapter unchanged.
                        val connect = Api.judgeList(page, viewEmpty, t, viewRefresh)
                        when (connect) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }
                    }
                })
    }

}
