/*
 * Shows a five-column grid of tags. initData gives the adapter whatever list the data field holds
 * at that moment, so setList has to be called before initData for its list to appear. A later call
 * only replaces the field.
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyGuide1Adapter
import com.live.tobebeauty.entity.TagEntity

class BuyGuide1Fragment: XFragment<DPresent>() {

    lateinit var guide1Adapter: BuyGuide1Adapter
    /**
     * Starts empty, so without an earlier setList call the grid shows nothing.
     */
    var data: MutableList<TagEntity.DataBean> = ArrayList()

    override fun initData(savedInstanceState: Bundle?) {

        guide1Adapter = BuyGuide1Adapter(context!!)
        view!!.findViewById<XRecyclerView>(R.id.buyGuideRec).gridLayoutManager(context, 5)
        view!!.findViewById<XRecyclerView>(R.id.buyGuideRec).adapter = XRecyclerAdapter(guide1Adapter)
        guide1Adapter.setData(data)
    }

    fun setList(data: MutableList<TagEntity.DataBean>) {
        this.data = data
    }

    override fun getLayoutId(): Int = R.layout.fragment_buy_guide1

    override fun newP(): IPresent? = DPresent()
}
