/*
 * Shows a monthly earnings list for one of three roles, chosen by the "type" intent extra, and
 * filters it by month and by case or client. initData sets the role, defaults year and month to
 * the current month and sets up the list. It then calls getAll to fill the filter picker and
 * getDetail to load the list. Both dispatch on type to role-specific requests. caseTitleList and
 * caseIDList share indexes, so a picked title maps to the id sent as case_id. Changing the month
 * or the filter re-runs getDetail with the current year, month and case_id.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle

import cn.addapp.pickers.picker.DatePicker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyCaseEarnAdapter
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.PickerView

import java.util.Calendar

import cn.addapp.pickers.listeners.OnItemPickListener
import kotlinx.android.synthetic.main.activity_case_earnings_detail.*

class EarningsCaseDetailActivity : XActivity<DPresent>() {
    lateinit var adapterCase: MyCaseEarnAdapter
    var case_id = ""
    var year = ""
    var month = ""
    var caseTitleList = ArrayList<String>()
    // Starts with one entry so that it lines up with the preset "all" title at index 0 of
    // caseTitleList; fetched ids are appended after it.
    var caseIDList = arrayListOf("")
    var type: TYPE = TYPE.USER
    override fun initData(savedInstanceState: Bundle?) {
        // Any other extra value keeps the current type, which is USER by default.
        type = when (intent.getIntExtra("type", 0)) {
            0 -> {
                caseTitleList= arrayListOf("全部案例")
                earnCase.text="全部案例"
                TYPE.USER
            }
            1 -> {
                caseTitleList= arrayListOf("全部客户")
                earnCase.text="全部客户"
                TYPE.BROKER
            }
            2 -> {
                caseTitleList= arrayListOf("全部客户")
                earnCase.text="全部客户"
                TYPE.MANAGER
            }
            else -> type
        }

        year=Calendar.getInstance().get(Calendar.YEAR).toString()
        month=(Calendar.getInstance().get(Calendar.MONTH)+1).toString()

        // Zero-pads single-digit months for the label only, so month 3 shows as year-03 and month
        // 11 as year-11; the request still sends month unpadded.
        var currentTime=""
        if (month.toInt()<10){
            currentTime=year+"-0"+month
        }else{
            currentTime=year+"-"+month
        }

        earnTime.text=currentTime


        adapterCase = MyCaseEarnAdapter(this)
        earnRec.verticalLayoutManager(this)
        earnRec.horizontalDivider(R.color.divider, R.dimen.divider)
        earnRec.adapter=XRecyclerAdapter(adapterCase)

        earnTime.setOnClickListener {
            selectDate()
        }
        earnCase.setOnClickListener {
            // The picker's index is used directly on caseIDList, which only matches once getAll's
            // response has appended the fetched entries.
            PickerView.customPicker(this,caseTitleList,OnItemPickListener<String> { index, item ->
                earnCase.text=item
                case_id=caseIDList[index]
                getDetail()
            })
        }
        // Both calls are asynchronous. The first detail load uses the empty initial case_id, so it
        // runs with the "all" filter before any choice is made.
        getAll()
        getDetail()
    }
    fun getDetail(){
        when (type) {
            TYPE.USER -> {
                getUserBenefitDetail()
            }
            TYPE.BROKER -> {
                getBrokerBenefitDetail()
            }
            TYPE.MANAGER -> {
                getManagerBenefitDetail()
            }
        }
    }
    fun getAll(){
        when (type) {
            TYPE.USER -> {
                getAllCase()
            }
            TYPE.BROKER -> {
                getBrokerAllClient()
            }
            TYPE.MANAGER -> {
                getManagerAllClient()
            }
        }
    }
    //用户查询月度案例收益明细
    fun getUserBenefitDetail(){
        Api.format(this,Api.commonApi.getUserCaseBenefitDetail(Preferences.userID,year,month,case_id))
                .subscribe(object :ApiSubscriber<BenefitEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: BenefitEntity?) {
                        if (Api.judge(t)){
                            // Inserts an empty DataBean at the head, so the real rows start at
                            // index 1 of the list the adapter receives.
                            t?.data?.add(0, BenefitEntity.DataBean())
                            adapterCase.setData(t?.data)
                        }
                    }

                })
    }
    //用户查询全部案例
    fun getAllCase(){
        Api.format(this,Api.commonApi.getUserAllCase(Preferences.userID))
                .subscribe(object :ApiSubscriber<CircleListEntity>(){
                    override fun onNext(t: CircleListEntity?) {
                        if (Api.judge(t)){
                            // Appends after the preset "all" entry. The lists are never cleared,
                            // so calling this again would add duplicate entries.
                            t?.data?.forEach {
                                caseTitleList.add(it.case_title)
                                caseIDList.add(it.case_id)
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                })
    }
    //经纪人查询全部客户
    fun getBrokerAllClient(){
        Api.format(this,Api.commonApi.getBrokerAllClient(Preferences.userID))
                .subscribe(object :ApiSubscriber<CircleListEntity>(){
                    override fun onNext(t: CircleListEntity?) {
                        if (Api.judge(t)){
                            t?.data?.forEach {
                                // For brokers the filter holds clients: the nickname is shown and
                                // the user_id is sent as case_id.
                                caseTitleList.add(it.nickname)
                                caseIDList.add(it.user_id)
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                })
    }
    //经纪公司查询全部客户
    fun getManagerAllClient(){
        Api.format(this,Api.commonApi.getManagerAllClient(Preferences.userID))
                .subscribe(object :ApiSubscriber<CircleListEntity>(){
                    override fun onNext(t: CircleListEntity?) {
                        if (Api.judge(t)){
                            t?.data?.forEach {
                                // Same pairing as the broker branch: nickname is shown and user_id
                                // is sent as case_id.
                                caseTitleList.add(it.nickname)
                                caseIDList.add(it.user_id)
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                })
    }
    //经纪人查询客户月度收益
    fun getBrokerBenefitDetail(){
        Api.format(this,Api.commonApi.getBrokerCaseBenefitDetail(Preferences.userID,year,month,case_id))
                .subscribe(object :ApiSubscriber<BenefitEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: BenefitEntity?) {
                        if (Api.judge(t)){
                            // Same leading empty entry as in the user request, so rows again start
                            // at index 1.
                            t?.data?.add(0, BenefitEntity.DataBean())
                            adapterCase.setData(t?.data)
                        }
                    }

                })
    }
    //经纪公司查询案例月度收益
    fun getManagerBenefitDetail(){
        Api.format(this,Api.commonApi.getManagerCaseBenefitDetail(Preferences.userID,year,month,case_id))
                .subscribe(object :ApiSubscriber<BenefitEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: BenefitEntity?) {
                        if (Api.judge(t)){
                            // Same leading empty entry as in the user and broker requests.
                            t?.data?.add(0, BenefitEntity.DataBean())
                            adapterCase.setData(t?.data)
                        }
                    }

                })
    }
    // Selects which pair of list and detail requests getAll and getDetail issue.
    enum class TYPE{USER,BROKER,MANAGER}
    fun selectDate() {
        // mode 1: year and month wheels
        var picker = DatePicker(this, DatePicker.YEAR_MONTH)
        picker.setCanLoop(false)
        picker.setWheelModeEnable(true)
        // The range runs from January 2016 up to the current month, so future months cannot be
        // picked.
        picker.setRangeStart(2016, 1)
        picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)+1)
        // The wheel always opens on the current month, not on the month picked earlier.
        picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)+1)
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {
            override fun onDatePicked(wheelyear: String, wheelmonth: String) {
                // The picker's strings are stored as-is and used by the next getDetail call, along
                // with the current case_id.
                year=wheelyear
                month=wheelmonth
                // Unlike initData, no padding is applied; the label shows whatever strings the
                // picker returns.
                earnTime.text= "$wheelyear-${wheelmonth}"
                getDetail()
            }
        })
        picker.show()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_case_earnings_detail
    }

    // A plain DPresent is enough, because every request here goes straight through Api rather than
    // through a presenter.
    override fun newP(): DPresent? {
        return DPresent()
    }
}
