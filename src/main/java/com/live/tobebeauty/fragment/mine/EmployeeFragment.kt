package com.live.tobebeauty.fragment.mine

import android.os.Bundle
import android.view.View

import cn.addapp.pickers.picker.DatePicker
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.LikeAdapter
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.fragment_employee.*

import java.util.Calendar

/**
 * Shows client or broker counts for one month, plus a list, choosing image, label and request from
 * the "imageType" and "type" arguments.
 */
class EmployeeFragment : XFragment<DPresent>() {
    /**
     * Compared with the "imageType" argument; 0 selects the broker view.
     */
    var BROKER = 0
        private set
    /**
     * Compared with "imageType"; 1 selects the client view, which also hides the person selector.
     */
    val CUSTOM = 1
    var type = 0
    var year = ""
    var month = ""
    //经纪人查看客户
    var ISBROKER = 0
        private set
    //经理查看客户
    val ISMANAGER = 1
    lateinit var adapter: LikeAdapter

    override fun newP(): IPresent? {
        return DPresent()
    }


    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the fragment has no arguments Bundle. type is read once here, while
        // getClient reads imageType again on every call.
        type = arguments!!.getInt("type")
        adapter = LikeAdapter(context)
        employeeRec.verticalLayoutManager(context)
        // LikeAdapter sits inside XRecyclerAdapter; getClient later fills rows through the inner
        // LikeAdapter.
        employeeRec.adapter = XRecyclerAdapter(adapter)
        val imageType = arguments!!.getInt("imageType")
        if (imageType == BROKER) {
            ILFactory.getLoader().loadResource(employeeImage, R.drawable.broker, null)
            employeeTotalText.text = "经纪人总数"
        } else if (imageType == CUSTOM) {
            ILFactory.getLoader().loadResource(employeeImage, R.drawable.myclient, null)
            employeeTotalText.text = "客户总数"
            employeeSelectPerson.visibility = View.GONE
        }

        year = Calendar.getInstance().get(Calendar.YEAR).toString()
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12. The stored month has no
        // leading zero and is sent to the API that way.
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
        // Only the label is padded: month "3" shows as year-03, while the field stays "3".
        if (month.toInt() < 10) {
            employeeDate.text = "$year-0$month"
        } else {
            employeeDate.text = "$year-$month"
        }

        employeeDate.setOnClickListener {
            // mode 1: year and month only
            var picker = DatePicker(context, DatePicker.YEAR_MONTH)
            picker.setCanLoop(false)
            picker.setWheelModeEnable(true)
            // The picker allows January 2016 through the current month. It always opens on the
            // current month, not on the last month picked.
            picker.setRangeStart(2016, 1)
            picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)
            picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1)
            picker.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener{
                override fun onDatePicked(year: String?, month: String?) {
                    // The this@EmployeeFragment prefix is needed because the callback parameters
                    // share the field names. The picked strings are stored and shown as the picker
                    // gives them, then the list reloads.
                    this@EmployeeFragment.year = year!!
                    this@EmployeeFragment.month = month!!
                    employeeDate.text = "$year-$month"
                    getClient()
                }
            })
            picker.show()
        }

        employeeSelectPerson.setOnClickListener {
            // Clears both period fields before reloading. Only the broker view can reach this,
            // since the client view hides the button.
            year = ""
            month = ""
            getClient()
        }
        // First load, for the current month, once the adapter and listeners are in place.
        getClient()
    }

    fun updateUI(data: BenefitEntity.DataBean?) {
        // With null data the three counters keep their previous text.
        if (data != null) {
            employeeTotal.text = data.total_client_num
            employeeLastMonth.text = data.last_month_client_num
            employeeThisMonth.text = data.client_num
        }
    }

    /**
     * Chooses one of three requests from imageType and type, passing the user ID, year and month.
     * Any other combination sends nothing. Results replace the list and counters from the first
     * data element, but only when Api.judge accepts them. Failures go to Api.judgeError.
     */
    fun getClient() {
        val imageType = arguments!!.getInt("imageType")
        if (imageType == BROKER) {
            Api.format(this, Api.commonApi.getManagerBroker(Preferences.userID, year, month)).subscribe(object : ApiSubscriber<BenefitEntity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: BenefitEntity?) {
                    if (Api.judge(t)) {
                        adapter.setData(t?.data?.get(0)?.clients)
                        updateUI(t?.data?.get(0))
                    }
                }
            })
        } else if (imageType == CUSTOM) {
            // In the client view, a type other than 0 or 1 sends no request.
            if (type == ISBROKER) {
                Api.format(this, Api.commonApi.getBrokerClient(Preferences.userID, year, month)).subscribe(object : ApiSubscriber<BenefitEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: BenefitEntity?) {
                        if (Api.judge(t)) {
                            adapter.setData(t?.data?.get(0)?.clients)
                            updateUI(t?.data?.get(0))
                        }
                    }
                })
            } else if (type == ISMANAGER) {
                Api.format(this, Api.commonApi.getManagerClient(Preferences.userID, year, month)).subscribe(object : ApiSubscriber<BenefitEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: BenefitEntity?) {
                        if (Api.judge(t)) {
                            adapter.setData(t?.data?.get(0)?.clients)
                            updateUI(t?.data?.get(0))
                        }
                    }
                })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_employee
    }

}
