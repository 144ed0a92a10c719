/*
 * Shows a user's posts in a vertical list that grows page by page. initData wires the adapter to
 * the list, leaves only load-more enabled on the refresh layout, then requests page 0. Each
 * getUserdetailHot request carries the userId argument and the page number. The value
 * Api.judgeList returns decides whether the adapter's data is replaced or extended. The page field
 * is shared by the load-more listener, refresh and the first call.
 */
package com.live.tobebeauty.fragment.userdetail

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.UserActiveAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class UserActiveFragment :XFragment<DPresent?>() {


    lateinit var  adapter :UserActiveAdapter
    /**
     * Zero-based page index, raised before each load-more request and reset to 0 by refresh.
     */
    var page =0

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_active_case
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter= UserActiveAdapter(getContext())
        view!!.findViewById<XRecyclerView>(R.id.userActiveCaseRec).apply {
            verticalLayoutManager(this@UserActiveFragment.context)
            setAdapter(XRecyclerAdapter(this@UserActiveFragment.adapter))
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.userActiveCaseRefresh).apply {
            // Pull-to-refresh is off, so reloading from the top goes only through refresh(), while
            // the user can only load more.
            setEnableRefresh(false)
            setOnLoadmoreListener {
                page++
                getData(page)
            }
        }
        getData(page)
    }

    /**
     * The page parameter shadows the field, so the callbacks use the value this request was sent
     * with, for example 2 after two load-more calls, even if refresh resets the field meanwhile.
     */
    fun getData(page:Int){
        val map= mutableMapOf<String,String>()
        val userId=arguments!!.getString("userId")
        map["user_id"]=userId
        map["page"]=page.toString()
        Api.format(this,Api.commonApi.getUserdetailHot(map)).subscribe(object :ApiSubscriber<CircleListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error,view!!.findViewById<EmptyView>(R.id.userActiveCaseEmpty))
            }

            override fun onNext(t: CircleListEntity?) {
                when(Api.judgeList(page,view!!.findViewById<EmptyView>(R.id.userActiveCaseEmpty),t,view!!.findViewById<SmartRefreshLayout>(R.id.userActiveCaseRefresh))){
                    Api.CONNECT.REFRESH->adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE->adapter.addData(t?.data?:null)
                    else -> {}
                }
            }

        })
    }


    fun refresh(){
        // Skips the request while the fragment is not attached to an activity.
        if (activity!=null){
            page=0
            getData(page)
        }
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

}
