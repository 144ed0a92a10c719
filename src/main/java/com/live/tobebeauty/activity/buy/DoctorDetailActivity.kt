/*
 * Shows one doctor's profile. initData reads the doctor id from the launching intent, passes it to
 * four tab fragments through a shared argument bundle, and then requests the doctor's details from
 * the server. The first doctor_info entry of the response goes to updateUI, which fills the header
 * views. setListener runs before the pager is built and ties the collapsing app bar's offset to
 * the title's visibility and the back arrow's color.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.DoctorDetailEntity
import com.live.tobebeauty.fragment.hospitaldetail.HospitalAssessFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalCaseFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalCommodityFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalFeatureFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_doctor_detail.*

class DoctorDetailActivity : XActivity<DPresent>() {

    override fun newP(): IPresent? = DPresent()
    override fun getLayoutId() = R.layout.activity_doctor_detail

    // Stays empty until initData copies the "doctorId" extra into it. getDocotrDetail sends this
    // value with its request, so it must run after that assignment.
    var doctorId = ""
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        StatusBarUtil.setTransparent(this)

        setListener()

        doctorId = intent.getStringExtra("doctorId")
        // All four fragments share this one bundle as their arguments, so each receives the id
        // under "hospitalDoctorId" and type 1.
        val bundle = Bundle()
        bundle.putString("hospitalDoctorId", doctorId)
        bundle.putInt("type", 1)

        val hospitalCommodityFragment = HospitalCommodityFragment()
        val hospitalCaseFragment = HospitalCaseFragment()
        val hospitalAssessFragment = HospitalAssessFragment()
        val hospitalFeatureFragment = HospitalFeatureFragment()
        hospitalCommodityFragment.arguments = bundle
        hospitalCaseFragment.arguments = bundle
        hospitalAssessFragment.arguments = bundle
        hospitalFeatureFragment.arguments = bundle
        val fragmentList = arrayListOf(hospitalCommodityFragment, hospitalCaseFragment, hospitalAssessFragment, hospitalFeatureFragment)
        // Titles are matched to fragments by position, so fragmentList and this array must stay in
        // the same order.
        doctorDetailViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragmentList, arrayOf("商品", "案例", "评价", "简介"))
        // With four pages, a limit of 4 keeps every fragment alive once it is created, so
        // switching tabs does not recreate them.
        doctorDetailViewPager.offscreenPageLimit = 4
        doctorDetailTab.setViewPager(doctorDetailViewPager)

        getDocotrDetail()
    }


    private fun setListener() {
        doctorDetailScroll.setNeedScroll(false)
        doctorDetailBack.setOnClickListener { finish() }
        // This is the scroll range at which the header is fully collapsed: the app bar height
        // minus the nav bar height, both read from layout params.
        val AppBarHeight = (doctorDetailAppBar.layoutParams.height - doctorDetailNav.layoutParams.height).toFloat()
        // verticalOffset is 0 when the bar is expanded and grows negative as it collapses. For
        // example, a range of 500 gives a threshold of 250. An offset of -300 leaves 200, which is
        // below it, so the title appears and the arrow turns black. An offset of -100 leaves 400,
        // so the title hides and the arrow is white.
        doctorDetailAppBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (AppBarHeight + verticalOffset < AppBarHeight / 2) {
                doctorDetailTitle.alpha = 1f
                doctorDetailBack.setBackgroundResource(R.drawable.arrow_back_black)
            } else if (AppBarHeight + verticalOffset >= AppBarHeight / 2) {
                doctorDetailTitle.alpha = 0f
                doctorDetailBack.setBackgroundResource(R.drawable.arrow_back_white)
            } else
                doctorDetailTitle.alpha = 1 - ((AppBarHeight + verticalOffset) / (AppBarHeight / 2f))
        }

    }

    fun updateUI(data: DoctorDetailEntity.DoctorInfoBean?) {
        data?.let {
            ILFactory.getLoader().loadNet(doctorDetailHead, data.doctor_head_img)
            ILFactory.getLoader().loadNet(doctorDetailBackground, data.doctor_background_img)
            doctorDetailTitle.text = data.doctor_name
            doctorDetailName.text = data.doctor_name
            doctorDetailAddress.text = "所属医院:${data.hospital_name}"
            doctorDetailProfession.text = "${data.ranks}"
            // A null or non-numeric score leaves the rating bar unchanged.
            data.doctor_score?.toFloatOrNull()?.let { doctorDetailRatingStar.rating = it }
            doctorDetailReservation.text = "${data.doctor_order_num} 预约"
            doctorDetailCase.text = "${data.doctor_case_num} 案例"
            // Only "1" and "2" change the badge. Any other value keeps the visibility the layout
            // gave it.
            if (data.attestation == "1")
                doctorDetailCertification.visibility = View.VISIBLE
            else if (data.attestation == "2")
                doctorDetailCertification.visibility = View.INVISIBLE
        }
    }

    fun getDocotrDetail() {
        // The second argument is always the fixed string "0". Failures go to Api.judgeError and
        // leave the views as laid out.
        Api.format(this, Api.getCommonApi().getDoctorDetail(doctorId, "0"))
                .subscribe(object : ApiSubscriber<DoctorDetailEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(doctorInfo: DoctorDetailEntity?) {
                        // Only the first doctor_info entry is shown. A null or empty list passes
                        // null, and updateUI does nothing.
                        updateUI(doctorInfo?.doctor_info?.firstOrNull())
                    }
                })
    }
}
