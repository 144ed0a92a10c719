/*
 * Binds each open group-buy entry into a row that shows its first member's avatar and nickname, a
 * countdown to the close time, and how many places are still missing. Tapping the join button
 * opens a GroupBuyDetailDialog filled from the same entry and the adapter's size field. Every row
 * reads group_user_list[0], so each entry needs at least one member.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.GroupEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.dialog.GroupBuyDetailDialog

import kotlinx.android.synthetic.main.item_goods_group.view.*

class BuyGoodsGroupAdapter(context: Context): SimpleRecAdapter<GroupEntity.DataBean, BuyGoodsGroupAdapter.ViewHolder>(context) {
    // Read when the join button is tapped, not when the row is bound, so a change here reaches
    // every dialog opened afterwards.
    var size = ""

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_goods_group

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            //拼团列表
            ILFactory.getLoader().loadNet(itemGoodsGroupHead, data[position].group_user_list[0].head_img)
            itemGoodsGroupName.text = data[position].group_user_list[0].nickname
            itemGoodsGroupCountdown.start(CommonUtil.countDown(data[position].group_close_time))
            // Only the exact string "0" hides the label. Any other value, such as "3", shows 还差3人.
            // INVISIBLE keeps the label's space, so the row layout does not shift.
            if (data[position].group_left_room_size != "0"){
                itemGoodsGroupOnlyOne.visibility = View.VISIBLE
                itemGoodsGroupOnlyOne.text = "还差${data[position].group_left_room_size}人"
            }else{
                itemGoodsGroupOnlyOne.visibility = View.INVISIBLE
            }
            // Each tap builds a new dialog from the entry at the position captured in this bind.
            itemGoodsGroupJoin.setOnClickListener {
                context.run {
                    val dialog = GroupBuyDetailDialog(this)
                    dialog.setSize(size)
                    dialog.setData(data[position].group_user_list)
                    dialog.groupId = data[position].group_id
                    dialog.setContent(data[position].group_user_list[0].nickname
                            ,data[position].group_left_room_size,data[position].group_close_time)
                    dialog.show()
                }
            }
        } }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
