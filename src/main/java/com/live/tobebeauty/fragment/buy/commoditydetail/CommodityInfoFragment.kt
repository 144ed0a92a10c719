/*
 * Shows a product description in a WebView: setHtml keeps the HTML body, and initData wraps it in
 * a full page and loads it. setHtml therefore has to be called before initData, which is the only
 * place the stored body is loaded.
 */
package com.live.tobebeauty.fragment.buy.commoditydetail

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import com.live.tobebeauty.R
import kotlinx.android.synthetic.main.fragment_commodity_info.*

/**
 * The "商品介绍" tab: shows the goods_desc HTML given to setHtml before the view is created.
 */
class CommodityInfoFragment : XFragment<DPresent>() {

    private var html = ""

    fun setHtml(html: String) {
        this.html = html
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commodity_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        commodityInfoWeb.loadDataWithBaseURL(null, getHtmlData(html), "text/html", "utf-8", null)
    }

    private fun getHtmlData(bodyHTML: String): String {
        // Every img is stretched to the page width with auto height, so wide photos keep their
        // shape without overflowing; the body "<p>x</p>" becomes
        // "<html><head>…</head><body><p>x</p></body></html>".
        val head = "<head><style>img{width:100%; height:auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
