/*
 * Login screen offering password login and third-party login through the UMeng SDK for WeChat,
 * Sina and QQ. Password login posts the account and password; on success it stores the first
 * returned profile with Preferences, opens MainActivity when needNewTask is true, and finishes.
 * Third-party login gathers profile fields into the shared map in AuListener and then calls
 * thirdLogin. If the server returns login_type "false", BindPhoneActivity is opened for request
 * 101, and the phone and code it returns are added to the same map before thirdLogin runs again.
 */
package com.live.tobebeauty.activity.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.LicenceActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : XActivity<DPresent>() {

    /**
     * Read from the "needNewTask" extra and true by default. When it is false, a successful login
     * just finishes and returns to the screen that launched login.
     */
    var needNewTask = true
    /**
     * Shared by the third-party flow: AuListener adds profile and openid keys, onActivityResult
     * adds phone and code, and thirdLogin sends the whole map.
     */
    var map: MutableMap<String, String> = mutableMapOf()
    override fun initData(savedInstanceState: Bundle?) {

        needNewTask = intent.getBooleanExtra("needNewTask", true)
        // Seeds the "phone" key so every thirdLogin request carries it; onActivityResult
        // overwrites it after binding.
        map.put("phone","")
        loginGo.setOnClickListener {
            login()
        }

        loginReg.setOnClickListener {
            startActivity<Register1Activity>()
        }

        loginForget.setOnClickListener {
            startActivity<Forget1Activity>()
        }

        loginWX.setOnClickListener {
            // The profile arrives asynchronously in AuListener.onComplete; the SDK relies on
            // onActivityResult below to deliver it.
            UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, AuListener(this@LoginActivity))
        }
        loginSina.setOnClickListener {
            UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.SINA, AuListener(this@LoginActivity))
        }
        loginQQ.setOnClickListener {
            UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.QQ, AuListener(this@LoginActivity))
        }
        loginEye.setOnCheckedChangeListener { _, b ->
            if (b) {
                loginPassword.inputType = EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                // Restores masked input by combining the password variation with the text class.
                loginPassword.inputType = EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT
            }
        }
        // Needed for the ClickableSpans below to react to taps.
        loginLicence.movementMethod = LinkMovementMethod.getInstance()
        // The two clickable parts open LicenceActivity with "index" 0 and 1 respectively; the
        // other text is plain.
        loginLicence.text = SpanUtils().append("登录/注册代表您已同意").append("示例用户协议").setUnderline().setClickSpan(object : ClickableSpan() {
            override fun onClick(p0: View?) {
                startActivity<LicenceActivity>("index" to 0)
            }

        }).setForegroundColor(resources.getColor(R.color.defaultColor))
                .append("&").append("隐私条款").setClickSpan(object : ClickableSpan() {
            override fun onClick(p0: View?) {
                startActivity<LicenceActivity>("index" to 1)
            }

        }).setForegroundColor(resources.getColor(R.color.defaultColor)).create()

    }

    /**
     * Validates before any request: an empty account or a password under 6 characters stops with a
     * toast, so "abc12" (5 characters) never reaches the server.
     */
    fun login() {
        var account = loginAccount.text.toString()
        var password = loginPassword.text.toString()

        if (account.isEmpty()) {
            ToastUtils.showShort("请输入手机号或昵称")
            return
        } else if (password.length < 6 || password.isEmpty()) {
            ToastUtils.showShort("请检查密码")
            return
        }

        // A local map, separate from the third-party map field. The account text is always sent
        // under "telephone".
        var map = mutableMapOf<String, String>()
        map["password"] = password
        map["telephone"] = account
        Api.format(this, Api.commonApi.login(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        // Shows the exception message directly rather than passing it to
                        // Api.judgeError.
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            t?.data?.let {
                                // A success result with an empty data list is treated like a
                                // failure and only shows t.msg. Otherwise only the first element
                                // is stored.
                                if (it.isNotEmpty()) {
                                    Preferences.setUserProfile(it[0])
                                    if (needNewTask){
                                        // These flags start or bring forward MainActivity in a new
                                        // task and clear the activities above it.
                                        startActivity(context.intentFor<MainActivity>().clearTop().singleTop().newTask())
                                    }
                                    // Runs whether or not MainActivity was started.
                                    finish()
                                } else {
                                    ToastUtils.showShort(t.msg)
                                }
                            }
                        } else {
                            ToastUtils.showShort(t?.msg)
                        }
                    }

                })
    }

    /**
     * Called from AuListener with the platform fields, and again from onActivityResult once phone
     * and code have been added.
     */
    fun thirdLogin(map: Map<String, String>) {
        Api.format(this, Api.commonApi.thirdLogin(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            t?.data?.let {
                                if (it.isNotEmpty()) {
                                    // A login_type of the string "false" means a phone must be
                                    // bound first. Nothing is stored yet; the flow resumes in
                                    // onActivityResult with request code 101.
                                    if (it[0].login_type == "false"){
                                        startActivityForResult<BindPhoneActivity>(101)
                                    }else{
                                        Preferences.setUserProfile(it[0])
                                        if (needNewTask){
                                            // Unlike password login, this intent adds no newTask
                                            // flag.
                                            startActivity(context.intentFor<MainActivity>().clearTop().singleTop())
                                        }
                                        finish()
                                    }
                                } else {
                                    ToastUtils.showShort(t.msg)
                                }
                            }
                        } else {
                            ToastUtils.showShort(t?.msg)
                        }
                    }

                })
    }

    /**
     * Keeps a reference to the activity and writes into its map. Only onComplete continues the
     * flow; the other callbacks just log.
     */
    class AuListener(var context: LoginActivity) : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
            // Each !! throws if data is null or lacks "name", "iconurl" or "uid".
            context.map.put("nickname", data?.get("name")!!)
            context.map.put("head_img", data?.get("iconurl")!!)
            // The uid is stored under a platform-specific openid key. Any other platform adds no
            // openid but still calls thirdLogin.
            when (platform) {
                SHARE_MEDIA.WEIXIN -> {
                    context.map.put("wx_openid", data?.get("uid")!!)
                }
                SHARE_MEDIA.QQ -> {
                    context.map.put("qq_openid", data?.get("uid")!!)
                }
                SHARE_MEDIA.SINA -> {
                    context.map.put("weibo_openid", data?.get("uid")!!)
                }
                else -> {}
            }
            context.thirdLogin(context.map)

        }

        override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
            XLog.a("登录取消")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Int, t: Throwable?) {
            XLog.a("登录出错----" + t?.message)
        }

        override fun onStart(p0: SHARE_MEDIA?) {
            XLog.a("开始")
        }

    }

    /**
     * Forwarding to UMShareAPI is required for the authorization callbacks to fire; request 101 is
     * the phone-binding screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        if (requestCode == 101 && resultCode == Activity.RESULT_OK){
            // A missing "phone" or "code" extra throws here because of !!.
            map.put("phone",data?.getStringExtra("phone")!!)
            map.put("code",data?.getStringExtra("code")!!)
            // Retries with the same map, which keeps the platform fields from the first attempt.
            thirdLogin(map)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun newP(): IPresent? = DPresent()
}
