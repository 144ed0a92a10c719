/*
 * Shows a commodity's reviews as a paged list with a summary header of scores and tags. initData
 * wires the list and the load-more listener, then auto-refreshes to fetch page 0 through
 * getAssess. Each response goes through Api.judgeList, which picks whether to replace the list and
 * header or to append rows. The page field is the state shared between the listener callbacks and
 * the retry handler.
 */
package com.live.tobebeauty.fragment.buy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyAssessAdapter
import com.live.tobebeauty.entity.AssessEntity
import com.live.tobebeauty.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.fragment_buy_commodity_assess.*

@SuppressLint("ValidFragment")
class BuyCommodityAssessFragment : XFragment<DPresent>() {
    // Index of the last page requested; reset to 0 on refresh and pre-incremented on load-more, so
    // the first load-more sends "1".
    var page: Int = 0
    var commodityId: String = ""
    lateinit var adapter: BuyAssessAdapter

    override fun initData(savedInstanceState: Bundle?) {
        // The !! calls throw if the fragment was created without a "commodityId" argument.
        commodityId = arguments!!.getString("commodityId")!!
        adapter = BuyAssessAdapter(context!!)
        detailAssessRec.verticalLayoutManager(context!!)
        detailAssessRec.adapter = XRecyclerAdapter(adapter)
        detailAssessRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getAssess(page)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                getAssess(++page)
            }
        })
        // Starts the first load, then turns off pull-to-refresh, leaving load-more as the only
        // user-driven fetch.
        detailAssessRefresh.autoRefresh()
        detailAssessRefresh.setEnableRefresh(false)
    }

    @SuppressLint("SetTextI18n")
    fun updateUI(data: AssessEntity?) {
        if (data != null) {
            detailAssessRating.text = data.score.evaluate_score
            // Guards toFloat, which would throw a NumberFormatException on an empty score string.
            if (data.score.evaluate_score.isNotEmpty()) {
                detailDetailRatingStar.rating = data.score.evaluate_score.toFloat()
            }
            detailAssessEnvirment.text = "环境: " + data.score.evaluate_score_envir
            detailAssessProfessional.text = "专业度: " + data.score.evaluate_score_major
            detailAssessSevices.text = "服务: " + data.score.evaluate_score_service
            detailAssessEffect.text = "效果: " + data.score.evaluate_score_effect
            // Each tag renders as name, space, count; a tag named A with count 3 becomes "A 3".
            var tags = ArrayList<String>()
            data.order_tag.forEach {
                tags.add(it.order_tag_name + " " + it.order_tag_count)
            }
            detailAssessTag.tags = tags
        }
    }

    // The page parameter shadows the field, so onNext judges the response against the page this
    // call was made for.
    fun getAssess(page: Int) {
        var map = LinkedHashMap<String, String>()
        map["goods_id"] = commodityId
        map["page"] = page.toString()
        Api.format(this, Api.getCommonApi().getCommodityAssess(map)).subscribe(object : ApiSubscriber<AssessEntity>() {
            override fun onNext(t: AssessEntity?) {
                when (Api.judgeList(page, detailAssessEmpty, t, detailAssessRefresh)) {
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                    Api.CONNECT.REFRESH -> {
                        adapter.setData(t?.data)
                        // Only a refresh updates the header, so appended pages leave the score
                        // summary unchanged.
                        updateUI(t)
                    }
                    else -> {

                    }
                }
            }

            override fun onFail(error: NetError) {
                // The retry listener resets the field through the qualified this, because the bare
                // name page refers to the shadowing parameter.
                Api.judgeError(error, detailAssessEmpty, View.OnClickListener {
                    this@BuyCommodityAssessFragment.page = 0
                    getAssess(0)
                })
            }

        })
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_buy_commodity_assess
    }

}
