/*
 * Shows likes through LikeAdapter, reusing the comment list's layout: a vertical list inside a
 * refresh layout with pull-to-refresh turned off and a load-more listener attached.
 */
package com.live.tobebeauty.fragment.circledetail

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.LikeAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener

class LikeFragment : XFragment<DPresent>() {
    override fun getLayoutId(): Int = R.layout.fragment_circle_detail_comment_like
    override fun newP(): IPresent? = DPresent()
    private lateinit var adapter: LikeAdapter
    override fun initData(savedInstanceState: Bundle?) {
        adapter= LikeAdapter(getContext())
        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).verticalLayoutManager(context)
        // The adapter is wrapped in an XRecyclerAdapter before it is set, as in the sibling
        // fragments.
        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).adapter= XRecyclerAdapter(adapter)
        // With pull-to-refresh disabled, load-more is the only gesture given a listener on this
        // layout.
        view!!.findViewById<SmartRefreshLayout>(R.id.commentLikeRefresh).setEnableRefresh(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.commentLikeRefresh).setOnLoadmoreListener(OnLoadmoreListener {

        })
    }


}
