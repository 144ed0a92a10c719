/*
 * Shows a non-cancelable dialog listing a group buy's members in a horizontal list, with a
 * countdown, name and remaining-slot text. Callers fill it through setContent, setSize and setData
 * after construction. Tapping the go button posts a JoinGroupEvent carrying groupId on the shared
 * event bus.
 */
package com.live.tobebeauty.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyGoodsGroupDetailAdapter
import com.live.tobebeauty.entity.GroupEntity
import com.live.tobebeauty.event.JoinGroupEvent
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.countdown.CountdownView

class GroupBuyDetailDialog(context: Context) : RxDialog(context) {
    
    private var view: View? = null
    lateinit var adapter: BuyGoodsGroupDetailAdapter
    /**
     * Read only when the go button is tapped, so the event carries the value held at that moment.
     */
    var groupId: String = ""
    
    init {
        initView()
    }
    
    private fun initView() {
        adapter = BuyGoodsGroupDetailAdapter(getContext())
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_groupbuying_detail, null)
        view!!.findViewById<View>(R.id.dialogGroupBuyingDismiss).setOnClickListener { dismiss() }
        view!!.findViewById<TextView>(R.id.dialogGroupDetailGo).setOnClickListener { joinGroup() }
        val rec = view!!.findViewById<XRecyclerView>(R.id.dialogGroupDetaiRec)
        rec.horizontalLayoutManager(getContext())
        rec.adapter = adapter
        setContentView(view!!)
        // With cancel off, back presses and outside taps leave the dialog open; only the dismiss
        // button closes it.
        setCancelable(false)
    }
    
    fun setContent(name: String, leftSize: String, countdown: String) {
        // These lookups work because initView already set the content view during construction.
        findViewById<CountdownView>(R.id.dialogGroupDetailCount).start(CommonUtil.countDown(countdown))
        findViewById<TextView>(R.id.dialogGroupDetailName).text = name
        findViewById<TextView>(R.id.dialogGroupDetailSize).text = "仅剩${leftSize}个名额, "
    }
    
    fun setSize(size: String) {
        // toInt throws NumberFormatException when size is not a plain integer string.
        adapter.maxSize = size.toInt()
    }
    
    fun joinGroup() {
        BusProvider.getBus().post(JoinGroupEvent(groupId))
    }
    
    fun setData(data: List<GroupEntity.DataBean.GroupUserListBean>) {
        adapter.setData(data)
    }
}
