/*
 * Shows a month-by-month list of broker or manager cost and earnings records. initData picks the
 * role from the intent's "type" extra, sets the year and month fields to the current month, sets
 * up the list, then calls getDetail. Picking a month in the picker rewrites those fields and calls
 * getDetail again. getDetail passes them to the role's API call and replaces the adapter's data
 * with the response.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.widget.TextView

import cn.addapp.pickers.picker.DatePicker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyCostEarnAdapter
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.util.Calendar

class EarningsCostDetailActivity : XActivity<DPresent>() {

    lateinit var adapter: MyCostEarnAdapter
    var case_id = ""
    var year = ""
    var month = ""
    /**
     * Defaults to USER, and stays USER when the "type" extra is missing or is not 1 or 2.
     */
    var type = TYPE.USER

    override fun initData(savedInstanceState: Bundle?) {
        // Extra 1 selects BROKER and 2 selects MANAGER; the default 0 and any other value leave
        // type as USER.
        when (intent.getIntExtra("type", 0)) {
            1 -> {
                type = TYPE.BROKER
            }
            2 -> {
                type = TYPE.MANAGER
            }

        }
        year = Calendar.getInstance().get(Calendar.YEAR).toString()
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        month = (Calendar.getInstance().get(Calendar.MONTH)+1).toString()
        // Months below 10 get a leading zero in the label, so month 3 shows as year-03; the month
        // field itself stays unpadded.
        findViewById<TextView>(R.id.earnTime).text = if(Integer.parseInt(month)<10)"${year}-0$month" else "$year-$month"
        adapter = MyCostEarnAdapter(this)
        findViewById<XRecyclerView>(R.id.earnRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.earnRec).horizontalDivider(R.color.divider, R.dimen.divider)
        findViewById<XRecyclerView>(R.id.earnRec).adapter = XRecyclerAdapter(adapter)
        findViewById<TextView>(R.id.earnTime).setOnClickListener { selectDate() }
        getDetail()
    }

    /**
     * Dispatches on type; the USER branch sends no request, so for that role the list stays empty.
     */
    fun getDetail() {
        when (type) {
            TYPE.USER -> {

            }
            TYPE.BROKER -> {
                getBrokerBenefitDetail()
            }
            TYPE.MANAGER -> {
                getManagerBenefitDetail()
            }

        }
    }

    fun getBrokerBenefitDetail() {

        // Queries with the stored user id and the year and month fields as strings.
        Api.format(this, Api.commonApi.getBrokerCostBenefitDetail(Preferences.getUserID(), year, month)).subscribe(object : ApiSubscriber<BenefitEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: BenefitEntity?) {
                if (Api.judge(t)) {
                    // On success an empty DataBean is put at index 0, so the list passed to
                    // setData is one longer than the server's, with the blank entry first; if data
                    // is null nothing is inserted and setData gets null.
                    t?.data?.add(0, BenefitEntity.DataBean())
                    adapter.setData(t?.data)
                }
            }
        })
    }

    fun getManagerBenefitDetail() {

        Api.format(this, Api.commonApi.getManagerCostBenefitDetail(Preferences.getUserID(), year, month)).subscribe(object : ApiSubscriber<BenefitEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: BenefitEntity?) {
                if (Api.judge(t)) {
                    // Same blank first entry as in getBrokerBenefitDetail.
                    t?.data?.add(0, BenefitEntity.DataBean())
                    adapter.setData(t?.data)
                }
            }
        })
    }

    fun selectDate() {
        // mode 1: year and month only
        var picker = DatePicker(this, DatePicker.YEAR_MONTH)
        picker.setCanLoop(false)//禁用循环
        picker.setWheelModeEnable(true)
        picker.setRangeStart(2016, 1)//开始年月
        // Together with setRangeStart, this limits choices to January 2016 through the current
        // month.
        picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)//结束年月
        // Preselects the current month, not the month chosen last.
        picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)
        picker.setOnDatePickListener(DatePicker.OnYearMonthPickListener { year, month ->
            this.year = year
            this.month = month
            // This label is set from the picker's strings without the zero-padding step used in
            // initData.
            findViewById<TextView>(R.id.earnTime).text = "$year-$month"
            // Reloads the list for the chosen month, using the fields just updated.
            getDetail()
        })
        picker.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cost_earnings_detail
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    enum class TYPE {
        USER,
        BROKER,
        MANAGER
    }
}
