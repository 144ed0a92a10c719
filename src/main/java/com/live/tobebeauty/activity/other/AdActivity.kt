/*
 * Shows an ad's detail screen. `initData` first hooks a recommendation list adapter to the
 * recycler view, then requests the ad named by the "ad_id" intent extra. A "success" reply fills
 * the list, the nav title, the tag label and a web view with the ad's HTML. The progress dialog
 * opens before the request and is dismissed in both the failure and the success callbacks.
 * `getHtmlData` wraps the HTML so images scale to the screen width.
 */
package com.live.tobebeauty.activity.other

import android.os.Bundle

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyRecommendAdapter
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api

import kotlinx.android.synthetic.main.activity_ad.*

class AdActivity : XActivity<DPresent>() {
    lateinit var commodityAdapter: BuyRecommendAdapter

    /**
     * 初始化数据
     */
    override fun initData(savedInstanceState: Bundle?) {
        // The adapter must exist before `getAdDetail` runs, because `onNext` calls `setData` on
        // this lateinit field.
        commodityAdapter = BuyRecommendAdapter(this)
        adRec.verticalLayoutManager(this)
        adRec.adapter = XRecyclerAdapter(commodityAdapter)

        getAdDetail()
    }

    /**
     * 获取广告的详情
     */
    fun getAdDetail() {
        DialogMaker.showProgressDialog(this)
        Api.format(this, Api.commonApi.getAdDetail(intent.getStringExtra("ad_id"))).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                DialogMaker.dismissProgressDialog()
                // A null reply or any result other than "success" only closes the dialog and
                // leaves the views unfilled.
                if (t != null && t.result == "success") {
                    commodityAdapter.setData(t.data.list)
                    adNav.setTitleText(t.data.title)
                    // Passing false drops the body's margin and padding, so the ad content sits
                    // flush with the web view edges.
                    adWeb.loadDataWithBaseURL(null, getHtmlData(t.data.ad_web_content, false), "text/html", "utf-8", null)
                    adTag.text = t.data.tag_name
                }
            }

        })
    }

    /*
    * 添加 CSS 样式,使图片适应屏幕宽度
    * */
    fun getHtmlData(bodyHTML: String, needMargin: Boolean = true): String {
        val head = ("<head>"
                + "<style>img{max-width: 100%; width:auto; height: auto;}" + "</style>"
                + "</head>")

        // Example: ("<p>x</p>", false) gives "<html><head>…</head><body style = 'margin: 0;
        // padding: 0'><p>x</p></body></html>", while true gives "<body >".
        return ("<html>" + head + "<body " + (if (needMargin) "" else "style = 'margin: 0; padding: 0'") + ">" + bodyHTML + "</body>" + "</html>")
    }

    override fun newP(): DPresent? = DPresent()

    override fun getLayoutId(): Int = R.layout.activity_ad
}
