/*
 * Shows a user's case earnings for one month and lets them move that income to the wallet. The
 * year and month fields are the shared state: initTab, the tab listener and the date picker set
 * them, and getEarning sends them with the user ID. getEarning then passes the first returned
 * record to updateUI, which copies it into the text views. initData calls initTab before
 * getEarning so that the first request carries the current month. saveMoney makes its request and
 * then calls getEarning again to refresh the figures.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.view.View
import cn.addapp.pickers.picker.DatePicker
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.activity_my_earnings.*
import org.jetbrains.anko.startActivity
import java.util.Calendar

class MyEarningsActivity : XActivity<DPresent>() {

    /**
     * The third tab. Its title is rewritten in initTab and after each pick, and because the tab
     * list holds this same object, earnTab.notifyDataSetChanged shows the new text.
     */
    var dateTab = Tab("2017-08")
    /**
     * The period that getEarning sends. Here month is one-based and unpadded, e.g. "7", while the
     * tab title pads it to "07".
     */
    var year = ""
    var month = ""

    override fun initData(savedInstanceState: Bundle?) {

        earningsDetail.setOnClickListener { startActivity<EarningsCaseDetailActivity>("type" to 0) }
        earningsToWallet.setOnClickListener { saveMoney() }

        earnNav.setRightImgClickListener(View.OnClickListener {
            CommonUtil.initSharePop(context, CommonUtil.SHARETYPE.EARNING, Preferences.userID, "${Preferences.userName}的案例收益", "")
        })

        initTab()
        getEarning()
    }

    fun initTab() {
        year = Calendar.getInstance().get(Calendar.YEAR).toString()
        // Calendar.MONTH is zero-based, so 1 is added. A raw value of 6 gives month "7", and the
        // padding below gives the title "$year-07".
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        if (month.toInt() < 10)
            dateTab.title = "$year-0$month"
        else
            dateTab.title = "$year-$month"
        earnTab.setTabData(arrayListOf<CustomTabEntity>(
                Tab("本月"),
                Tab("上个月"),
                dateTab
        ))
        earnTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        year = Calendar.getInstance().get(Calendar.YEAR).toString()
                        month = (Calendar.getInstance().get(Calendar.MONTH)+1).toString()
                        getEarning()
                    }
                    1 -> {
                        // The zero-based MONTH equals the previous month's one-based number, so
                        // index 2 (March) gives "2". Index 0 (January) has no earlier month in the
                        // same year, so it becomes "12" of the year before.
                        month = Calendar.getInstance().get(Calendar.MONTH).toString()
                        if (month == "0") {
                            month = "12"
                            year = (Calendar.getInstance().get(Calendar.YEAR) - 1).toString()
                        }else
                            year = Calendar.getInstance().get(Calendar.YEAR).toString()
                        getEarning()
                    }
                    2 -> {
                        selectDate()
                    }
                }
            }

            override fun onTabReselect(position: Int) {
                // Tapping the custom tab while it is already selected opens the picker again, so
                // another month can be chosen.
                if (position == 2) {
                    selectDate()
                }
            }
        })
        earnTabCalendar.setOnClickListener {
            // Moves the selection to the custom tab before the picker opens.
            earnTab.currentTab = 2
            selectDate()
        }
        earnTab.isIconVisible = false
    }

    fun selectDate() {
        val picker = DatePicker(this, DatePicker.YEAR_MONTH)
        picker.setCanLoop(false)
        picker.setWheelModeEnable(true)
        // Months from 2016-1 up to the current month can be picked. Both ends use one-based
        // months, which is why the current month needs the +1.
        picker.setRangeStart(2016, 1)
        picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)
        picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)
        picker.setOnDatePickListener(DatePicker.OnYearMonthPickListener { y, m ->
            year = y
            month = m
            // The title uses the picker's strings as given and adds no padding here.
            dateTab.title = "$y-$m"
            earnTab.notifyDataSetChanged()
            getEarning()
        })
        picker.show()
    }

    fun updateUI(data: BenefitEntity.DataBean?) {
        // Null data leaves every view showing its previous text.
        if (data != null) {
            earnAllEarn.text = data.estimate_price
            earnCaseNum.text = data.case_num
            earnClickNum.text = data.total_read_num
            earnPayNum.text = data.pay_times
            earnSettledPrice.text = data.settled_price
            earnYetEarn.text = data.yet_price

            earningsRestMoney.text = data.total_income
            earningsCost.text = data.case_saved
            earningsGain.text = data.case_balance
        }
    }

    fun getEarning() {
        // The progress dialog is dismissed in both onNext and onFail.
        DialogMaker.showProgressDialog(this)
        Api.format(this, Api.commonApi.getUserCaseBenefit(Preferences.userID, year, month))
                .subscribe(object : ApiSubscriber<BenefitEntity>() {
                    override fun onNext(t: BenefitEntity?) {
                        DialogMaker.dismissProgressDialog()
                        // If judge fails or data is null or empty, the figures from the previous
                        // period stay on screen.
                        if (Api.judge(t))
                            // Only the first record is shown, and getOrNull returns null instead
                            // of throwing on an empty list.
                            updateUI(t?.data?.getOrNull(0))
                    }

                    override fun onFail(error: NetError) {
                        DialogMaker.dismissProgressDialog()
                        Api.judgeError(error)
                    }
                })
    }

    fun saveMoney() {
        Api.format(this, Api.commonApi.saveMoney(Preferences.userID, "0", ""))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        // Shows the server's message, then reloads the earnings for the selected
                        // period so the changed balances appear.
                        ToastUtils.showShort(t?.msg)
                        getEarning()
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    /**
     * The tab entry for earnTab. Its title is mutable so the custom-date tab can be relabelled.
     * Icon resources are returned, but initTab hides icons.
     */
    class Tab(var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.kalendar
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.cross_cancel
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_earnings
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
