/*
 * First step of phone registration: the user enters a phone number and an area prefix, the server
 * confirms the number is not yet registered, and a register-type verification code is requested
 * for it. The calls run in the order isExist, then getCode, then startCounting, each started by
 * the previous step's success. currentAccount holds the number the code was sent to. Next only
 * opens Register2Activity, passing phone, area and code as extras, when a code has been typed and
 * the number field still equals currentAccount.
 */
package com.live.tobebeauty.activity.signin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.LicenceActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.country_view.CountryActivity

import kotlinx.android.synthetic.main.activity_register1.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class Register1Activity : XActivity<DPresent>() {

    /**
     * Number the last code request was made for. It is set before the request goes out and reset
     * to empty if the request fails, so an empty value means no code is in effect.
     */
    var currentAccount = ""

    override fun initData(savedInstanceState: Bundle?) {
        // The result arrives in onActivityResult, which ignores the request code 1.
        regisArea.setOnClickListener { startActivityForResult<CountryActivity>(1) }
        regisNext.setOnClickListener {
            if (Kits.noEmpty(this, regisAccount)) {
                // The typed code is only checked for being non-empty here and is forwarded as the
                // "code" extra. Editing the number after a code was sent blocks this step until a
                // new code is requested.
                if (regisCode.text.isEmpty() || regisAccount.text.toString() != currentAccount) {
                    ToastUtils.showShort("验证码验证失败")
                } else {
                    startActivity<Register2Activity>("phone" to regisAccount.text.toString(),
                            "area" to regisArea.text.toString(), "code" to regisCode.text.toString())
                }
            }
        }
        // A code is never requested directly; the existence check runs first.
        regisGetCode.setOnClickListener { isExist() }

        // Without LinkMovementMethod the ClickableSpans below would not receive taps.
        regisLicence.movementMethod = LinkMovementMethod.getInstance()
        // The first link opens LicenceActivity with index 0 and the second with index 1.
        regisLicence.text = SpanUtils()
                .append("注册代表您已同意").append("及美用户协议").setForegroundColor(resources.getColor(R.color.defaultColor))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View?) {
                        startActivity<LicenceActivity>("index" to 0)
                    }
                }).append("&").append("隐私条款").setForegroundColor(resources.getColor(R.color.defaultColor))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View?) {
                        startActivity<LicenceActivity>("index" to 1)
                    }
                }).create()

        regisService.setOnClickListener { PhoneUtils.dial(Preferences.servicePhone) }

    }

    fun isExist() {
        if (Kits.noEmpty(this, regisAccount)) {
            // The format check runs only after the empty check passes.
            if (!RegexUtils.isMobileSimple(regisAccount.text.toString())) {
                ToastUtils.showShort("请输入正确的手机格式")
                return
            }

            Api.format(this, Api.commonApi.phoneExist(regisAccount.text.toString()))
                    .subscribe(object : ApiSubscriber<Entity>() {
                        override fun onFail(error: NetError) {
                            ToastUtils.showShort(error.exception?.message)
                        }

                        override fun onNext(entity: Entity?) {
                            if (Api.REQUEST_SUCCESS == entity?.result) {
                                // Only the first data element's exist flag is read. "0" leads to a
                                // code request; any other value shows the already-registered
                                // message.
                                val bean = entity?.data!![0]
                                if (bean.exist == "0") {
                                    getCode()
                                } else {
                                    ToastUtils.showShort("该号码已注册")
                                }

                            } else {
                                ToastUtils.showShort(entity?.msg)
                            }
                        }
                    })
        }
    }

    fun getCode() {
        // The format is checked again here, independently of isExist.
        if (!RegexUtils.isMobileSimple(regisAccount.text.toString())) {
            ToastUtils.showShort("请输入正确的号码")
            return
        }
        currentAccount = regisAccount.text.toString()
        Api.format(this, Api.commonApi.getCode(currentAccount, "register"))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onNext(entity: ObjectEntity?) {
                        if (Api.REQUEST_SUCCESS == entity?.result) {
                            // The countdown starts only on success, so after a failure the button
                            // stays enabled and currentAccount is cleared.
                            startCounting()
                        } else {
                            currentAccount = ""
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                        currentAccount = ""
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            // Any OK result replaces the area text, even when the "countryNumber" extra is absent.
            regisArea.text = data?.getStringExtra("countryNumber")
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int = R.layout.activity_register1

    fun startCounting() {
        // The first onTick comes right after start and disables the button, so the button cannot
        // start a second timer while one is running.
        TimeCount().start()
    }

    /**
     * Runs 60000 ms with 1000 ms ticks. For example, 59400 ms remaining shows "59秒" because of
     * integer division.
     */
    private inner class TimeCount : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            regisGetCode.textColor = Color.parseColor("#fb0652")//设置可点击
            regisGetCode.isEnabled = true
            regisGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            regisGetCode.textColor = Color.parseColor("#ababab")
            regisGetCode.text = "${millisUntilFinished / 1000}秒"
            regisGetCode.isEnabled = false//设置不可点击
        }
    }
}
