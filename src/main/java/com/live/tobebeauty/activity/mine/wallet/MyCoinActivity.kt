/*
 * Shows the user's coin balance and coin history, with shortcuts to pages for inviting, order
 * reviews and publishing cases. initData first shows the balance cached in Preferences. getCoin
 * then replaces that balance with the server's value. getCoinLog loads the history list. The two
 * requests are subscribed independently, so either may finish first.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CasePublishActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.adapter.mine.MyCoinAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView

import org.jetbrains.anko.startActivity

class MyCoinActivity : XActivity<DPresent>() {

    lateinit var adapter: MyCoinAdapter

    override fun initData(savedInstanceState: Bundle?) {
        adapter = MyCoinAdapter(this)
        findViewById<XRecyclerView>(R.id.coinDetailRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.coinDetailRec).horizontalDivider(R.color.divider, R.dimen.divider)
        findViewById<XRecyclerView>(R.id.coinDetailRec).adapter = XRecyclerAdapter(adapter)
        // Opens the web view with only a title extra.
        findViewById<LinearLayout>(R.id.coinInviteLinear).setOnClickListener { startActivity<WebViewActivity>("title" to "邀请好友") }
        // Opens the order list with type 4.
        findViewById<LinearLayout>(R.id.coinAssessLinear).setOnClickListener {startActivity<MyOrderActivity>("type" to 4)  }
        findViewById<LinearLayout>(R.id.coinCaseLinear).setOnClickListener { startActivity<CasePublishActivity>() }
        findViewById<TextView>(R.id.coinCoin).text = Preferences.e_coin_num
        getCoin()
        getCoinLog()
    }

    fun getCoin() {

        Api.format(this, Api.commonApi.getUserCoin(Preferences.getUserID())).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    // Takes e_coin_num from the first entry of data; if data is null or empty, the
                    // label text is set to null and the cached value is lost.
                    findViewById<TextView>(R.id.coinCoin).text = t?.data?.getOrNull(0)?.e_coin_num
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    fun getCoinLog() {

        Api.format(this, Api.commonApi.getUserCoinLog()).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                // Success here is tested by comparing result with Api.REQUEST_SUCCESS directly,
                // not through Api.judge.
                if (Api.REQUEST_SUCCESS == t?.result) {
                    adapter.setData(t?.data)
                    // The empty-state image appears only when the list is present but empty; null
                    // data leaves it hidden.
                    if(t?.data?.size==0){
                        findViewById<EmptyView>(R.id.coinEmpty).showImage()
                    }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_coin
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
