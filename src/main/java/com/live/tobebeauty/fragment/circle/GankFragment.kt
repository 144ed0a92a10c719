/*
 * Shows a paged list of articles that can be filtered by theme and by sort order. initData wires
 * pull-to-refresh and load-more to getGank, which sends the page number, the chosen theme and sort
 * IDs and the user ID. A separate request, getGankSort, fills two drop-down filters in init().
 * Choosing a filter stores its ID and triggers a refresh from page 0. onResume copies a pending
 * like state from CommonUtil into the matching row.
 */
package com.live.tobebeauty.fragment.circle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.GankAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.ReplyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_gank.*
import kotlinx.android.synthetic.main.view_include_rec.view.*

import java.util.ArrayList
import java.util.LinkedHashMap

class GankFragment : XFragment<DPresent>() {
    lateinit var emptyView: EmptyView
    lateinit var refreshView: SmartRefreshLayout
    lateinit var root: View
    lateinit var adapter: GankAdapter
    /**
     * Reset to 0 on refresh and increased before each load-more, so the first load-more after a
     * refresh asks for page 1.
     */
    var page = 0
    /**
     * Empty until a theme is picked in the drop-down, and sent as is in every list request.
     */
    var themeID = ""
    var sortID = ""

    override fun initData(savedInstanceState: Bundle?) {
        adapter = GankAdapter(context)

        // The reply box hides itself once something is published.
        gankReply.setIsCancel(true)
        gankReply.setListener(object : ReplyView.OnPublishListener {
            override fun onPublish() {
                gankReply.visibility = View.GONE
            }
        })

        // Inflated without a parent; it is handed to the drop-down view as its content only in
        // init(), after the sort request succeeds.
        root = LayoutInflater.from(context).inflate(R.layout.view_include_rec, null)
        // Kept in fields because getGank passes them to Api.judgeList and Api.judgeError outside
        // this block.
        emptyView = root.findViewById(R.id.viewEmpty) as EmptyView
        refreshView = root.findViewById(R.id.viewRefresh) as SmartRefreshLayout
        root.run {
            viewRec.verticalLayoutManager(context)
            viewRec.setAdapter(XRecyclerAdapter(adapter))
            viewEmpty.show(true)
            viewRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
                override fun onLoadmore(refreshlayout: RefreshLayout?) {
                    // The pre-increment updates the field before the call, so the new page number
                    // is the one requested.
                    getGank(++page)
                }

                override fun onRefresh(refreshlayout: RefreshLayout?) {
                    // Sets the page field to 0 and passes that same 0 to the request.
                    getGank(0.also { page = it })
                }
            })

            // Starts the first load through the onRefresh callback above.
            viewRefresh.autoRefresh()
        }

        getGankSort()
    }


    fun getGankSort() {
        Api.format(this, Api.commonApi.getGankSort()).subscribe(object : ApiSubscriber<ObjectEntity>() {

            override fun onNext(t: ObjectEntity?) {
                if (Api.REQUEST_SUCCESS == t?.result) {
                    init(t)
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     * Names and IDs are added in pairs, so a tapped position indexes the ID list with the same
     * index as the shown name.
     */
    fun init(t: ObjectEntity?) {
        val nameList = ArrayList<String>()
        val idList = ArrayList<String>()
        val themeList = ArrayList<String>()
        val themeIDList = ArrayList<String>()

        t?.data?.admin_article_sort?.forEach {
            nameList.add(it.article_sort_name)
            idList.add(it.admin_article_sort_id)
        }
        t?.data?.admin_article_theme?.forEach {
            themeList.add(it.theme_name)
            themeIDList.add(it.admin_article_theme_id)
        }

        gankDrop.addSingleListView("主题类别", themeList, object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String?, position: Int) {
                themeID = themeIDList[position]
                // Reloads from page 0 with the new theme, keeping the current sort ID.
                root.viewRefresh.autoRefresh()
            }
        }).addSingleListView("智能排序", nameList, object : DropDownView.OnClickTagListener<String> {
            override fun onClickTag(clickedItem: String?, position: Int) {
                sortID = idList[position]
                root.viewRefresh.autoRefresh()
            }
        }).setContentView(root)
    }

    override fun onResume() {
        super.onResume()
        // A position of -1 means there is nothing to apply. For example, position 3 sets is_like
        // on item 3, redraws row 3, and then resets position so it is applied once.
        if (CommonUtil.position != -1 && CommonUtil.type == -1) {
            adapter.dataSource[CommonUtil.position].is_like = CommonUtil.isLike
            adapter.notifyItemChanged(CommonUtil.position)
            CommonUtil.position = -1
        }
    }

    fun getGank(page: Int) {
        val map = LinkedHashMap<String, String>()
        map["page"] = page.toString()
        map["admin_article_theme_id"] = themeID
        map["admin_article_sort_id"] = sortID
        map["user_id"] = Preferences.userID
        Api.format(this, Api.commonApi.getGank(map)).subscribe(object : ApiSubscriber<CircleListEntity>() {

            override fun onNext(t: CircleListEntity?) {

                // judgeList uses the page and the response to choose a mode: REFRESH replaces the
                // data, LOADMORE appends it, and any other result leaves the list unchanged.
                val connect = Api.judgeList(page, emptyView, t, refreshView)
                when (connect) {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {
                    }
                }

            }

            override fun onFail(error: NetError) {
                Api.judgeError(error, emptyView)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_gank
    }

    override fun newP(): DPresent? {
        return DPresent()
    }


}
