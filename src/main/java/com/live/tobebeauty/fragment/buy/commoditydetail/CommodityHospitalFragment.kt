/*
 * Shows a hospital's brief introduction by loading a server-rendered HTML page into a WebView
 * fitted to the screen width. setFeature stores the hospital id, which initData reads once to
 * build the request URL.
 */
package com.live.tobebeauty.fragment.buy.commoditydetail

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import com.live.tobebeauty.R
import com.tencent.smtt.sdk.WebSettings
import kotlinx.android.synthetic.main.fragment_commodity_hospital.*

class CommodityHospitalFragment : XFragment<DPresent>() {

    var feature = ""
    var hospitalId = ""

    // Call this before the view is created; initData reads hospitalId only once, so a later call
    // does not reload the page.
    fun setFeature(feature: String, hospitalId: String) {
        this.feature = feature
        this.hospitalId = hospitalId
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_hospital
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Wide viewport plus overview mode render the page at its own viewport width and zoom out
        // to fit the screen, and NARROW_COLUMNS reflows text to the screen width.
        commodityHospitalFeature.settings.useWideViewPort = true
        commodityHospitalFeature.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        commodityHospitalFeature.settings.loadWithOverviewMode = true
        // The id is appended without encoding, after API_BASE_URL and
        // get_hospital_brief_html?hospital_id=.
        commodityHospitalFeature.loadUrl(com.live.tobebeauty.net.Api.API_BASE_URL + "get_hospital_brief_html?hospital_id="+hospitalId)
    }

    private fun getHtmlData(bodyHTML: String): String {
        val head = "<head><style>img{width:100%; height:auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }


    override fun newP(): IPresent? {
        return DPresent()
    }

}
