/*
 * Shows comments in a vertical list with dividers between rows, inside a refresh layout whose
 * pull-to-refresh is turned off. A scroll listener looks up the first fully visible row each time
 * scrolling stops.
 */
package com.live.tobebeauty.fragment.circledetail

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.CommentAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CommentFragment : XFragment<DPresent>() {
    override fun getLayoutId(): Int = R.layout.fragment_circle_detail_comment_like
    override fun newP(): IPresent? = DPresent()
    private lateinit var adapter: CommentAdapter
    override fun initData(savedInstanceState: Bundle?) {
        // The adapter is wrapped in an XRecyclerAdapter before it is set on the list, as in the
        // other fragments here.
        adapter= CommentAdapter(getContext())
        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).verticalLayoutManager(context)
        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).horizontalDivider(R.color.divider,R.dimen.divider)
        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).adapter= XRecyclerAdapter(adapter)
        // Pull-to-refresh is switched off, and no refresh listener is attached to this layout.
        view!!.findViewById<SmartRefreshLayout>(R.id.commentLikeRefresh).setEnableRefresh(false)

        view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Acts only once scrolling has come to rest, not on every scroll step.
                if(newState== RecyclerView.SCROLL_STATE_IDLE) {
                   // The cast holds only while the layout manager installed by
                   // verticalLayoutManager in initData is a LinearLayoutManager.
                   var layoutManager= (this@CommentFragment.view!!.findViewById<XRecyclerView>(R.id.commentLikeRec).layoutManager as LinearLayoutManager)
                    layoutManager.findFirstCompletelyVisibleItemPosition()
                }
            }
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            }
        })

    }


}
