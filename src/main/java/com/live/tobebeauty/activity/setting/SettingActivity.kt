/*
 * Builds the settings screen. It fills in the app version, cache size and service phone, then
 * wires each row to an action. Most rows just open another screen. The cache, logout and version
 * rows act in place: they clear caches after a confirmation dialog, wipe the login and restart at
 * the main screen, or ask UpdateManager to check for a newer build. Profile fields read from
 * Preferences decide whether real-name verification is still offered.
 */
package com.live.tobebeauty.activity.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.LicenceActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.util.CacheUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.NurseDialog
import com.qiyukf.unicorn.api.Unicorn

import ezy.boost.update.UpdateInfo
import ezy.boost.update.UpdateManager

import org.jetbrains.anko.startActivity

class SettingActivity : XActivity<DPresent>() {

    override fun getLayoutId(): Int = R.layout.activity_setting
    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.setVersion).text = AppUtils.getAppVersionName()
        // The size label is computed once here and recomputed only after a confirmed clear.
        findViewById<TextView>(R.id.setCache).text = CacheUtil.getTotalCacheSize(this)

        findViewById<TextView>(R.id.setFeedback).setOnClickListener {
            startActivity<FeedBackActivity>()
        }

        findViewById<LinearLayout>(R.id.setCacheLinear).setOnClickListener {
            NurseDialog.Builder(this)
                    .setTitle("清除缓存?")
                    .setConfirm("确定", { v: View? ->
                        Unicorn.clearCache()
                        CacheUtil.clearAllCache(this)
                        findViewById<TextView>(R.id.setCache).text = CacheUtil.getTotalCacheSize(this)
                    })
                    .setCancel("取消", null)
                    .create().show()
        }
        findViewById<LinearLayout>(R.id.setServiceLinear).setOnClickListener {
            // The number is read from the label at click time, so it dials the value set from
            // Preferences.servicePhone at the end of initData, not the layout's placeholder.
            PhoneUtils.dial(findViewById<TextView>(R.id.setService).text.toString())
        }
        findViewById<TextView>(R.id.setBlah).setOnClickListener {
            startActivity<LicenceActivity>("index" to 0)
        }

        findViewById<TextView>(R.id.setAbout).setOnClickListener {
            startActivity<WebViewActivity>("title" to findViewById<TextView>(R.id.setAbout).text.toString())
        }

        findViewById<TextView>(R.id.setPass).setOnClickListener {
            startActivity<ChangePasswordActivity>()
        }

        findViewById<TextView>(R.id.setPhone).setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }

        findViewById<TextView>(R.id.setPayPass).setOnClickListener {
            startActivity<PayPasswordActivity>()
        }

        findViewById<TextView>(R.id.setRobot).setOnClickListener {
            // Verification counts as done only when both ID image fields are non-empty; if either
            // image is missing, the first verification step opens again.
            if (Preferences.getUserProfile().id_back_img.isNotEmpty() && Preferences.getUserProfile().id_front_img.isNotEmpty()) {
                ToastUtils.showShort("您已进行实名验证")
            } else {
                startActivity<Verified1Activity>()
            }
        }

        findViewById<TextView>(R.id.setLogout).setOnClickListener {
            // Login data is cleared before navigating so MainActivity starts logged out.
            // CLEAR_TASK together with NEW_TASK drops every screen in the task, leaving only the
            // new MainActivity.
            Preferences.logout()
            startActivity(Intent(this@SettingActivity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            finish()
        }
        findViewById<LinearLayout>(R.id.setVersionLinear).setOnClickListener {
            checkUpdate()
        }
        findViewById<TextView>(R.id.setService).text = Preferences.servicePhone
    }


    private fun checkUpdate() {
        // The update address is a setting: the system property tobebeauty.update, else the given address.
        val updateUrl = System.getProperty("tobebeauty.update", "https://www.update-server.example:8080/yimei_web/general/check_update?versionCode=") + AppUtils.getAppVersionCode()
        UpdateManager.setDebuggable(false)
        UpdateManager.setWifiOnly(false)
        UpdateManager.create(this)
                .setUrl(updateUrl)
                .setNotifyId(1223)
                .setManual(true)
                .setParser { source ->
                    val info = UpdateInfo.parse(source)
                    info.isIgnorable = false
                    info.isAutoInstall = true
                    info.isSilent = false
                    info
                }
                .check()
    }

    /**
     * Opens this package's store page through a market: URI. If starting the intent throws, for
     * example when no installed app handles the scheme, the error is logged and a toast is shown
     * instead.
     */
    fun openApplicationMarket(packageName: String) {
        try {
            val str = "market://details?id=" + packageName
            val localIntent = Intent(Intent.ACTION_VIEW)
            localIntent.data = Uri.parse(str)
            startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(applicationContext, "打开应用商店失败", Toast.LENGTH_SHORT).show()
        }
    }
}
