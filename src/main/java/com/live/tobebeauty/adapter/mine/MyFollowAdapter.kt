/*
 * Lists followed users. Each row fills its avatar, nickname, VIP badge, signature, time and follow
 * button from the entry at its position, and tapping a row opens that user's detail screen.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_follow.view.*

import org.jetbrains.anko.startActivity

class MyFollowAdapter(context: Context) : SimpleRecAdapter<Entity.DataBean, MyFollowAdapter.ViewHolder>(context) {

    override fun getLayoutId(): Int = R.layout.item_follow

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            ILFactory.getLoader().loadNet(itemFollowHead, data[position].head_img)

            itemFollowName.text = data[position].nickname
            CommonUtil.judgeVIP(context, data[position].user_level, itemFollowVip, data[position].user_id)
            itemFollowSign.text = data[position].autograph

            itemFollowTime.text = data[position].create_time
            // The follow button is given the target user id first and then that user's current
            // attention state, both taken from the same entry.
            itemFollowFollow.setToUserID(data[position].user_id)
            itemFollowFollow.isFollowed(data[position].is_attention)
        }

        holder.itemView.setOnClickListener {
            // The listener reads data[position] with the position captured at bind time, and
            // passes user_id under the "userID" extra key.
            context.startActivity<UserDetailActivity>("userID" to data[position].user_id)
        }
    }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
