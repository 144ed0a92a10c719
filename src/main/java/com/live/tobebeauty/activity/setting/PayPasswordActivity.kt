/*
 * Lets the user set a six-digit payment password or change an existing one. The mode depends on
 * whether the cached profile already holds a pay_passwd. initData relabels the two grid inputs for
 * change mode and checks them on click. changePayPassword then posts the request and, on success,
 * writes the new password into the cached profile, so the next visit opens in change mode.
 */
package com.live.tobebeauty.activity.setting

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.jungly.gridpasswordview.GridPasswordView
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

class PayPasswordActivity : XActivity<DPresent>() {

    override fun getLayoutId(): Int = R.layout.activity_pay_password

    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        // In change mode the first grid holds the old password and the second holds the new one;
        // otherwise the second grid confirms the first.
        if (Preferences.getUserProfile().pay_passwd.isNotEmpty()) {
            findViewById<TextView>(R.id.payPassFirstText).text = "请输入原支付密码"
            findViewById<TextView>(R.id.payPassSecText).text = "请输入新支付密码"
            findViewById<Button>(R.id.payPassGo).text = "修改支付密码"
        }
        val firstPassword: String = findViewById<GridPasswordView>(R.id.payPassFirst).passWord
        findViewById<Button>(R.id.payPassGo).setOnClickListener {
            val first: String = findViewById<GridPasswordView>(R.id.payPassFirst).passWord
            val sec: String = findViewById<GridPasswordView>(R.id.payPassSec).passWord
            // The mode is read from the profile again at click time. Change mode rejects an
            // unchanged password (old "111111", new "111111"), and set mode rejects a confirmation
            // that differs from the first entry.
            if (Preferences.getUserProfile().pay_passwd.isNotEmpty()) {
                if (first == sec) {
                    ToastUtils.showShort("新旧密码相同")
                    return@setOnClickListener
                }
            } else if (first != sec) {
                ToastUtils.showShort("两次密码不一致")
                return@setOnClickListener
            }
            // Both entries must be exactly six characters; the same prompt appears whichever grid
            // is short.
            if (first.isNotEmpty() && first.length == 6) {
                if (sec.isNotEmpty() && sec.length == 6) {
                    changePayPassword()
                } else {
                    ToastUtils.showShort("请输入6位密码")
                }
            } else {
                ToastUtils.showShort("请输入6位密码")
            }
        }
    }

    fun changePayPassword() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["user_id"] = Preferences.getUserID()
        // The second grid holds the password being stored in both modes: the confirmation in set
        // mode, the new password in change mode.
        map["pay_passwd"] = findViewById<GridPasswordView>(R.id.payPassSec).passWord
        // old_pay_passwd is sent only when a password already exists; first "111111" and second
        // "222222" send pay_passwd 222222 with old_pay_passwd 111111.
        if (Preferences.getUserProfile().pay_passwd.isNotEmpty()) map["old_pay_passwd"] = findViewById<GridPasswordView>(R.id.payPassFirst).passWord
        Api.format(this, Api.getCommonApi().updatePayPassword(map)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: Entity?) {
                // The profile is updated and the screen closed only when Api.judge accepts the
                // response; otherwise the user stays here.
                if (Api.judge(t)) {
                    ToastUtils.showShort("支付密码设置成功")
                    val data: Entity.DataBean = Preferences.getUserProfile()
                    data.pay_passwd = map["pay_passwd"]!! as String
                    Preferences.setUserProfile(data)
                    finish()
                }
            }
        })
    }
}
