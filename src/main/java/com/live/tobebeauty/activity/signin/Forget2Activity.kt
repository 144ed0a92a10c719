/*
 * Final step of a password reset. It checks the two entered passwords, then submits the new one
 * together with the "telephone" and "code" extras from the launching intent. On a successful
 * response it returns RESULT_OK to the caller and closes; on any other response the server message
 * is only toasted.
 */
package com.live.tobebeauty.activity.signin

import android.app.Activity
import android.os.Bundle
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import kotlinx.android.synthetic.main.activity_forget2.*

class Forget2Activity : XActivity<DPresent>() {


    override fun initData(savedInstanceState: Bundle?) {
        forgetGo.setOnClickListener {
                // Validation continues only when Kits.noEmpty accepts both fields.
                if (Kits.noEmpty(this,forgetPassword,forgetNewPassword)){
                    // Only forgetPassword is length-checked, but the equality check that follows
                    // makes the rule cover both fields. For example, "12345" is rejected here,
                    // while "123456" against "123457" fails at the mismatch.
                    if (forgetPassword.text.toString().length < 6) {
                        ToastUtils.showShort("密码长度应不小于6位!")
                    } else if (forgetPassword.text.toString() != forgetNewPassword.text.toString()) {
                        ToastUtils.showShort("密码不一致!")
                    } else {
                        resetPassword()
                    }
                }
        }
    }

    fun resetPassword() {
        // forgetNewPassword is known to equal forgetPassword at this point; the phone and code
        // come from intent extras set by the previous screen.
        Api.format(this, Api.commonApi.changePassword(forgetNewPassword.text.toString(),"",intent.getStringExtra("telephone"),intent.getStringExtra("code")))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        // The message is shown whatever the result; only REQUEST_SUCCESS sets the
                        // result and finishes.
                        ToastUtils.showShort(t?.msg)
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                })
    }

    override fun getLayoutId(): Int = R.layout.activity_forget2

    override fun newP(): IPresent? = DPresent()
}
