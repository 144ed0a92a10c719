/*
 * Binds client entries to the item_broker_client row, filling in the date, nickname, head image,
 * VIP badge and a follow control set to the client's user id and follow state. getLayoutId and
 * newViewHolder supply the layout and the holder that the SimpleRecAdapter base uses to build
 * rows, so only binding is written here. These rows set no click handlers.
 */
package com.live.tobebeauty.adapter.circle

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.BenefitEntity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_broker_client.view.*

class LikeAdapter(context: Context) : SimpleRecAdapter<BenefitEntity.DataBean.ClientsBean, LikeAdapter.ViewHolder>(context) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        itemView.itemBrokerClientDate.text = data[position].create_date
        // The follow control is given its target user before its follow state, the same order the
        // like rows use.
        itemView.itemBrokerClientFollow.setToUserID(data[position].user_id)
        itemView.itemBrokerClientFollow.isFollowed(data[position].is_attention)
        itemView.itemBrokerClientName.text = data[position].nickname
        CommonUtil.judgeVIP(itemView.context, data[position].user_level, itemView.itemBrokerClientVIP, data[position].user_id)
        ILFactory.getLoader().loadNet(itemView.itemBrokerClientHead, data[position].head_img)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_broker_client
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
