/*
 * Shows a web page whose address comes from the server, in an X5 WebView inside this fragment.
 * initData turns on JavaScript and sets up the clients. It then turns the "title" argument into a
 * web_type code through switchType. getURL sends that code with the user id and, on success, loads
 * the returned web_url into the same view. The title argument must be present, or the double-bang
 * in initData throws.
 */
package com.live.tobebeauty.fragment

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.tencent.smtt.sdk.WebChromeClient
import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment : XFragment<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        fragmentWeb.settings.javaScriptEnabled = true
        // Returning false lets the WebView follow link navigations itself, so pages opened from
        // the loaded document stay in this fragment.
        fragmentWeb.webViewClient = object :com.tencent.smtt.sdk.WebViewClient(){

            override fun shouldOverrideUrlLoading(p0: com.tencent.smtt.sdk.WebView?, url: String?): Boolean {
                return false
            }
        }
        fragmentWeb.webChromeClient =object :WebChromeClient(){
            override fun onProgressChanged(p0: com.tencent.smtt.sdk.WebView?, p1: Int) {
                super.onProgressChanged(p0, p1)
            }
        }

        switchType(arguments!!.getString("title")!!)
    }

    fun switchType(title: String) {
        var type = ""
        // A title that matches none of the labels leaves type as the empty string, and that empty
        // value is what gets sent as web_type.
        when (title) {
            "投保协议" -> type = "1"
            "及美用户协议" -> type = "2"
            "隐私条款" -> type = "3"
            "分期" -> type = "5"
            "美券使用说明" -> type = "6"
            "安心保" -> type = "7"
            "闪电退" -> type = "8"
            "案例奖" -> type = "9"
            "红包使用说明" -> type = "10"
            "活动规则" -> type = "11"
            "会员级别" -> type = "12"
            "关于我们" -> type = "13"
        }
        getURL(type)

    }

    fun getURL(type: String) {
        val map = mutableMapOf<String,String>()
        // The request carries the stored user id along with the type code.
        map["user_id"] = Preferences.getUserID()
        map["web_type"] = type

        Api.format(this, Api.commonApi.getWebViewUrl(map)).subscribe(object :ApiSubscriber<ObjectEntity>(){

            override fun onNext(t: ObjectEntity?) {
                // Only a result equal to Api.REQUEST_SUCCESS loads a page; any other result or a
                // null response leaves the view as it was.
                if (Api.REQUEST_SUCCESS == t?.result)
                    fragmentWeb.loadUrl(t?.data?.web_url)

            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }

    override fun getLayoutId() = R.layout.fragment_webview
    override fun newP(): DPresent? {
        return DPresent()
    }
}
