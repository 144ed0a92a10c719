/*
 * Shows a paged list of assessments for one hospital or one doctor, with a header view that holds
 * the overall scores and order tags. initData reads the id and mode from the fragment arguments,
 * sets up the recycler with the header, attaches a refresh/load-more listener and starts the first
 * load. Each listener callback moves the shared page counter and calls getHospitalAssess or
 * getDoctorAssess according to type. Every response goes through Api.judgeList, which decides
 * whether its rows replace or extend the adapter's list, and is then passed to updateUI to refill
 * the header. The page field is the only paging state, and on failure the request methods move it
 * back by one.
 */
package com.live.tobebeauty.fragment.hospitaldetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import co.lujun.androidtagview.TagContainerLayout

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyAssessAdapter
import com.live.tobebeauty.entity.AssessEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.RatingBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class HospitalAssessFragment : XFragment<DPresent>() {

    /**
     * Set once from the arguments in initData and sent unchanged with every request from either
     * request method.
     */
    var hospitalDoctorId = ""
    /**
     * Zero-based index of the last requested page. Load-more increments it before the request, so
     * after the first load of page 0 the next scroll asks for page 1.
     */
    var page = 0
    // 0: hospital, 1: doctor
    var type = 0

    /**
     * Assigned in initData; touching it before initData has run throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: BuyAssessAdapter
    /**
     * Inflated once and kept. updateUI looks up its child views on every response instead of
     * caching them.
     */
    lateinit var head: View

    override fun initData(savedInstanceState: Bundle?) {

        // The !! operators throw if the fragment was created without a "hospitalDoctorId"
        // argument. A missing "type" reads as 0 through Bundle.getInt, which selects hospital
        // mode.
        hospitalDoctorId = arguments!!.getString("hospitalDoctorId")!!
        type = arguments!!.getInt("type")

        val ctx = context!!

        adapter = BuyAssessAdapter(ctx)

        head = LayoutInflater.from(ctx).inflate(R.layout.head_hospital_assess, null)
        view!!.findViewById<XRecyclerView>(R.id.hospitalAssessRec).verticalLayoutManager(ctx)
        view!!.findViewById<XRecyclerView>(R.id.hospitalAssessRec).adapter = XRecyclerAdapter(adapter)
        view!!.findViewById<XRecyclerView>(R.id.hospitalAssessRec).addHeaderView(head)

        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalAssessRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {

                // A type other than 0 or 1 matches no branch, so nothing is requested and page is
                // not advanced.
                when (type) {
                    0 -> {
                        page++
                        getHospitalAssess(page)
                    }

                    1 -> {
                        page++
                        getDoctorAssess(page)
                    }

                }


            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {

                // Refresh restarts paging from 0 before requesting, so the load-more after it asks
                // for page 1 again.
                when (type) {
                    0 -> {
                        page = 0
                        getHospitalAssess(page)
                    }

                    1 -> {
                        page = 0
                        getDoctorAssess(page)
                    }

                }

            }
        })

        // autoRefresh runs the first page-0 load through onRefresh above. Pull-to-refresh is then
        // switched off, so after that the list only grows through load-more.
        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalAssessRefresh).autoRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalAssessRefresh).setEnableRefresh(false)

    }


    /**
     * Refills the header from a response and leaves it untouched when the response is null. The
     * type picks hospital_ or doctor_ score fields, which fill the same views. It is called for
     * load-more pages too, so the header always reflects the latest response.
     */
    fun updateUI(data: AssessEntity?) {

        if (data != null) {
            head.apply {
                when (type) {
                    0 -> {
                        findViewById<TextView>(R.id.hospitalAssessRating).text = data.score.hospital_score
                        // The text view shows the score string as received, while the star bar
                        // needs it parsed to a Float.
                        findViewById<RatingBar>(R.id.hospitalAssessRatingStar).setRating(data.score.hospital_score.toFloat())

                        findViewById<TextView>(R.id.hospitalAssessEnvirment).text = "环境: ${data.score.hospital_score_envir}"
                        findViewById<TextView>(R.id.hospitalAssessProfessional).text = "专业度: ${data.score.hospital_score_major}"
                        findViewById<TextView>(R.id.hospitalAssessSevices).text = "服务: ${data.score.hospital_score_service}"
                        findViewById<TextView>(R.id.hospitalAssessEffect).text = "效果: ${data.score.hospital_score_effect}"

                        // Each order tag becomes "name count": a tag named "A" with count 12 gives
                        // "A 12". An empty order_tag list gives an empty tag list.
                        val tags = arrayListOf<String>().apply {
                            data.order_tag.forEach {
                                add("${it.order_tag_name} ${it.order_tag_count}")
                            }
                        }

                        findViewById<TagContainerLayout>(R.id.hospitalAssessTag).tags = tags

                    }

                    1 -> {

                        findViewById<TextView>(R.id.hospitalAssessRating).text = data.score.doctor_score
                        findViewById<RatingBar>(R.id.hospitalAssessRatingStar).setRating(data.score.doctor_score.toFloat())

                        findViewById<TextView>(R.id.hospitalAssessEnvirment).text = "环境: ${data.score.doctor_score_envir}"
                        findViewById<TextView>(R.id.hospitalAssessProfessional).text = "专业度: ${data.score.doctor_score_major}"
                        findViewById<TextView>(R.id.hospitalAssessSevices).text = "服务: ${data.score.doctor_score_service}"
                        findViewById<TextView>(R.id.hospitalAssessEffect).text = "效果: ${data.score.doctor_score_effect}"

                        val tags = arrayListOf<String>().apply {
                            data.order_tag.forEach {
                                add("${it.order_tag_name} ${it.order_tag_count}")
                            }
                        }

                        findViewById<TagContainerLayout>(R.id.hospitalAssessTag).tags = tags


                    }
                }
            }
        }
    }

    fun getHospitalAssess(page: Int) {

        // The page number is sent as a string. The callbacks below capture this parameter, which
        // is the requested page, not the field.
        Api.format(this, Api.commonApi.getHospitalDetailAssess(hospitalDoctorId, page.toString(), "3"))
                .subscribe(object : ApiSubscriber<AssessEntity?>() {
                    override fun onNext(t: AssessEntity?) {
                        val connect = Api.judgeList(page, view!!.findViewById(R.id.hospitalAssessEmpty),
                                t, view!!.findViewById(R.id.hospitalAssessRefresh))
                        // The CONNECT value returned by judgeList picks between replacing the
                        // rows, appending them, or leaving the adapter unchanged.
                        when (connect) {

                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }


                        // Runs whatever judgeList returned, including for load-more pages.
                        updateUI(t)

                    }

                    // Inside this callback page means the requested page, so the field must be
                    // reached through this@HospitalAssessFragment. A failed page 0 leaves the
                    // field at 0.
                    override fun onFail(error: NetError) {
                        // A failed load-more gives its page back and ends, so the next load-more
                        // asks for that page again.
                        if (page > 0) this@HospitalAssessFragment.page = page - 1
                        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalAssessRefresh).finishLoadmore()
                        Api.judgeError(error)
                    }
                })
    }


    /**
     * Same flow as getHospitalAssess, but against the doctor endpoint. updateUI then reads the
     * doctor_ fields because type is 1.
     */
    fun getDoctorAssess(page: Int) {

        Api.format(this, Api.commonApi.getDoctorDetailAssess(hospitalDoctorId, page.toString(), "3"))
                .subscribe(object : ApiSubscriber<AssessEntity?>() {
                    override fun onNext(t: AssessEntity?) {
                        val connect = Api.judgeList(page, view!!.findViewById(R.id.hospitalAssessEmpty),
                                t, view!!.findViewById(R.id.hospitalAssessRefresh))
                        when (connect) {

                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }

                        updateUI(t)
                    }

                    override fun onFail(error: NetError) {
                        // A failed load-more gives its page back and ends, so the next load-more
                        // asks for that page again.
                        if (page > 0) this@HospitalAssessFragment.page = page - 1
                        view!!.findViewById<SmartRefreshLayout>(R.id.hospitalAssessRefresh).finishLoadmore()
                        Api.judgeError(error)
                    }
                })
    }

    override fun getLayoutId(): Int = R.layout.fragment_hospital_assess

    override fun newP(): IPresent? = DPresent()
}
