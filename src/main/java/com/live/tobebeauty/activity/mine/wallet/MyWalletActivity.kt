/*
 * The main wallet screen: each row opens a related screen, and the summary figures are fetched
 * from the server on every onResume, so returning from charging or withdrawing shows fresh values.
 * getWalletInfo requests the wallet for the stored user ID, and updateUI copies the first record
 * into the views.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_my_wallet.*
import org.jetbrains.anko.startActivity

class MyWalletActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        walletCoupon.setOnClickListener { startActivity<MyCouponActivity>() }
        walletRedpack.setOnClickListener { startActivity<MyRedpackActivity>() }
        walletCoin.setOnClickListener { startActivity<MyCoinActivity>() }
        walletBankcard.setOnClickListener { ToastUtils.showShort("银行卡暂未开通") }
        walletDetail.setOnClickListener { startActivity<WalletDetailActivity>() }
        // Passes the balance currently on screen, which is the last loaded value, as the "money"
        // extra rather than a fresh server figure.
        walletPickup.setOnClickListener { startActivity<PickUpActivity>("money" to walletRestMoney.text.toString()) }
        walletCharge.setOnClickListener { startActivity<ChargeActivity>() }
    }

    fun updateUI(data: Entity.DataBean?) {
        if (data != null) {
            // Each count gets a unit suffix, so a coupon_num of 3 shows as "3张". The money fields
            // are shown exactly as sent.
            walletBankcardNumber.text = "${data.bankcard_num}张"
            walletCouponNumber.text = "${data.coupon_num}张"
            walletRedpackNumber.text = "${data.redpack_num}个"
            walletCoinNumber.text = "${data.coin_num}枚"
            walletCost.text = data.cumulative_consumption
            walletGain.text = data.cumulative_revenue
            walletRestMoney.text = data.money
        }
    }

    /**
     * Loading here rather than in initData refreshes the figures every time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        getWalletInfo()
    }

    fun getWalletInfo() {
        Api.format(this, Api.commonApi.getWalletInfo(Preferences.userID))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        if (Api.judge(t))
                            // Only the first record of data is used, and only after Api.judge
                            // accepts the response.
                            updateUI(t?.data?.get(0))
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
