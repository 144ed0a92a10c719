/*
 * Shows a monthly earnings summary in one of four modes: cost or case earnings, each for a broker
 * or a manager, chosen by the "imageType" and "type" fragment arguments. initData fills the fixed
 * labels, then initTab sets the year and month fields to the current month, and only then does
 * getBenefit request data for that period. Every request goes through getBenefit, which reads the
 * shared year and month fields, so tab taps, the month picker and a finished transfer all change
 * those fields first and then call it. updateUI writes the first returned record into the value
 * views that match the current mode.
 */
package com.live.tobebeauty.fragment.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.addapp.pickers.picker.DatePicker
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.wallet.EarningsCaseDetailActivity
import com.live.tobebeauty.activity.mine.wallet.EarningsCostDetailActivity
import com.live.tobebeauty.activity.mine.wallet.MyEarningsActivity
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.util.Calendar

import org.jetbrains.anko.support.v4.startActivity

class EarnFragment : XFragment<DPresent>() {
    /**
     * Role code read from the "type" argument; it is compared with BROKER (0) and MANAGER (1). Any
     * other value makes getBenefit do nothing.
     */
    var type = 0
    /**
     * BROKER and COST are both 0, and CASE and MANAGER are both 1. They are compared against two
     * separate arguments: COST and CASE against "imageType", BROKER and MANAGER against "type".
     */
    val BROKER = 0
    val COST = 0
    /**
     * Title holder for the third tab. The same instance is passed to the tab layout, so changing
     * its title and calling notifyDataSetChanged updates the tab in place.
     */
    var dateTab = Tab("")
    val CASE = 1
    val MANAGER = 1
    /**
     * Year and month sent to the server. They are kept unpadded, so a month value of 3 is sent as
     * "3", and they are empty until initTab runs.
     */
    var year = ""
    var month = ""

    /**
     * The labels set here pair with the values updateUI writes later. For example, with CASE the
     * second label reads as a case count, and updateUI puts case_num under it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        type = arguments!!.getInt("type")
        val imageType = arguments!!.getInt("imageType")
        if (imageType == COST) {
            ILFactory.getLoader().loadResource(view.findViewById(R.id.earnImage), R.drawable.mybag, null)
            view.findViewById<TextView>(R.id.earnText1).setText( "预估总收入")
            view.findViewById<TextView>(R.id.earnText2).setText( "客户数")
            view.findViewById<TextView>(R.id.earnText3).setText( "成交客户数")
            view.findViewById<TextView>(R.id.earnText4).setText( "总付款金额")
            view.findViewById<TextView>(R.id.earnText5).setText( "已结算收入")
            view.findViewById<TextView>(R.id.earnText6).setText( "待结算收入")
        } else if (imageType == CASE) {
            ILFactory.getLoader().loadResource(view.findViewById(R.id.earnImage), R.drawable.pig, null)
            view.findViewById<TextView>(R.id.earnText1).setText( "预估总收入")
            view.findViewById<TextView>(R.id.earnText2).setText( "客户案例数")
            view.findViewById<TextView>(R.id.earnText3).setText( "点击总数")
            view.findViewById<TextView>(R.id.earnText4).setText( "总付款笔数")
            view.findViewById<TextView>(R.id.earnText5).setText( "已结算收入")
            view.findViewById<TextView>(R.id.earnText6).setText( "待结算收入")
        }
        // initTab must run before getBenefit because it is what sets year and month; without it
        // the first request would carry empty strings.
        initTab()
        getBenefit()
    }

    fun initTab() {
        year = Calendar.getInstance().get(Calendar.YEAR).toString()
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        // The leading zero goes only into the displayed title, so month 3 shows as year + "-03"
        // while the month field stays "3".
        if (month.toInt() < 10) {
            dateTab.title =( year + "-0" + month)
        } else {
            dateTab.title =( year + "-" + month)
        }
        // The first two tabs use MyEarningsActivity.Tab with fixed titles. The third tab uses this
        // class's Tab through dateTab so that its title can be rewritten.
        view.findViewById<CommonTabLayout>(R.id.earnTab).setTabData(arrayListOf<CustomTabEntity>(MyEarningsActivity.Tab("本月"), MyEarningsActivity.Tab("上个月"), dateTab))
        view.findViewById<CommonTabLayout>(R.id.earnTab).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        year = Calendar.getInstance().get(Calendar.YEAR).toString()
                        month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
                        getBenefit()
                    }
                    // Calendar.MONTH counts from zero, so its raw value is already the previous
                    // month in one-based form. A value of 0 means the current month is January, so
                    // the previous month is 12 of the previous year.
                    1 -> {
                        month = Calendar.getInstance().get(Calendar.MONTH).toString()
                        if (month == "0") {
                            month = "12"
                            year = (Calendar.getInstance().get(Calendar.YEAR) - 1).toString()
                        } else {
                            year = Calendar.getInstance().get(Calendar.YEAR).toString()
                        }
                        getBenefit()
                    }
                    2 -> selectDate()
                }

            }

            // Tapping the already selected date tab reopens the picker, so the user can pick
            // another month without first switching tabs.
            override fun onTabReselect(position: Int) {
                if (position == 2) {
                    selectDate()
                }
            }
        })
        view.findViewById<CommonTabLayout>(R.id.earnTab).setIconVisible(false)
        // The calendar icon moves the selection to the date tab and then opens the picker
        // directly.
        view.findViewById<ImageView>(R.id.calendar).setOnClickListener {
            view.findViewById<CommonTabLayout>(R.id.earnTab).currentTab = 2
            selectDate()
        }

    }

    /**
     * Opens a year-month picker that runs from January 2016 to the current month, with the current
     * month preselected. A pick overwrites year, month and the date tab title, then reloads the
     * figures.
     */
    fun selectDate() {
        // year-month mode
        val picker = DatePicker(context, DatePicker.YEAR_MONTH)
        picker.setTextSize(16)
        picker.setCanLoop(false)
        // 禁止循环滚动
        picker.setWheelModeEnable(true)
        picker.setRangeStart(2016, 1)//区间
        picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)//区间
        picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)//+1为选中
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {

            override fun onDatePicked(year: String, month: String) {
                this@EarnFragment.year = year
                this@EarnFragment.month = month
                // Unlike initTab, this title uses the picker's month string exactly as given, with
                // no padding added here.
                dateTab.title =( year + "-" + month)
                // The tab layout shows the new dateTab title only after this refresh.
                view.findViewById<CommonTabLayout>(R.id.earnTab).notifyDataSetChanged()
                getBenefit()
            }
        })
        picker.show()
    }

    /**
     * A null record leaves every value view unchanged. The three balance views and settled_price,
     * yet_price and estimate_price are filled the same way in both modes; only the cost_ or case_
     * fields and the three count fields differ.
     */
    fun updateUI(data: BenefitEntity.DataBean?) {
        if (data != null) {
            val imageType = arguments!!.getInt("imageType")
            if (imageType == COST) {
                view.findViewById<TextView>(R.id.earningsRestMoney).setText(data.cost_total_income)
                view.findViewById<TextView>(R.id.earningsCost).setText(data.cost_saved)
                view.findViewById<TextView>(R.id.earningsGain).setText(data.cost_balance)
                view.findViewById<TextView>(R.id.earnAllEarn).setText(data.estimate_price)
                view.findViewById<TextView>(R.id.earnCaseNum).setText(data.client_num)
                view.findViewById<TextView>(R.id.earnClickNum).setText(data.deal_client_num)
                view.findViewById<TextView>(R.id.earnPayNum).setText(data.total_pay_price)
                view.findViewById<TextView>(R.id.earnSettledPrice).setText(data.settled_price)
                view.findViewById<TextView>(R.id.earnYetEarn).setText(data.yet_price)
            } else if (imageType == CASE) {
                view.findViewById<TextView>(R.id.earningsRestMoney).setText(data.case_total_income)
                view.findViewById<TextView>(R.id.earningsCost).setText(data.case_saved)
                view.findViewById<TextView>(R.id.earningsGain).setText(data.case_balance)
                view.findViewById<TextView>(R.id.earnAllEarn).setText(data.estimate_price)
                view.findViewById<TextView>(R.id.earnCaseNum).setText(data.case_num)
                view.findViewById<TextView>(R.id.earnClickNum).setText(data.total_read_num)
                view.findViewById<TextView>(R.id.earnPayNum).setText(data.pay_times)
                view.findViewById<TextView>(R.id.earnSettledPrice).setText(data.settled_price)
                view.findViewById<TextView>(R.id.earnYetEarn).setText(data.yet_price)

            }

        }

    }

    /**
     * Picks one of four endpoints from imageType and type, and sends the current user ID with year
     * and month. Each branch shows a progress dialog, which is dismissed on either failure or
     * response, and renders only the first element of the returned data. The detail and transfer
     * click listeners are set again on each call, which replaces the earlier ones; the code 1 or 2
     * passed to them matches broker or manager.
     */
    fun getBenefit() {
        val imageType = arguments!!.getInt("imageType")
        if (imageType == COST) {
            if (type == BROKER) {
                cn.droidlover.xdroidmvp.dialog.DialogMaker.showProgressDialog(context)
                Api.format(this, Api.commonApi.getBrokerCostBenefit(Preferences.userID, year, month)).subscribe(
                        object : ApiSubscriber<BenefitEntity>() {
                            override fun onFail(error: NetError) {
                               cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                Api.judgeError(error)
                            }

                            override fun onNext(t: BenefitEntity?) {
                                cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                // Api.judge decides whether the response counts as successful;
                                // when it does not, the views keep their old values.
                                if (Api.judge(t)) {
                                    updateUI(if (t != null && t.data != null) t.data!![0] else null)
                                }
                            }

                        })
                view.findViewById<TextView>(R.id.earnDetail).setOnClickListener {
                    // "type" 1 tells the cost detail screen to show broker data; the manager
                    // branch below passes 2.
                    startActivity<EarningsCostDetailActivity>("type" to 1)
                }
                view.findViewById<TextView>(R.id.earningsToWallet).setOnClickListener {
                    // The first argument uses the same broker (1) or manager (2) code as the
                    // detail screen, and "cost" or "case" names the earnings kind.
                    saveMoney("1","cost")
                }
            } else if (type == MANAGER) {
                cn.droidlover.xdroidmvp.dialog.DialogMaker.showProgressDialog(context)
                Api.format(this, Api.commonApi.getManagerCostBenefit(Preferences.userID, year, month)).subscribe(
                        object : ApiSubscriber<BenefitEntity>() {
                            override fun onFail(error: NetError) {
                               cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                Api.judgeError(error)
                            }

                            override fun onNext(t: BenefitEntity?) {
                                cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                if (Api.judge(t)) {
                                    updateUI(if (t != null && t.data != null) t.data!![0] else null)
                                }
                            }

                        })
                view.findViewById<TextView>(R.id.earnDetail).setOnClickListener {
                    startActivity<EarningsCostDetailActivity>("type" to 2)
                }
                view.findViewById<TextView>(R.id.earningsToWallet).setOnClickListener {
                    saveMoney("2","cost")
                }
            }
        } else if (imageType == CASE) {
            if (type == BROKER) {
                cn.droidlover.xdroidmvp.dialog.DialogMaker.showProgressDialog(context)
                Api.format(this, Api.commonApi.getBrokerCaseBenefit(Preferences.userID, year, month)).subscribe(
                        object : ApiSubscriber<BenefitEntity>() {
                            override fun onFail(error: NetError) {
                               cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                Api.judgeError(error)
                            }

                            override fun onNext(t: BenefitEntity?) {
                                cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                if (Api.judge(t)) {
                                    // The safe call here does the same null check on t and t.data
                                    // as the cost branches.
                                    updateUI(if (t?.data != null  ) t.data!![0] else null)
                                }
                            }

                        })
                view.findViewById<TextView>(R.id.earnDetail).setOnClickListener {
                    startActivity<EarningsCaseDetailActivity>("type" to 1)
                }
                view.findViewById<TextView>(R.id.earningsToWallet).setOnClickListener {
                    saveMoney("1","case")
                }
            } else if (type == MANAGER) {
                cn.droidlover.xdroidmvp.dialog.DialogMaker.showProgressDialog(context)
                Api.format(this, Api.commonApi.getManagerCaseBenefit(Preferences.userID, year, month)).subscribe(
                        object : ApiSubscriber<BenefitEntity>() {
                            override fun onFail(error: NetError) {
                               cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                Api.judgeError(error)
                            }

                            override fun onNext(t: BenefitEntity?) {
                                cn.droidlover.xdroidmvp.dialog.DialogMaker.dismissProgressDialog()
                                if (Api.judge(t)) {
                                    updateUI(if (t?.data != null ) t.data!![0] else null)
                                }
                            }

                        })
                view.findViewById<TextView>(R.id.earnDetail).setOnClickListener {
                    startActivity<EarningsCaseDetailActivity>("type" to 2)
                }
                view.findViewById<TextView>(R.id.earningsToWallet).setOnClickListener {
                    saveMoney("2","case")
                }
            }
        }
    }

    /**
     * The parameter type shadows the fragment's type field; it holds the string role code "1" or
     * "2", not the numeric argument. No progress dialog is shown for this request.
     */
    fun saveMoney(type:String,moneyType:String){
            Api.format(this, Api.commonApi.saveMoney(Preferences.userID,type,moneyType)).subscribe(object: ApiSubscriber<Entity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                    // Shows the server's message and then reloads the same period, so the balance
                    // views reflect the transfer.
                    ToastUtils.showShort(t?.msg)
                    getBenefit()
                }

            })

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_earn
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    /**
     * Tab entity for the date tab. getTabTitle returns the mutable title, so a reassignment shows
     * up after notifyDataSetChanged. Both icons are fixed but stay hidden because initTab calls
     * setIconVisible(false).
     */
    class Tab( var title: String) : CustomTabEntity {
        override fun getTabSelectedIcon(): Int {
            return R.drawable.kalendar
        }

        override fun getTabTitle(): String {
            return title
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.cross_cancel
        }

    }

}
