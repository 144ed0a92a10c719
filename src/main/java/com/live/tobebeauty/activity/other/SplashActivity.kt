/*
 * Launch screen that clears its window background, opens `MainActivity` at once and finishes
 * itself, so pressing back from the main screen does not return here.
 */
package com.live.tobebeauty.activity.other

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity

import org.jetbrains.anko.startActivity

class SplashActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_splash
    override fun newP(): DPresent? = DPresent()
    override fun initData(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(null)
        startActivity<MainActivity>()
        finish()
    }
}
