/*
 * Lists the cases a given user has published, with the same layout, paging and load-more flow as
 * the user's post list. initData reads the target user's id from the arguments once. Each
 * getUserdetailCase request sends that id as to_user_id, together with the signed-in id from
 * Preferences.userID and the page. The value Api.judgeList returns chooses between replacing the
 * adapter's data and appending to it. refresh resets the shared page counter to 0 and reloads.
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
import com.live.tobebeauty.adapter.circle.UserCaseAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class UserCaseFragment :XFragment<DPresent?>() {


    lateinit var  adapter :UserCaseAdapter
    var page =0
    /**
     * Filled from the userId argument in initData, so getData must not run before that assignment.
     */
    var userId=""
    override fun getLayoutId(): Int {
        return R.layout.fragment_user_active_case
    }

    override fun initData(savedInstanceState: Bundle?) {
        userId=arguments!!.getString("userId")
        adapter= UserCaseAdapter(getContext())
        view!!.findViewById<XRecyclerView>(R.id.userActiveCaseRec).apply {
            verticalLayoutManager(this@UserCaseFragment.context)
            setAdapter(XRecyclerAdapter(this@UserCaseFragment.adapter))
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.userActiveCaseRefresh).apply {
            setEnableRefresh(false)
            setOnLoadmoreListener {
                page++
                getData(page)
            }
        }
        getData(page)
        // Sets the empty view's detail text, which prompts the user to write a case.
        view!!.findViewById<EmptyView>(R.id.userActiveCaseEmpty).setDetailText("还没发表案例, 马上写一篇~")
    }

    fun getData(page:Int){
        val map= mutableMapOf<String,String>()
        map["user_id"]=Preferences.userID
        map["to_user_id"]=userId
        map["page"]=page.toString()
        Api.format(this,Api.commonApi.getUserdetailCase(map)).subscribe(object :ApiSubscriber<CircleListEntity>(){
            override fun onFail(error: NetError) {
                // Failures go to Api.judgeError without the empty view, while successful responses
                // pass it to judgeList.
                Api.judgeError(error)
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
        // Reloads from page 0 only while the fragment is attached to an activity.
        if (activity!=null){
            page=0
            getData(page)
        }
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

}
