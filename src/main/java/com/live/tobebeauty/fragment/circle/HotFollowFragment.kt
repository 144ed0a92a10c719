/*
 * Shows a paged, pull-to-refresh list of circle posts for the list type given in the fragment's
 * "type" argument. A refresh resets page to 0 and load-more asks for the next page. getData then
 * replaces or extends the adapter's data, depending on what Api.judgeList returns. The page field
 * is shared by the refresh listener, the event subscriber and the retry handler. Video playback is
 * released when its row is recycled and on pause.
 */
package com.live.tobebeauty.fragment.circle

import android.os.Bundle
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.HotFollowAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.event.RefreshItemEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.ReplyView
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayer
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayerManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import com.trello.rxlifecycle2.android.FragmentEvent

import java.util.LinkedHashMap

/**
 * 热门 or 关注
 */

class HotFollowFragment : XFragment<DPresent>() {
    /**
     * Last page requested; 0 is the first. Load-more pre-increments it, so after a refresh the
     * first load-more asks for page 1, then 2.
     */
    var page = 0
    private lateinit var adapter: HotFollowAdapter

    override fun getLayoutId(): Int = R.layout.fragment_hot_follow

    override fun newP(): IPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        adapter = HotFollowAdapter(context)

        // Arguments must be set before this runs; Bundle.getInt gives 0 if "type" is absent. The
        // same value is sent with each request and compared in onResume.
        adapter.hotOrFollow = arguments!!.getInt("type")

        view!!.findViewById<ReplyView>(R.id.hotFollowReply).setIsCancel(true)
        view!!.findViewById<ReplyView>(R.id.hotFollowReply).setListener(object : ReplyView.OnPublishListener {
            override fun onPublish() {
                view!!.findViewById<ReplyView>(R.id.hotFollowReply).visibility = View.GONE
            }
        })

        view!!.findViewById<XRecyclerView>(R.id.hotFollowRec).verticalLayoutManager(context)
        view!!.findViewById<XRecyclerView>(R.id.hotFollowRec).horizontalDivider(R.color.secondColor, R.dimen.divider)
        (view!!.findViewById<XRecyclerView>(R.id.hotFollowRec).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        view!!.findViewById<XRecyclerView>(R.id.hotFollowRec).adapter = XRecyclerAdapter<CircleListEntity.DataBean>(adapter)

        view!!.findViewById<SmartRefreshLayout>(R.id.hotFollowRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                getData(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(0)
            }
        })

        // A recycled row's video view is released only if it is the manager's current player, so
        // playback in other rows continues. The reply box is hidden on every recycle.
        view!!.findViewById<XRecyclerView>(R.id.hotFollowRec).setRecyclerListener { holder ->
            // Release the player when its item is recycled
            if (holder.itemView.findViewById<NiceVideoPlayer>(R.id.hotVideo) == NiceVideoPlayerManager.instance().currentNiceVideoPlayer) {
                NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
            }
            view!!.findViewById<ReplyView>(R.id.hotFollowReply).visibility = View.GONE
            Unit
        }

        // Starts the first load, since the refresh fires onRefresh, which loads page 0.
        view!!.findViewById<SmartRefreshLayout>(R.id.hotFollowRefresh).autoRefresh()

        //注册事件监听
        // Ends with the view, so a destroyed list no longer reloads.
        BusProvider.getBus().toFlowable(RefreshItemEvent::class.java).compose(bindUntilEvent<RefreshItemEvent>(FragmentEvent.DESTROY_VIEW)).subscribe {
            // Only CIRCLE events reload, fetching page 0 without showing the refresh header.
            if (it.type == RefreshItemEvent.TYPE.CIRCLE) {
                page = 0
                getData(page)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    override fun onResume() {
        super.onResume()
        // Position -1 means no pending like change. The row is patched only when CommonUtil.type
        // matches this fragment's type, and position is reset so it applies once. Example:
        // position 3 with matching type updates row 3's is_like and redraws only that row.
        if (CommonUtil.position != -1 && CommonUtil.type == arguments!!.getInt("type")) {
            adapter.getDataSource()[CommonUtil.position].is_like = CommonUtil.isLike
            adapter.notifyItemChanged(CommonUtil.position)
            CommonUtil.position = -1
        }
    }

    fun refresh() {
        if (activity != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.hotFollowRefresh).autoRefresh()
        }
    }

    /**
     * Inside this method page is the parameter, not the field; the retry handler writes the field
     * through this@HotFollowFragment.
     */
    fun getData(page: Int) {
        val map = LinkedHashMap<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["page"] = page.toString()
        map["type"] = arguments!!.getInt("type").toString()
        // Ends with the view, as the callbacks read it.
        Api.format(Api.commonApi.getHot(map))
                .compose(bindUntilEvent<CircleListEntity>(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : ApiSubscriber<CircleListEntity>() {
                    override fun onNext(t: CircleListEntity?) {
                        // judgeList gets the requested page, the empty view, the result and the
                        // refresh layout. REFRESH replaces the data, LOADMORE appends it, and any
                        // other outcome leaves the list unchanged.
                        when (Api.judgeList(page, view!!.findViewById<EmptyView>(R.id.hotFollowEmpty), t, view!!.findViewById(R.id.hotFollowRefresh))) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)

                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)

                            else -> {
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        // Tapping the empty view resets the field to 0 and reloads the first page.
                        Api.judgeError(error, view!!.findViewById<EmptyView>(R.id.hotFollowEmpty), View.OnClickListener {
                            this@HotFollowFragment.page = 0
                            getData(0)
                        })
                    }
                })
    }
}
