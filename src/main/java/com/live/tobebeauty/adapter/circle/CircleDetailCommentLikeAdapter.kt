/*
 * Binds either a comment list or a like list for a dynamic's detail screen, and the type field
 * picks one mode for every row at once. Comment rows build a nested reply list, send taps on the
 * row to replyView so the user can reply, and toggle likes locally while calling
 * CommonUtil.likeHotGank with detailType. Like rows show the user with a follow button, and a
 * follow change updates every entry for that user before redrawing. The caller has to set type,
 * and for comments replyView and detailType, before rows are bound or tapped.
 */
package com.live.tobebeauty.adapter.circle

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xrecyclerview.RecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.entity.HotFollowDetailCommentEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.FollowTextView
import com.live.tobebeauty.view.ReplyView

import kotlinx.android.synthetic.main.item_circle_comment.view.*
import kotlinx.android.synthetic.main.item_circle_like.view.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class CircleDetailCommentLikeAdapter(context: Context) : RecyclerAdapter<HotFollowDetailCommentEntity.DataBean, CircleDetailCommentLikeAdapter.ViewHolder>(context) {


    /**
     * viewType always equals type, so COMMENT inflates the comment layout and any other value
     * inflates the like layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == COMMENT) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_comment, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_like, parent, false))
        }
    }

    /**
     * Read while comment rows are bound, so it must be assigned first, or the lateinit access
     * throws.
     */
    lateinit var replyView: ReplyView
    override fun getItemViewType(position: Int): Int {
        // The position is ignored, so every row in the list uses the same layout.
        return type
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if (type == COMMENT) {
                // Each bind makes a new nested adapter and hands it the same replyView, so replies
                // inside a comment can be answered too.
                val commentAdapter = CommentAdapter(this.context)
                commentAdapter.replyView = replyView
                itemCommentReply.verticalLayoutManager(this.context)
                itemCommentReply.adapter = XRecyclerAdapter(commentAdapter)
                // 判断是否有回复，有才显示
                if (data[position].dynamic_comment_reply.isNullOrEmpty()) {
                    itemCommentReply.visibility = View.GONE
                } else {
                    itemCommentReply.visibility = View.VISIBLE
                }
                commentAdapter.setData(data[position].dynamic_comment_reply)
                this.setOnClickListener {
                    // Tapping the comment passes its id, author id and nickname to replyView; the
                    // !! operators throw if any of them is null.
                    replyView.setReply(data[position]?.dynamic_comment_id!!, data[position]?.user_id!!, data[position]?.nickname!!)
                }
                itemCommentContent.text = data[position].dynamic_comment_content
                ILFactory.getLoader().loadNet(itemCommentHead, data[position].head_img)
                itemCommentName.text = data[position].nickname
                itemCommentTime.text = CommonUtil.formatTime(data[position].create_time)
                CommonUtil.judgeVIP(this.context, data[position].user_level, itemCommentVIP,data[position].user_id)
                //进入用户细节
                itemCommentHead.setOnClickListener {
                    this.context.startActivity<UserDetailActivity>("userID" to data[position].user_id!!)
                }
                itemCommentLikeCount.text = data[position].like_num
                itemCommentLike.setOnClickListener {
                    // The request goes out first and the local state is flipped after it. The flag
                    // swaps between "0" and "1", and the count is derived from the text on screen:
                    // liking at "5" shows "6".
                    CommonUtil.likeHotGank(data[position].dynamic_comment_id, data[position].user_id,detailType)
                    data[position].is_like = if (data[position].is_like == "0") "1" else "0"
                    if (data[position].is_like == "0") {
                        itemCommentLikeCount.text = (itemCommentLikeCount.text.toString().toInt() - 1).toString()
                        itemCommentLikeImg.backgroundResource = R.drawable.praise
                    } else {
                        itemCommentLikeCount.text = (itemCommentLikeCount.text.toString().toInt() + 1).toString()
                        itemCommentLikeImg.backgroundResource = R.drawable.praise_red
                    }
                    // The new count is stored back into the entity, so a later rebind shows the
                    // updated number.
                    data[position].like_num = itemCommentLikeCount.text.toString()
                }
                // The icon is set from is_like on every bind because recycled views keep their old
                // background.
                if (data[position].is_like == "0") {
                    itemCommentLikeImg.backgroundResource = R.drawable.praise
                } else {
                    itemCommentLikeImg.backgroundResource = R.drawable.praise_red
                }
            } else if (type == LIKE) {
                ILFactory.getLoader().loadNet(itemLikeHead, data[position].head_img)
                itemLikeName.text = data[position].nickname
                itemLikeFollow.setToUserID(data[position].user_id)
                itemLikeFollow.isFollowed(data[position].is_attention)
                itemLikeFollow.setOnFollow { isFollowed, to ->
                    data.map {
                        if (it.user_id == to) {
                            it.is_attention = isFollowed
                        }
                    }
                    notifyDataSetChanged()
                }
                CommonUtil.judgeVIP(this.context, data[position].user_level, itemLikeVIP,data[position].user_id)
                this.setOnClickListener {
                    this.context.startActivity<UserDetailActivity>("userID" to data[position].user_id!!)
                }
            }
        }
    }

    /**
     * Starts at COMMENT. A value other than COMMENT or LIKE binds nothing, even though the like
     * layout is inflated.
     */
    var type = 0
    val COMMENT = 0
    val LIKE = 1

    /**
     * Passed on to CommonUtil.likeHotGank, so it must be set before any comment like is tapped.
     */
    lateinit var detailType: CommonUtil.LIKE

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
