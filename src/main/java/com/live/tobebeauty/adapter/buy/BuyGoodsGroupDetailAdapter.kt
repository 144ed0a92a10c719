/*
 * Shows the members of one group followed by empty placeholder slots. The row count comes from
 * maxSize rather than from the data, so rows past the member list get a placeholder image. The
 * first member is marked with an avatar border and a visible title. Every other row clears both,
 * because recycled views keep their earlier settings.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.GroupEntity

import kotlinx.android.synthetic.main.item_goods_group_detail.view.*

class BuyGoodsGroupDetailAdapter(context: Context) : SimpleRecAdapter<GroupEntity.DataBean.GroupUserListBean, BuyGoodsGroupDetailAdapter.ViewHolder>(context) {
    var maxSize = 0

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_goods_group_detail

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            // Example: with maxSize 5 and 2 members, positions 0 and 1 show avatars and positions
            // 2 to 4 show the placeholder.
            if (position < data.size) {
                ILFactory.getLoader().loadNet(itemDialogGroupDetailHead, data[position].head_img)
                if (position == 0) {
                    itemDialogGroupDetailTitle.visibility = View.VISIBLE
                    itemDialogGroupDetailHead.borderWidth = 2
                } else {
                    itemDialogGroupDetailHead.borderWidth = 0
                    itemDialogGroupDetailTitle.visibility = View.GONE
                }
            } else {
                itemDialogGroupDetailHead.borderWidth = 0
                itemDialogGroupDetailTitle.visibility = View.GONE
                ILFactory.getLoader().loadResource(itemDialogGroupDetailHead,R.drawable.group_unknow,null)
            }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    // maxSize starts at 0, so nothing shows until a caller sets it. Members beyond maxSize are
    // never displayed.
    override fun getItemCount(): Int = maxSize
}
