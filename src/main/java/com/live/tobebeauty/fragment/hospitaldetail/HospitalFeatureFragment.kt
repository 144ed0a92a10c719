/*
 * Shows a hospital's or a doctor's brief in a web view. The "type" argument picks which, and
 * "hospitalDoctorId" identifies it. initData sets the view to fit wide content to the screen, then
 * loads a server-rendered brief page built from Api.API_BASE_URL plus the id. getFeature and
 * getDFeature instead fetch the brief text through the API and load it as inline HTML, wrapped by
 * getHtmlData with styling that limits image width.
 */
package com.live.tobebeauty.fragment.hospitaldetail

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.DoctorDetailEntity
import com.live.tobebeauty.entity.HospitalDetailEntity
import com.live.tobebeauty.net.Api
import com.tencent.smtt.sdk.WebSettings
import kotlinx.android.synthetic.main.fragment_hospital_features.*

class HospitalFeatureFragment : XFragment<DPresent>()
{
    var type = 0
    var hospitalDoctorId = ""

    override fun initData(savedInstanceState: Bundle?)
    {
        hospitalFeatureContent.settings.useWideViewPort = true //将图片调整到适合webview的大小
        hospitalFeatureContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS //支持内容重新布局
        hospitalFeatureContent.settings.loadWithOverviewMode = true //缩放至屏幕的大小
        hospitalDoctorId = arguments.getString("hospitalDoctorId")
        type = arguments.getInt("type")
        // type 0 shows the hospital brief, type 1 the doctor brief
        when(type)
        {
            // If type is anything other than 0 or 1, no URL is loaded and the view stays blank.
            0 -> hospitalFeatureContent.loadUrl(Api.API_BASE_URL + "get_hospital_brief_html?hospital_id=$hospitalDoctorId")
            1 -> hospitalFeatureContent.loadUrl(Api.API_BASE_URL + "get_doctor_brief_html?doctor_id=$hospitalDoctorId")
        }

    }

    fun getFeature()
    {
        Api.format(this, Api.commonApi.getHospitalDetailBrief(hospitalDoctorId, "4")).subscribe(object : ApiSubscriber<HospitalDetailEntity>(){
            override fun onNext(t: HospitalDetailEntity?)
            {
                // Uses the brief of the first hospital_info entry. A null response or a missing
                // field passes null into getHtmlData.
                hospitalFeatureContent.loadDataWithBaseURL(null, getHtmlData(t?.hospital_info?.get(0)?.hospital_brief), "text/html", "utf-8", null)
            }

            override fun onFail(error: NetError)
            {
                Api.judgeError(error)
            }
        })
    }

    fun getDFeature()
    {
        Api.format(this, Api.commonApi.getDoctorDetailBrief(hospitalDoctorId, "4")).subscribe(object : ApiSubscriber<DoctorDetailEntity>(){
            override fun onNext(t: DoctorDetailEntity?)
            {
                // Mirrors getFeature, using the doctor brief endpoint and the first doctor_info
                // entry.
                hospitalFeatureContent.loadDataWithBaseURL(null, getHtmlData(t?.doctor_info?.get(0)?.doctor_brief), "text/html", "utf-8", null)
            }

            override fun onFail(error: NetError)
            {
                Api.judgeError(error)
            }
        })
    }

    private fun getHtmlData(bodyHTML: String?): String
    {
        // The style shrinks images to the view width while keeping their aspect ratio, and sets
        // paragraph text to 20px grey.
        val head = "<head>" + "<style>img{max-width: 100%; width:auto; height: auto;} p{font-size:20px;color:#666}</style>" + "</head>"
        // A null body is inserted by the Kotlin string template as the literal text null, so the
        // page shows that word.
        return "<html>$head<body>$bodyHTML</body></html>"
    }


    override fun getLayoutId() = R.layout.fragment_hospital_features

    override fun newP(): DPresent? = DPresent()
}
