/*
 * Lets a signed-in user rebind their phone number. A code is first requested for the typed number,
 * and that number is remembered in currentAccount. Submitting checks that the field still holds
 * that number and that a code was entered. It then asks the server whether the number is already
 * bound, and only calls update if it is not. A successful update logs the user out and restarts
 * MainActivity in a new task. A 60-second TimeCount locks the get-code button after each
 * successful code request, and the area code comes back from CountryActivity through
 * onActivityResult.
 */
package com.live.tobebeauty.activity.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.country_view.CountryActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class ChangePhoneActivity : XActivity<DPresent>() {
    /**
     * Number the last code was requested for. It is set before the request and reset to "" when
     * the request fails or the server result is not success, and submission only proceeds while
     * the typed number equals it.
     */
    var currentAccount: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone
    }

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        changePhoneArea.setOnClickListener {
            // Request code 1. onActivityResult checks only resultCode, not this request code.
            startActivityForResult<CountryActivity>(1)
        }

        changeGo.setOnClickListener {
            // Editing the number after requesting a code is rejected. For example, a code sent to
            // 13800000000 followed by typing 13900000000 gives a toast and returns.
            if (changePhoneAccount.text.toString() != currentAccount || changePhoneCode.text.isEmpty()) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // The progress dialog is dismissed in phoneExist only on the already-bound branch.
            DialogMaker.showProgressDialog(this)
            phoneExist()
        }

        changeService.setOnClickListener {
            val source = ConsultSource("", "", "custom information string")
            Unicorn.openServiceActivity(context, "顾问", source)
        }

        changePhoneGetCode.setOnClickListener {
            getCode()
        }
    }

    /**
     * Validates the number with RegexUtils.isMobileSimple and records it, then requests a code
     * with the "forget" type. The countdown starts only when the result equals
     * Api.REQUEST_SUCCESS.
     */
    fun getCode() {
        if (!RegexUtils.isMobileSimple(changePhoneAccount.text.toString())) {
            ToastUtils.showShort("请输入正确的号码")
            return
        }
        // Set before the request so the later submit check compares against the number actually
        // sent.
        currentAccount = changePhoneAccount.text.toString()
        Api.format(this, Api.commonApi.getCode(currentAccount, "forget"))
            .subscribe(object : ApiSubscriber<ObjectEntity>() {
                override fun onNext(t: ObjectEntity?) {
                    if (Api.REQUEST_SUCCESS == t?.result) {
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

    fun startCounting() {
        TimeCount().start()
    }

    /**
     * Sends the stored user ID, the new number, the area text and the code. If Api.judge accepts
     * the response, the session is cleared and MainActivity starts with CLEAR_TASK and NEW_TASK,
     * so no earlier screen stays on the back stack.
     */
    private fun update() {
        Api.format(
            this,
            Api.commonApi.updateUserTel(
                Preferences.userID,
                changePhoneAccount.text.toString(),
                changePhoneArea.text.toString(),
                changePhoneCode.text.toString()
            )
        ).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    ToastUtils.showShort("请重新登录")
                    Preferences.logout()
                    val intent = Intent(this@ChangePhoneActivity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    fun phoneExist() {
        Api.format(
            this,
            Api.commonApi.phoneExist(
                changePhoneAccount.text.toString()
            )
        ).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                // Only an exist value of "1" in the first data item blocks the change. A null
                // entity or null data makes the comparison false, and update runs.
                if (t?.data?.get(0)?.exist == "1") {
                    DialogMaker.dismissProgressDialog()
                    ToastUtils.showShort("该手机号已绑定")
                } else {
                    update()
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     * Runs 60,000 ms with 1,000 ms ticks. onTick shows the remaining whole seconds (59,400 ms left
     * gives "59秒") and keeps the button disabled until onFinish re-enables it and restores its
     * label.
     */
    private inner class TimeCount : CountDownTimer(1000 * 60.toLong(), 1000) {

        override fun onFinish() {
            changePhoneGetCode.textColor = Color.parseColor("#fb0652")
            changePhoneGetCode.setEnabled(true)
            changePhoneGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            changePhoneGetCode.textColor = Color.parseColor("#ababab")
            changePhoneGetCode.text = (millisUntilFinished / 1000).toString() + "秒"
            changePhoneGetCode.setEnabled(false)
        }

    }

    /**
     * Any OK result overwrites the area text with the "countryNumber" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            changePhoneArea.text = data?.getStringExtra("countryNumber")
        }
    }

}
