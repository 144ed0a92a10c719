/*
 * Lists the current user's coupons, filtered by the integer "type" argument, which is both stored
 * on the adapter and sent to the server as "is_used". initData builds the list with a tappable
 * footer, then makes a single request through getUserCoupon. There is no paging or
 * pull-to-refresh, so the list loads once per initData call. The response replaces the adapter's
 * data only when Api.judge accepts it, and failures go to Api.judgeError.
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.adapter.buy.UseCouponAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import org.jetbrains.anko.internals.AnkoInternals

class UseCouponFragment : XFragment<DPresent>() {
    lateinit var adapter: UseCouponAdapter

    override fun initData(savedInstanceState: Bundle?) {
        adapter = UseCouponAdapter(context)
        // The footer opens WebViewActivity with only a "title" extra; its padding is 100 raw
        // pixels top and bottom, not scaled by screen density.
        val bottom = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0,100,0,100)
            gravity = Gravity.CENTER
            text = "美券使用说明"
            setOnClickListener {
                AnkoInternals.internalStartActivity(activity, WebViewActivity::class.java, arrayOf("title" to "美券使用说明"))
            }
        }

        view.findViewById<XRecyclerView>(R.id.useCouponRec).verticalLayoutManager(context)
        view.findViewById<XRecyclerView>(R.id.useCouponRec).adapter = XRecyclerAdapter(adapter)
        view.findViewById<XRecyclerView>(R.id.useCouponRec).addFooterView(bottom)

        // Set before the request, so the adapter already has the type when data arrives.
        adapter.type = arguments.getInt("type")
        getUserCoupon()
    }

    fun getUserCoupon(){
        // The type is read again from arguments, so the server filter matches the value stored on
        // the adapter.
        val map = mutableMapOf<String, String>().apply {
            put("user_id", Preferences.userID)
            put("is_used",arguments.getInt("type").toString())
        }

        Api.format(this, Api.commonApi.getUserCoupon(map)).subscribe(object : ApiSubscriber<CircleListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: CircleListEntity?) {
                if(Api.judge(t)){
                    adapter.setData(t?.data)
                }
            }
        })
    }

    override fun newP(): IPresent? = DPresent()

    override fun getLayoutId(): Int = R.layout.fragment_usecoupon

}
