/*
 * Shows a paged, pull-to-refresh list of cases for one tag id, where rows can hold a video player.
 * initData sets up the list, the refresh layout and an event-bus subscription, then autoRefresh
 * triggers onRefresh, which loads page 0. getData sends the user id, page and tag to the case-list
 * API, and Api.judgeList decides whether the response replaces or extends the adapter data.
 * Refresh, load-more, bus events and the error retry all share the mutable page field.
 */
package com.live.tobebeauty.fragment.cases

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.event.RefreshItemEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayer
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayerManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import com.trello.rxlifecycle2.android.FragmentEvent

import kotlinx.android.synthetic.main.fragment_case_list.*

class CaseListFragment: XFragment<DPresent>() {

    var page = 0
    var tag_id = "0"
    lateinit var adapter: CaseListAdapter

    override fun getLayoutId() = R.layout.fragment_case_list

    override fun newP() = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        // Throws a NullPointerException if the fragment has no arguments or no "tagId" string,
        // because of the not-null assertion.
        tag_id = arguments?.getString("tagId")!!
        caseListRec.verticalLayoutManager(context)
        caseListRec.horizontalDivider(R.color.divider,R.dimen.divider)
        adapter = CaseListAdapter(context!!)
        caseListRec.setAdapter(XRecyclerAdapter(adapter))    //把自己的 Adapter 设置给 XRecyclerAdapter

        // Runs when a row is recycled; if that row's player is the one the global manager is
        // playing, it is released so playback does not carry over to a reused view.
        caseListRec.setRecyclerListener {
            val itemCaseVideo = it.itemView.findViewById<NiceVideoPlayer>(R.id.itemCaseVideo)
            //判断被回收的条目是否是当前正在播放的播放器
            if (itemCaseVideo == NiceVideoPlayerManager.instance().currentNiceVideoPlayer) {
                NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
            }
        }

        caseListRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Pre-increment stores the next page before the request, so the first load-more
                // after a refresh asks for page 1.
                getData(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(page)
            }

        })
        caseListRefresh.autoRefresh()

        //状态切换刷新数据
        // Ends with the view, so a destroyed list no longer reloads.
        BusProvider.getBus().toFlowable(RefreshItemEvent::class.java).compose(bindUntilEvent<RefreshItemEvent>(FragmentEvent.DESTROY_VIEW)).subscribe {
            // Only case-type events with this fragment's tag id reload the list, so other tag
            // lists ignore them.
            if (it.type==RefreshItemEvent.TYPE.CASE&&it.id==tag_id) {
                page = 0
                getData(page)
            }
        }
    }

    // Inside this method and its callbacks, the page parameter shadows the field.
    fun getData(page: Int) {
        val map = mutableMapOf<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["page"] = page.toString()
        map["tag_id"] = tag_id
        Api.format(Api.getCommonApi().getCaseList(map)).subscribe(object : ApiSubscriber<CircleListEntity>(){
            override fun onNext(t: CircleListEntity?) {
                // judgeList gets the page and the empty and refresh views; any result other than
                // REFRESH or LOADMORE leaves the adapter unchanged.
                when(Api.judgeList(page,caseListEmpty,t,caseListRefresh)){
                    Api.CONNECT.REFRESH-> adapter.data=t?.data
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                // The listener passed to judgeError resets the page field to 0 and runs getData
                // again.
                Api.judgeError(error,caseListEmpty,object :View.OnClickListener{
                    override fun onClick(it: View?) {
                        this@CaseListFragment.page = 0
                        getData(page)
                    }
                })
            }
        })
    }


}
