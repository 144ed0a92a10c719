/*
 * Shows the user's messages of the kind given by the int "type" argument, one page at a time, in a
 * list with pull-to-refresh and load-more. initData builds the adapter and list, then links
 * refresh to page 0 and load-more to the next page. getMessage requests one page, and
 * Api.judgeList decides whether the result replaces or extends the adapter's data.
 */
package com.live.tobebeauty.fragment.mine

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyMessageAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_my_message.*

class MyMessageFragment : XFragment<DPresent>() {

    lateinit var adapter: MyMessageAdapter
    // Page cursor for the two callbacks: refresh sets it to 0, and load-more raises it before the
    // request, so the first load-more after a refresh asks for page 1.
    var page = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_message
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {

        adapter = MyMessageAdapter(context)
        // The fragment needs arguments holding an int "type", which getMessage reads again for
        // every request.
        adapter.type = arguments.getInt("type")

        messageRec.verticalLayoutManager(context)
        messageRec.horizontalDivider(R.color.divider, R.dimen.divider)
        messageRec.adapter = XRecyclerAdapter(adapter)
        messageRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                page++
                getMessage(page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getMessage(page)
            }

        })
        // Starts a refresh as soon as the list is ready, so page 0 loads without any user action.
        messageRefresh.autoRefresh()
    }

    // 获取消息
    fun getMessage(page :Int){
        // The page parameter hides the field, so each response is handled with the page number
        // that was requested.
        Api.format(this,Api.commonApi.getUserMessage(Preferences.getUserID(),
                arguments.getInt("type").toString(),page.toString())).subscribe(object :ApiSubscriber<CircleListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: CircleListEntity?) {
                // The result of judgeList picks the branch: LOADMORE appends the page, REFRESH
                // replaces the list, and any other result leaves the adapter as it is.
                when(Api.judgeList(page,messageEmpty,t,messageRefresh)){
                    Api.CONNECT.LOADMORE -> { adapter.addData(t?.data) }
                    Api.CONNECT.REFRESH ->{adapter.setData(t?.data)}
                    else -> {}
                }
            }

        })
    }
}
