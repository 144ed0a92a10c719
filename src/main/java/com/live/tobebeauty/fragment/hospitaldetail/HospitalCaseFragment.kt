/*
 * Shows a paged list of cases for one hospital or one doctor, chosen by the "type" argument.
 * initData sets up the recycler and a refresh/load-more listener that moves the shared page
 * counter and calls getHospitalCase or getDoctorCase. autoRefresh triggers the first page-0 load,
 * and pull-to-refresh is disabled right after that. Each request also sends Preferences.userID,
 * and Api.judgeList decides whether the results replace or extend the adapter's rows. Failures are
 * handed to Api.judgeError without touching the page counter.
 */
package com.live.tobebeauty.fragment.hospitaldetail

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class HospitalCaseFragment : XFragment<DPresent>() {

    var hospitalDoctorId = ""
    /**
     * Zero-based index of the last requested page. It is incremented before each load-more request
     * and reset to 0 on refresh.
     */
    var page = 0
    // 0: hospital, 1: doctor
    var type = 0

    lateinit var adapter: CaseListAdapter

    override fun initData(savedInstanceState: Bundle?) {

        // Throws if "hospitalDoctorId" is missing. A missing "type" reads as 0, which selects the
        // hospital endpoints.
        hospitalDoctorId = arguments!!.getString("hospitalDoctorId")!!
        type = arguments!!.getInt("type")

        val ctx = context!!

        adapter = CaseListAdapter(ctx)

        view!!.findViewById<XRecyclerView>(R.id.hospitalCaseRec).verticalLayoutManager(ctx)
        view!!.findViewById<XRecyclerView>(R.id.hospitalCaseRec).adapter = XRecyclerAdapter(adapter)

        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalCaseRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {

                // Types other than 0 and 1 request nothing and leave page unchanged.
                when (type) {
                    0 -> {
                        page++
                        getHospitalCase(page)
                    }

                    1 -> {
                        page++
                        getDoctorCase(page)
                    }

                }


            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {

                when (type) {
                    0 -> {
                        page = 0
                        getHospitalCase(page)
                    }

                    1 -> {
                        page = 0
                        getDoctorCase(page)
                    }

                }

            }
        })

        // autoRefresh starts the first load through onRefresh. Disabling refresh afterwards leaves
        // load-more as the only way to fetch further pages.
        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalCaseRefresh).autoRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalCaseRefresh).setEnableRefresh(false)

    }


    fun getHospitalCase(page: Int) {

        // The user id is read from Preferences when each request is made, so every page is sent
        // with whichever user is current at that moment.
        Api.format(this, Api.commonApi.getHospitalDetailCase(hospitalDoctorId, page.toString(), Preferences.userID, "2"))
                .subscribe(object : ApiSubscriber<CircleListEntity?>() {
                    override fun onNext(t: CircleListEntity?) {
                        val connect = Api.judgeList(page, view!!.findViewById(R.id.hospitalCaseEmpty),
                                t, view!!.findViewById(R.id.hospitalCaseRefresh))
                        // REFRESH replaces the rows and LOADMORE appends them. Any other result
                        // leaves the adapter unchanged.
                        when (connect) {

                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }


                    }

                    // Only passes the error on to Api.judgeError. The page field and the refresh
                    // layout are left as they are.
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }


    /**
     * Same flow as getHospitalCase, but against the doctor endpoint with the same id, page and
     * user id.
     */
    fun getDoctorCase(page: Int) {

        Api.format(this, Api.commonApi.getDoctorDetailCase(hospitalDoctorId, page.toString(), Preferences.userID, "2"))
                .subscribe(object : ApiSubscriber<CircleListEntity?>() {
                    override fun onNext(t: CircleListEntity?) {
                        val connect = Api.judgeList(page, view!!.findViewById(R.id.hospitalCaseEmpty),
                                t, view!!.findViewById(R.id.hospitalCaseRefresh))
                        when (connect) {

                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    override fun getLayoutId(): Int = R.layout.fragment_hospital_case

    override fun newP(): IPresent? = DPresent()
}
