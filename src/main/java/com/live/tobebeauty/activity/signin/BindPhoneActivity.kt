/*
 * Collects a phone number and an SMS code and returns them to the caller as a result, without
 * checking the code itself. Get-code checks the number with a simple mobile regex, records it in
 * currentAccount and requests a "register" code. Success starts a 60-second countdown that
 * disables the button, and failure clears currentAccount. Next succeeds only while the field still
 * equals currentAccount and a code has been typed. The country picker's result fills bindArea.
 */
package com.live.tobebeauty.activity.signin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import cn.droidlover.xdroidmvp.kits.Kits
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
import com.live.tobebeauty.view.country_view.CountryActivity
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class BindPhoneActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {
        bindArea.setOnClickListener {
            // onActivityResult does not check this request code 1, so any RESULT_OK result writes
            // countryNumber into bindArea.
            startActivityForResult<CountryActivity>(1)
        }

        bindGetCode.setOnClickListener {
            if (RegexUtils.isMobileSimple(bindAccount.text.toString())) {
                // Recorded before the request so it names the number the code was sent to.
                currentAccount = bindAccount.text.toString()
                Api.format(this, Api.commonApi.getCode(currentAccount, "register")).subscribe(object : ApiSubscriber<ObjectEntity?>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                        // Cleared so bindNext cannot pass for a number that never received a code.
                        currentAccount = ""
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            startCounting()
                        } else {
                            ToastUtils.showShort(t?.msg)
                            currentAccount = ""
                        }
                    }

                })
            } else {
                ToastUtils.showShort("请输入正确的号码")
            }
        }

        bindNext.setOnClickListener {
            if (Kits.noEmpty(this, bindAccount)) {
                if (bindAccount.text.toString() == currentAccount && bindCode.text.isNotEmpty()) {
                    // The caller receives the extras "phone" and "code" and must verify the code
                    // itself.
                    setResult(Activity.RESULT_OK, Intent().putExtra("phone", currentAccount).putExtra("code", bindCode.text.toString()))
                    finish()
                } else {
                    ToastUtils.showShort("验证码验证失败")
                }
            }

        }
    }

    fun startCounting() {
        TimeCount().start()
    }

    /**
     * Example: a code for number A succeeds, then the user edits the field to B. B no longer
     * equals currentAccount, so bindNext shows the failure toast until a new code is requested for
     * B.
     */
    var currentAccount = ""

    /**
     * Example: 60000 ms total with 1000 ms ticks. A tick at 59999 ms left shows 59999 / 1000 = 59
     * seconds, because integer division truncates.
     */
    private inner class TimeCount(millisInFuture: Long = 60000, countDownInterval: Long = 1000) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔

        override fun onFinish() {//计时完毕时触发
            // Re-enables the button and restores its label, so a new TimeCount can be started by
            // the next successful request.
            bindGetCode.textColor = Color.parseColor("#fb0652")
            bindGetCode.isEnabled = true
            bindGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            bindGetCode.textColor = Color.parseColor("#ababab")
            bindGetCode.text = (millisUntilFinished / 1000).toString() + "秒"
            // Disabling on every tick keeps the button locked for the whole countdown.
            bindGetCode.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra may be missing, in which case bindArea is set to null text.
        if (resultCode == Activity.RESULT_OK) bindArea.text = data?.getStringExtra("countryNumber")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
