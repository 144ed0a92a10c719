/*
 * Shows a web page in a Tencent X5 WebView, either from a URL passed directly in the intent or
 * from one fetched from the server. initData reads the title and the needRequest flag, then does
 * one of two things. Either it calls switchType, which maps the title to a web_type code and calls
 * getURL, which requests the page URL with the user id and loads the result. Or it loads the
 * intent's url extra directly. A placeholder view is shown until loading progress reaches 100. One
 * title also adds a rules link and a JavaScript bridge whose share() opens the invite share popup.
 */
package com.live.tobebeauty.activity.other

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_webview.*
import org.jetbrains.anko.startActivity

class WebViewActivity : XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {

        window.setFormat(PixelFormat.TRANSLUCENT)
        val title = intent.getStringExtra("title")
        title?.let {
            webNav.setTitleText(title)
        }


        // needRequest defaults to true, so callers that pass only a title get the server-resolved
        // URL; the url extra is used only when false is passed.
        val needRequest = intent.getBooleanExtra("needRequest", true)
        if (needRequest) {
            switchType(title)
        } else {
            webWeb.loadUrl(intent.getStringExtra("url"))
        }


        // These settings and clients are applied after the load call above, within the same
        // initData call.
        val mWebSettings = webWeb.settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.loadWithOverviewMode = true
        webWeb.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView itself load each navigated URL instead of handing
            // it elsewhere.
            override fun shouldOverrideUrlLoading(p0: WebView?, p1: String?): Boolean {
                return false
            }
        }
        webWeb.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress at or above 100 hides the placeholder that initData shows at its end.
                if (newProgress >= 100) {
                    webEmpty.hide()
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        webEmpty.show()
    }

    /**
     * An unmatched title leaves type at its initial value, and getURL is still called with it.
     */
    fun switchType(title: String) {
        var type = ""
        when (title) {
            "会员级别" -> type = "12"
            "及美用户协议" -> type = "2"
            "隐私条款" -> type = "3"
            "投保协议" -> type = "1"
            "邀请好友" -> {
                type = "4"
                webNav.setRightText("活动规则")
                webNav.setRightTextClickListener(View.OnClickListener {
                    startActivity<WebViewActivity>("title" to "活动规则")
                })
                // Registered under the name "native", so page scripts call native.share(); this
                // activity is passed as the bridge's context.
                webWeb.addJavascriptInterface(AndroidtoJs(this), "native")
            }
            "美券使用说明" -> type = "6"
            "分期" -> type = "5"
            "安心保" -> type = "7"
            "闪电退" -> type = "8"
            "案例奖" -> type = "9"
            "红包使用说明" -> type = "10"
            "活动规则" -> type = "11"
            "关于我们" -> type = "13"
            "限额说明" -> type = "14"
        }
        getURL(type)
    }

    /**
     * When the result is not REQUEST_SUCCESS, nothing is loaded and the placeholder stays visible.
     */
    fun getURL(type: String) {
        val map = mutableMapOf<String, String>()
        map["user_id"] = Preferences.userID
        map["web_type"] = type
        Api.format(
                this, Api.commonApi.getWebViewUrl(map)
        ).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onNext(t: ObjectEntity?) {
                if (Api.REQUEST_SUCCESS == t?.result) {
                    // For type "4" the user id is appended as a query string, e.g. a web_url of
                    // /invite with user id 42 becomes /invite?user_id=42.
                    if (type == "4") {
                        webWeb.loadUrl(
                                "${t?.data?.web_url}" + "?user_id=${Preferences.userID}"
                        )
                    } else {
                        webWeb.loadUrl(t?.data?.web_url)
                    }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    /**
     * share casts context to Activity, so the bridge must be built with an Activity instance.
     */
    open class AndroidtoJs(var context: Context) {

        @JavascriptInterface
        open fun share() {
            CommonUtil.initSharePop(context as Activity, CommonUtil.SHARETYPE.INVITE, Preferences.userID, "小伙伴们都在用它悄悄变美，看是谁送你2599元红包礼券？", "上及美，变美有秘诀！医美整形严选电商，好而不贵，让美丽透明可及！")
        }
    }
}
