/*
 * Changes the user's password from three text fields when the change button is tapped. Three
 * checks run first: that no field is empty, that the MD5 of the old password matches the stored
 * hash, and that both new entries are equal. Only then are the new password, old password and
 * account sent to the server. On success the MD5 of the new password replaces the stored hash and
 * the screen closes.
 */
package com.live.tobebeauty.activity.setting

import android.os.Bundle
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        changeGo.setOnClickListener {
            changePassword()
        }
    }

    fun changePassword() {
        val old = changeOld.text.toString()
        val new1 = changeNew.text.toString()
        val new2 = changeNewConfirm.text.toString()
        // Kits.noEmpty checks all three fields at once; if any fails, changePassword returns
        // before any comparison or request.
        if (!Kits.noEmpty(
                        this, changeOld, changeNew, changeNewConfirm
                )) {
            return
        }

        // The old password is checked locally against the stored MD5 hex, so a mismatch never
        // reaches the server.
        if (EncryptUtils.encryptMD5ToString(old) != Preferences.userPassword) {
            ToastUtils.showShort("旧密码错误")
        } else if (new1 != new2) {
            ToastUtils.showShort("新密码不一致")
        } else {
            // Both passwords are sent as entered, not hashed, in the order new, old, account.
            Api.format(this, Api.commonApi.changePassword(new1, old, Preferences.userAccount)).subscribe(object : ApiSubscriber<Entity>() {
                override fun onNext(t: Entity?) {
                    ToastUtils.showShort(t?.msg)
                    if (Api.REQUEST_SUCCESS == t?.result) {
                        // The stored hash is updated only on success, so the next change compares
                        // against the new password.
                        Preferences.userPassword = EncryptUtils.encryptMD5ToString(new1)
                        finish()
                    }
                }

                override fun onFail(error: NetError) {
                    // On failure the exception message is shown and the activity stays open for
                    // another attempt.
                    ToastUtils.showShort(error.exception?.message)
                }
            })
        }
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }
}
