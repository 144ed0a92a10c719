/*
 * Shows a paged, vertically scrolling list of commodities for a hospital or a doctor. The "type"
 * argument picks which one, and the "hospitalDoctorId" argument names it. initData sets up the
 * adapter and a refresh/load-more listener, then starts the first load. Each response goes through
 * Api.judgeList, whose verdict decides whether the adapter replaces its rows or appends to them.
 * The listener callbacks share the page field: refresh resets it to 0, and load-more increments it
 * before sending the request.
 */
package com.live.tobebeauty.fragment.hospitaldetail

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_hospital_commodity.*

class HospitalCommodityFragment : XFragment<DPresent>()
{
    lateinit var adapter: BuyCommodityAdapter
    // Index of the last requested page, so the first request asks for page 0.
    var page = 0
    var type = 0
    var hospitalDoctorId = ""

    override fun initData(savedInstanceState: Bundle?)
    {
        // Both values come from the fragment's arguments bundle, which the creator of the fragment
        // must fill with these keys.
        hospitalDoctorId = arguments.getString("hospitalDoctorId")
        type = arguments.getInt("type")
        adapter = BuyCommodityAdapter(context)
        hospitalCommodityRec.verticalLayoutManager(context)
        hospitalCommodityRec.adapter = XRecyclerAdapter(adapter)
        hospitalCommodityRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener
        {
            // type 0 loads hospital commodities, type 1 doctor commodities
            override fun onLoadmore(refreshlayout: RefreshLayout?)
            {
                when(type)
                {
                    // The pre-increment stores the new page before the call, so after the initial
                    // refresh at 0, load-more requests page 1, then 2, and so on.
                    0 -> getHospitalDetail(++page)
                    1 -> getDoctorDetail(++page)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout?)
            {
                when(type)
                {
                    0 -> {
                        page = 0
                        getHospitalDetail(page)
                    }
                    1 -> {
                        page = 0
                        getDoctorDetail(page)
                    }
                }
            }

        })
        // The first load runs through onRefresh with page 0. Pull-to-refresh is then disabled, so
        // the user cannot refresh again, while load-more stays on for further pages.
        hospitalCommodityRefresh.autoRefresh()
        hospitalCommodityRefresh.setEnableRefresh(false)
        hospitalCommodityRefresh.setEnableLoadmore(true)
    }

    fun getHospitalDetail(page : Int)
    {
        // The page parameter shadows the field, so onNext judges the response by the page this
        // request asked for, even if the field has moved on since.
        Api.format(this, Api.commonApi.getHospitalDetailCommodity(hospitalDoctorId, page.toString(), "1")).subscribe(object : ApiSubscriber<CommodityEntity>(){
            override fun onNext(t: CommodityEntity?)
            {
                // A REFRESH verdict replaces the list and LOADMORE appends to it; any other
                // verdict leaves the adapter untouched.
                when(Api.judgeList(page, hospitalCommodityEmpty, t, hospitalCommodityRefresh))
                {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError)
            {
                // The page field is not rolled back here, so after a failed load-more the next one
                // asks for the page after the failed one.
                Api.judgeError(error)
            }
        })
    }

    fun getDoctorDetail(page : Int)
    {
        // Same flow as getHospitalDetail, sent to the doctor commodity endpoint with the same page
        // and "1" arguments.
        Api.format(this, Api.commonApi.getDoctorDetailCommodity(hospitalDoctorId, page.toString(), "1")).subscribe(object : ApiSubscriber<CommodityEntity>(){
            override fun onNext(t: CommodityEntity?)
            {
                when(Api.judgeList(page, hospitalCommodityEmpty, t, hospitalCommodityRefresh))
                {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError)
            {
                Api.judgeError(error)
            }
        })
    }


    override fun getLayoutId() = R.layout.fragment_hospital_commodity

    override fun newP(): DPresent? = DPresent()
}
