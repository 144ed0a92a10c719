/*
 * Runs the first step of a password reset. It requests a "forget" SMS code for a valid-looking
 * mobile number, then on next passes the number and the typed code to Forget2Activity. It shares
 * BindPhoneActivity's rule that next is accepted only while the field still matches currentAccount
 * and a code is present. A refused request clears currentAccount without showing any message. A
 * RESULT_OK from the next step also closes this screen.
 */
package com.live.tobebeauty.activity.signin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import kotlinx.android.synthetic.main.activity_forget1.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class Forget1Activity : XActivity<DPresent>() {

    /**
     * Holds the number a code was last requested for. It is set before the request and cleared on
     * failure, so it stays non-empty only for a pending or successful request.
     */
    var currentAccount = ""

    override fun initData(savedInstanceState: Bundle?) {
        forgetNext.setOnClickListener {
            // Editing the number after requesting a code breaks the match, so a new code must be
            // requested.
            if (forgetAccount.text.toString() == currentAccount && forgetCode.text.isNotEmpty()) {
                // Forget2Activity gets "telephone" and "code". The code is not checked on this
                // screen.
                startActivityForResult<Forget2Activity>(1, "telephone" to currentAccount, "code" to forgetCode.text.toString())
            } else {
                ToastUtils.showShort("验证码验证失败")
            }
        }

        forgetGetCode.setOnClickListener {
            getCode()
        }
    }

    fun getCode() {
        if (RegexUtils.isMobileSimple(forgetAccount.text.toString())) {
            currentAccount = forgetAccount.text.toString()
            // The "forget" type is the only difference from the registration request in
            // BindPhoneActivity.
            Api.format(this, Api.commonApi.getCode(currentAccount, "forget")).subscribe(object : ApiSubscriber<ObjectEntity?>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                    currentAccount = ""
                }

                override fun onNext(t: ObjectEntity?) {
                    if (Api.REQUEST_SUCCESS == t?.result) {
                        startCounting()
                    } else {
                        // Unlike BindPhoneActivity, the server's message is not shown here; only
                        // currentAccount is cleared.
                        currentAccount = ""
                    }
                }

            })
        } else {
            ToastUtils.showShort("请输入正确的号码")
        }
    }

    fun startCounting() {
        TimeCount().start()
    }

    /**
     * Example: 60000 ms in 1000 ms steps, so the label counts down from about 59 seconds and the
     * button stays disabled until onFinish.
     */
    private inner class TimeCount(millisInFuture: Long = 60000, countDownInterval: Long = 1000) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔

        override fun onFinish() {//计时完毕时触发
            forgetGetCode.textColor = Color.parseColor("#fb0652")
            forgetGetCode.isEnabled = true
            forgetGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            forgetGetCode.textColor = Color.parseColor("#ababab")
            forgetGetCode.text = (millisUntilFinished / 1000).toString() + "秒"
            forgetGetCode.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked, so any OK result from the launched screen finishes this
        // step as well, returning the user past the reset flow.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget1
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
