/*
 * Second registration step. existNickname, register and login run in that order, each started from
 * the previous step's success callback. register sends the password, nickname, invite code and the
 * phone, area and code extras from Register1Activity. login then uses the same phone and password,
 * stores the first returned profile in Preferences and opens MainActivity.
 */
package com.live.tobebeauty.activity.signin

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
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

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_register2.*

import org.jetbrains.anko.startActivity

class Register2Activity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {
        // The nickname is checked before the password length, so a short password is only reported
        // after the nickname passes.
        regisGo.setOnClickListener { existNickname() }

        regisLicence.movementMethod = LinkMovementMethod.getInstance()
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
    }

    fun existNickname() {
        Api.format(this, Api.commonApi.nickNameExist(regisNickname.text.toString()))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(entity: Entity?) {
                        if (Api.judge(entity)) {
                            // Only exist == "1" blocks the flow. If data is missing or holds any
                            // other value, register still runs.
                            if (entity?.data?.get(0)?.exist == "1") {
                                ToastUtils.showShort("昵称已被注册")
                                return
                            }
                            register()
                        }
                    }

                    // A network failure shows no message and ends the chain.
                    override fun onFail(error: NetError) {
                    }
                })
    }

    fun register() {
        // A password shorter than 6 characters, such as "12345", is rejected before any request is
        // made.
        if (regisPassword.text.toString().length < 6) {
            ToastUtils.showShort("请输入至少为6位的密码")
            return
        }


        if (Kits.noEmpty(this, regisPassword)) {
            run {
                // The phone, area and code values come from the extras that Register1Activity
                // passes on Next.
                val map = LinkedHashMap<String, String>()
                map["password"] = regisPassword.text.toString()
                map["telephone"] = intent.getStringExtra("phone")
                map["telephone_prefix"] = intent.getStringExtra("area")
                // The invite field may be sent as an empty string.
                map["user_invitation_code"] = regisInvite.text.toString()
                map["nickname"] = regisNickname.text.toString()
                map["code"] = intent.getStringExtra("code")
                Api.format(Api.commonApi.register(map))
                        .subscribe(object : ApiSubscriber<Entity>() {
                            override fun onNext(entity: Entity?) {
                                if (Api.REQUEST_SUCCESS == entity?.result) {
                                    // After a successful registration, login runs with the same
                                    // password and phone.
                                    login()
                                    return
                                }
                                ToastUtils.showShort(entity?.msg)
                            }

                            override fun onFail(error: NetError) {
                                ToastUtils.showShort(error.exception?.message)
                            }
                        })
            }

        }
    }

    fun login() {
        val map = LinkedHashMap<String, String>()
        map["password"] = regisPassword.text.toString()
        map["telephone"] = intent.getStringExtra("phone")
        Api.format(this, Api.commonApi.login(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            // If data is null nothing happens, and the user stays on this screen
                            // with no message.
                            t?.data?.let {
                                Preferences.userProfile = it[0]
                                // With CLEAR_TOP, any activities above an existing MainActivity in
                                // the task are cleared. finish also closes this screen.
                                startActivity(Intent(this@Register2Activity, MainActivity::class.java).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                })
                                finish()
                            }
                        } else {
                            ToastUtils.showShort(t?.msg)
                        }
                    }
                })
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int = R.layout.activity_register2
}
