/*
 * Shows a one-row list with the order whose review was just accepted, using AssessSuccessAdapter
 * inside an XRecyclerView. initData sets up the list and fills it from the serialized "data"
 * intent extra, while getUserOrder can instead fill it from the server's order list.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.AssessSuccessAdapter
import com.live.tobebeauty.entity.OrderListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.activity_order_use_success.*

/**
 * 订单使用成功
 */
class OrderUseSuccessActivity :XActivity<DPresent>(){
    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_use_success
    }


    override fun initData(savedInstanceState: Bundle?) {

        adapter = AssessSuccessAdapter(this)
        assessRec.verticalLayoutManager(this)
        assessRec.horizontalDivider(R.color.divider,R.dimen.divider)
        assessRec.setAdapter(XRecyclerAdapter(adapter))

        // Without a "data" extra the adapter stays empty and the screen shows no order row.
        if(intent.getSerializableExtra("data")!=null){
            val order = intent.getSerializableExtra("data") as OrderListEntity.DataBean

            adapter.setData(arrayListOf(order))

        }

    }

    // Assigned in initData before any data is set, so getUserOrder's callback expects initData to
    // have run.
    lateinit var adapter: AssessSuccessAdapter

    // Requests page "0" of the user's orders with type "4" and shows only the first returned
    // order, matching the single row that initData shows.
    fun getUserOrder(){
        val param = LinkedHashMap<String, String>()
        param.put("user_id", Preferences.getUserID())
        param.put("page", "0")
        param.put("type", 4.toString())

        Api.format(this,Api.commonApi.getUserOrder(param)).subscribe(object :ApiSubscriber<OrderListEntity>(){
            override fun onNext(t: OrderListEntity?) {
                if(Api.judge(t)){
                    adapter.setData(t?.data?.subList(0,1))
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }
}
