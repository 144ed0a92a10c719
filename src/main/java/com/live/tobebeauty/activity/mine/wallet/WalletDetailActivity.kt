/*
 * Lists wallet log entries for one year-month and one type, with pull-to-refresh and paging. The
 * date and type pickers store their choice in the year, month and type fields and then call
 * autoRefresh. onRefresh resets page to 0, while load-more increments it. getWalletLog builds its
 * request from those fields plus the page it is given. Api.judgeList then decides, from the page
 * and the reply, whether the adapter is replaced, appended to or cleared.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.view.View
import cn.addapp.pickers.picker.DatePicker
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyWalletAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.PickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_wallet_detail.*
import java.util.Calendar

class WalletDetailActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_wallet_detail

    override fun initData(savedInstanceState: Bundle?) {
        adapter = MyWalletAdapter(this)
        walletLogRec.apply {
            verticalLayoutManager(this@WalletDetailActivity)
            horizontalDivider(R.color.divider, R.dimen.divider)
            setAdapter(XRecyclerAdapter(this@WalletDetailActivity.adapter))
        }
        walletLogDate.setOnClickListener {
            // Year-month wheel that runs from January 2016 up to the current month and opens on
            // the current month. Calendar.MONTH is zero-based, so January's 0 becomes 1 here.
            DatePicker(this, DatePicker.YEAR_MONTH).apply {
                setCanLoop(false)
                setWheelModeEnable(true)
                setRangeStart(2016, 1)
                setRangeEnd(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1)
                setSelectedItem(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1)
                setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {
                    override fun onDatePicked(year: String?, month: String?) {
                        // The picked strings are kept for every later request, including load-more
                        // pages, until another date is picked.
                        this@WalletDetailActivity.year = year!!
                        this@WalletDetailActivity.month = month!!
                        walletLogDate.text = "${year}年${month}月"
                        walletLogRefresh.autoRefresh()
                    }

                })
            }.show()
        }
        walletLogType.setOnClickListener {
            PickerView.customPicker(this@WalletDetailActivity, arrayListOf("所有收支", "只看提现", "只看充值", "只看收益", "只看消费"), object : OnItemPickListener<String> {
                override fun onItemPicked(position: Int, item: String?) {
                    walletLogType.text = item
                    // position indexes the label list above, so 0 is all entries and 4 is
                    // consumption; the index itself is sent as the type parameter.
                    type = position
                    walletLogRefresh.autoRefresh()
                }
            })
        }
        walletLogRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The page field is advanced before the request, so the next load-more asks for
                // the following page.
                page++
                getWalletLog(page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                // The empty view is hidden so a previous empty or error state does not stay over
                // the reloaded list.
                walletLogEmpty.hide()
                page = 0
                getWalletLog(page)
            }
        })
        // First load runs with year and month still empty strings, because they are only set by
        // the date picker.
        walletLogRefresh.autoRefresh()
    }

    fun getWalletLog(page: Int): Unit = with(LinkedHashMap<String, String>()) {
        this["user_id"] = Preferences.userID
        this["year"] = year
        this["month"] = month
        this["page"] = "$page"
        this["type"] = "$type"
        Api.format(this@WalletDetailActivity, Api.commonApi.getWalletLog(this))
                .subscribe(object : ApiSubscriber<CircleListEntity>() {
                    override fun onNext(t: CircleListEntity?) {
                        // The page argument lets judgeList tell a first page (replace the data)
                        // from a later one (append).
                        when (Api.judgeList(page, walletLogEmpty, t, walletLogRefresh)) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            Api.CONNECT.ERROR -> adapter.setData(emptyList())
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error, walletLogEmpty, View.OnClickListener {
                            // The retry listener resets the page field too, so later load-more
                            // calls continue from the first page.
                            this@WalletDetailActivity.page = 0
                            getWalletLog(0)
                        })
                    }

                })
    }

    override fun newP(): IPresent? = DPresent()

    /**
     * Index into the type picker's labels; 0 (all entries) until the user picks another.
     */
    var type: Int = 0
    var year: String = ""
    var month: String = ""
    var page: Int = 0
    lateinit var adapter: MyWalletAdapter
}
