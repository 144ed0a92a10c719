/*
 * Shows the confirm-use layout through getLayoutId. initData is empty, so the screen loads no data
 * and sets no listeners, and newP supplies a plain DPresent.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R

import org.jetbrains.annotations.Nullable

class ConfirmUseActivity : XActivity<DPresent>(){

    override fun initData(@Nullable savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_use
    }

    override fun newP(): DPresent {
        return DPresent()
    }
}
