/*
 * Screen for requesting a withdrawal from the wallet. It shows the balance passed in the "money"
 * extra and lets the user copy that whole balance into the amount field. On submit it posts the
 * user id, account, name and amount through Api.commonApi.pickUpMoney. The server message is
 * always toasted, and the screen closes only when the result equals Api.REQUEST_SUCCESS.
 */
package com.live.tobebeauty.activity.mine.wallet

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
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.activity_pickup.*

class PickUpActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_pickup

    override fun initData(savedInstanceState: Bundle?) {
        pickupRestMoney.text = "${intent.getStringExtra("money")}元"
        pickupPickupAll.setOnClickListener {
            // Strips the 元 suffix added above, so a shown "12.50元" puts "12.50" in the amount
            // field.
            pickupMoney.setText(pickupRestMoney.text.toString().replace("元",""))
        }
        pickupGo.setOnClickListener {
            // Only the account and name fields go through the emptiness check; the amount is sent
            // as typed.
            if (Kits.noEmpty(this, pickupAccount, pickupName)) {
                pickup()
            }
        }
    }

    fun pickup() = with(LinkedHashMap<String, String>()) {
        this["user_id"] = Preferences.userID
        this["ali_account"] = pickupAccount.text.toString()
        this["ali_name"] = pickupName.text.toString()
        this["money"] = pickupMoney.text.toString()
        Api.format(this@PickUpActivity, Api.commonApi.pickUpMoney(this)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: Entity?) {
                ToastUtils.showShort(t?.msg)
                if (Api.REQUEST_SUCCESS == t?.result) {
                    finish()
                }
            }
        })
    }

    override fun newP(): IPresent? = DPresent()
}
