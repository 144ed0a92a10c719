/*
 * Shows one hospital's detail screen: a collapsing header filled by a network request, above five
 * tabbed pages that all receive the same hospital id. initData reads the id from the intent, wires
 * the header scroll listener, builds the pager and tabs, and only then calls getHospitalDetail,
 * whose response reaches the header views through updateUI. hospitalId is the state shared by the
 * fragment arguments and the request, so it has to be set before either is built.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.HospitalDetailEntity
import com.live.tobebeauty.fragment.hospitaldetail.HospitalAssessFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalCaseFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalCommodityFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalDoctorFragment
import com.live.tobebeauty.fragment.hospitaldetail.HospitalFeatureFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_hospital_detail.*

import org.jetbrains.anko.backgroundResource

class HospitalDetailActivity:XActivity<DPresent>() {
    /**
     * Filled from the "hospitalId" intent extra in initData and empty until then, so
     * getHospitalDetail must not run earlier.
     */
    var hospitalId = ""

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        StatusBarUtil.setTransparent(this)
        hospitalId = intent.getStringExtra("hospitalId")
        setListener()
        // One Bundle is given to all five fragments, so each reads the hospital id under the
        // "hospitalDoctorId" key and the same type 0.
        val bundle = Bundle()
        bundle.putString("hospitalDoctorId",hospitalId)
        bundle.putInt("type",0)
        val commodityFragment = HospitalCommodityFragment()
        val caseFragment = HospitalCaseFragment()
        val assessFragment = HospitalAssessFragment()
        val featureFragment = HospitalFeatureFragment()
        val doctorFragment = HospitalDoctorFragment()
        commodityFragment.arguments = bundle
        caseFragment.arguments = bundle
        assessFragment.arguments = bundle
        featureFragment.arguments = bundle
        doctorFragment.arguments = bundle
        hospitalDetailViewPager.adapter = XFragmentAdapter(
                supportFragmentManager, arrayListOf(commodityFragment, caseFragment,assessFragment,featureFragment,doctorFragment), arrayOf("商品","案例","评价","特色","医生")
        )
        // With five pages, a limit of 5 keeps every page alive once it is created, so swiping back
        // does not rebuild it.
        hospitalDetailViewPager.offscreenPageLimit = 5
        // Bound only after the adapter is set, so the tab strip sees all five pages.
        hospitalDetailTab.setViewPager(hospitalDetailViewPager)
        getHospitalDetail()
    }

    private fun setListener() {
        hospitalDetailScroll.setNeedScroll(false)
        hospitalDetailBack.setOnClickListener { finish() }
        // Distance the header can collapse: the app bar height minus the nav height, read once
        // from layout params. For example, 600 - 150 gives 450.
        var totalScroll = hospitalDetailAppBar.layoutParams.height.toFloat() - hospitalDetailNav.layoutParams.height
        // Once the header is collapsed past half way, show the title and the dark back arrow
        hospitalDetailAppBar.addOnOffsetChangedListener { _, verticalOffset ->
            var current = totalScroll + verticalOffset
            // verticalOffset is 0 when the header is expanded and grows negative as it collapses,
            // so current falls from totalScroll toward 0. With totalScroll 450 and offset -300,
            // current is 150, below the 225 midpoint, so the first branch runs.
            when {
                current < totalScroll / 2-> {
                    hospitalDetailTitle.alpha = 1F
                    hospitalDetailBack.backgroundResource = R.drawable.arrow_back_black
                }
                // At or above the midpoint, for example fully expanded with current 450, the title
                // is hidden and the white arrow is used.
                current >= totalScroll / 2 -> {
                    hospitalDetailTitle.alpha = 0F
                    hospitalDetailBack.backgroundResource = R.drawable.arrow_back_white
                }
                else -> {
                    hospitalDetailTitle.alpha = 1 - (current / (totalScroll / 2))
                }
            }
        }
    }

    /**
     * Fills the header from one hospital record. A null record leaves every view as it was.
     */
    fun updateUI(data:HospitalDetailEntity.HospitalInfoBean?) {
        if (data != null) {
            ILFactory.getLoader().loadNet(hospitalDetailHead, data.hospital_head_img)
            ILFactory.getLoader().loadNet(hospitalDetailBackground, data.hospital_background_img)
            hospitalDetailTitle.text = data.hospital_name
            hospitalDetailName.text = data.hospital_name
            hospitalDetailAddress.text = "地址:${data.address}"
            hospitalDetailProfession.text = "资质:${data.hospital_category}"
            // A missing hospital_score leaves the rating unset.
            data.hospital_score?.toFloatOrNull()?.let { hospitalDetailRatingStar.setRating(it) }
            hospitalDetailReservation.text = "${data.hospital_order_num} 预约"
            hospitalDetailCase.text = "${data.hospital_case_num} 案例"
            // Only "1" and "2" change the badge. Any other value keeps the visibility set by the
            // layout.
            if (data.hospital_attestation == "1") {
                hospitalDetailCertification.visibility = View.VISIBLE
            } else if (data.hospital_attestation == "2") {
                hospitalDetailCertification.visibility = View.INVISIBLE
            }
        }
    }

    fun getHospitalDetail() {
        // Api.format wraps the request for this activity. A success goes to updateUI, and a
        // NetError is passed to Api.judgeError without touching the views.
        Api.format(this,Api.commonApi.getHospitalDetail(hospitalId,"0")).subscribe(object :ApiSubscriber<HospitalDetailEntity>() {
            override fun onNext(t: HospitalDetailEntity?) {
                // Only the first hospital_info entry is shown. A null response or a null or empty
                // list passes null, which updateUI ignores.
                updateUI(t?.hospital_info?.firstOrNull())
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hospital_detail
    }

    override fun newP(): DPresent? {
        return DPresent()
    }
}
