/*
 * Entry screen for applying as a shop manager: it makes the status bar transparent over managerNav
 * and, on managerGo, opens NewManagerActivity.
 */
package com.live.tobebeauty.activity.mine.manager

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_manager.*

import org.jetbrains.anko.startActivity

class ManagerActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        StatusBarUtil.setTransparentForImageView(this, managerNav)

        managerGo.setOnClickListener {
            startActivity<NewManagerActivity>()
            // Finishing here drops this screen from the back stack, so leaving the form does not
            // return to it.
            finish()
        }

    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manager
    }
}
