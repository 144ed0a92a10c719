/*
 * Shows a paged list of doctors for the hospital whose id arrives as the "hospitalDoctorId"
 * argument. The refresh/load-more listener owns the page counter: refresh sets it to 0, and
 * load-more increments it before requesting. Each request passes its own page to Api.judgeList,
 * which decides whether the adapter replaces or appends rows. initData starts the first load
 * through autoRefresh and then disables pull-to-refresh.
 */
package com.live.tobebeauty.fragment.hospitaldetail

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyDoctorAdapter
import com.live.tobebeauty.entity.DoctorListEntity
import com.live.tobebeauty.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_hospital_doctor.*

class HospitalDoctorFragment : XFragment<DPresent>()
{
    lateinit var adapter: BuyDoctorAdapter
    var page = 0
    var type = 0
    var hospitalId = ""

    override fun initData(savedInstanceState: Bundle?)
    {
        hospitalId = arguments.getString("hospitalDoctorId")
        adapter = BuyDoctorAdapter(context)
        hospitalDoctorRec.verticalLayoutManager(context)
        hospitalDoctorRec.adapter = XRecyclerAdapter(adapter)
        hospitalDoctorRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout?)
            {
                // Because of the pre-increment, the initial page 0 is followed by pages 1, 2 and
                // so on. A failed request does not roll the counter back.
                getHospitalDetailDoctor(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?)
            {
                page = 0
                getHospitalDetailDoctor(page)
            }

        })
        // This runs onRefresh for page 0 once. With refresh disabled afterwards, only load-more
        // fetches further pages.
        hospitalDoctorRefresh.autoRefresh()
        hospitalDoctorRefresh.setEnableRefresh(false)
    }

    fun getHospitalDetailDoctor(page : Int)
    {
        // judgeList sees the page parameter rather than the field, so each response is judged by
        // the page it was requested for.
        Api.format(this, Api.commonApi.getHospitalDetailDoctor(hospitalId, page.toString(), "5")).subscribe(object : ApiSubscriber<DoctorListEntity>(){
            override fun onFail(error: NetError)
            {
                Api.judgeError(error)
            }

            override fun onNext(t: DoctorListEntity?)
            {
                when(Api.judgeList(page, hospitalDoctorEmpty, t, hospitalDoctorRefresh))
                {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    else -> {}
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.fragment_hospital_doctor

    override fun newP(): DPresent? = DPresent()
}
