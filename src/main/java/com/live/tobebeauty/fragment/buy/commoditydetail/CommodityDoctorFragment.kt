/*
 * Shows a doctor's brief introduction by loading a server-rendered HTML page into a WebView. The
 * page is chosen only by doctorId, which setFeature stores and initData reads once when the view
 * is set up.
 */
package com.live.tobebeauty.fragment.buy.commoditydetail

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import com.live.tobebeauty.R
import kotlinx.android.synthetic.main.fragment_commodity_doctor.*

class CommodityDoctorFragment : XFragment<DPresent>() {

    var feature = ""
    var doctorId = ""

    // initData builds the URL from doctorId, so call this before the view is created or doctor_id
    // is sent empty.
    fun setFeature(feature: String, doctorId: String) {
        this.feature = feature
        this.doctorId = doctorId
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_doctor
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The id is appended without encoding; for example, doctorId "12" requests API_BASE_URL
        // followed by get_doctor_brief_html?doctor_id=12.
        commodityDoctorFeature.loadUrl(com.live.tobebeauty.net.Api.API_BASE_URL + "get_doctor_brief_html?doctor_id="+doctorId)
    }

    private fun getHtmlData(bodyHTML: String): String {
        val head = "<head><style>img{max-width: 100%; width:auto; height: auto;} p{font-size:20px;color:#666}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

}
