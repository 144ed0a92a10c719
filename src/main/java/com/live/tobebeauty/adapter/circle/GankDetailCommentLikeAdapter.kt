/*
 * Shows a list of article entries in one of two row forms, chosen by the mutable type field:
 * comment rows with nested replies, a reply trigger and a like toggle, or rows of users who liked,
 * with a follow control. getItemViewType returns type for every position, so onCreateViewHolder
 * inflates one layout for all rows and onBindViewHolder branches on the same field. type,
 * replyView and detailType should be set before rows bind, and row state edits go straight into
 * the data entries so that later rebinds show them.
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

/**
 * 文章被赞adapter
 **/
class GankDetailCommentLikeAdapter(context: Context) :
        RecyclerAdapter<HotFollowDetailCommentEntity.DataBean, GankDetailCommentLikeAdapter.ViewHolder>(context) {
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * Value of type that selects the comment layout and branch; it can be read from outside, but
     * only this class can change it.
     */
    var COMMENT = 0
        private set
    val LIKE = 1
    /**
     * Shared with each nested reply adapter and told which comment was tapped; it must be assigned
     * before a comment row binds, or the lateinit access throws.
     */
    lateinit var replyView: ReplyView
    var type = 0//评论 被点赞
    /**
     * Passed to CommonUtil.likeHotGank on a like tap; it is only read inside that listener, so it
     * must be set before the first tap.
     */
    lateinit var detailType: CommonUtil.LIKE//文章 评论

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any viewType other than COMMENT, including LIKE, inflates the like layout.
        return if (viewType == COMMENT) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_comment, parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_circle_like, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The same value for every position, so all rows share one layout.
        return type
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        when (type) {
            COMMENT -> {
                // A new nested adapter is built on every bind and given the shared replyView.
                val adapter = GankCommentAdapter(itemView.context)
                adapter.replyView = replyView
                itemView.itemCommentReply.verticalLayoutManager(itemView.context)
                itemView.itemCommentReply.adapter = XRecyclerAdapter(adapter)
                // A null or empty reply list hides the nested view.
                if (data[position].admin_article_comment_reply.isNullOrEmpty()) {//对评论的回复为空时
                    itemView.itemCommentReply.visibility = View.GONE
                } else {
                    itemView.itemCommentReply.visibility = View.VISIBLE
                }
                adapter.setData(data[position].admin_article_comment_reply)
                // Tapping the comment text hands the comment id, author id and nickname to
                // replyView.setReply.
                itemView.itemCommentContent.setOnClickListener { replyView.setReply(data[position]?.admin_article_comment_id!!, data[position]?.user_id!!, data[position]?.nickname!!) }
                itemView.itemCommentContent.text = data[position].admin_article_comment_content
                ILFactory.getLoader().loadNet(itemView.itemCommentHead, data[position].head_img)
                itemView.itemCommentName.text = data[position].nickname
                itemView.itemCommentTime.text = CommonUtil.formatTime(data[position].create_time)
                CommonUtil.judgeVIP(itemView.context, data[position].user_level, itemView.itemCommentVIP, data[position].user_id)
                itemView.itemCommentHead.setOnClickListener {
                    itemView.context.startActivity<UserDetailActivity>("userID" to data[position].user_id!!)
                }
                itemView.itemCommentLikeCount.text = data[position].like_num
                itemView.itemCommentLike.setOnClickListener {
                    CommonUtil.likeHotGank(data[position].admin_article_comment_id, data[position].user_id, detailType)
                    // Any is_like other than "0" counts as liked, so a tap from that state sets
                    // "0". For example, is_like "0" with count "5" becomes is_like "1", count "6"
                    // and a red icon. The new count is also written back to like_num, so a later
                    // rebind shows it.
                    data[position].is_like = if (data[position].is_like == "0") "1" else "0"
                    if (data[position].is_like == "0") {
                        itemView.itemCommentLikeCount.text = (itemView.itemCommentLikeCount.text.toString().toInt() - 1).toString()
                        itemView.itemCommentLikeImg.backgroundResource = R.drawable.praise
                    } else {
                        itemView.itemCommentLikeCount.text = (itemView.itemCommentLikeCount.text.toString().toInt() + 1).toString()
                        itemView.itemCommentLikeImg.backgroundResource = R.drawable.praise_red
                    }
                    data[position].like_num = itemView.itemCommentLikeCount.text.toString()
                }
                // The icon is reset from the stored flag on every bind, so a recycled view does
                // not keep the previous row's state.
                if (data[position].is_like == "0") {
                    itemView.itemCommentLikeImg.backgroundResource = R.drawable.praise
                } else {
                    itemView.itemCommentLikeImg.backgroundResource = R.drawable.praise_red
                }
            }
            LIKE -> {//点赞
                ILFactory.getLoader().loadNet(itemView.itemLikeHead, data[position].head_img)
                itemView.itemLikeName.text = data[position].nickname
                itemView.itemLikeFollow.setToUserID(data[position].user_id)
                itemView.itemLikeFollow.isFollowed(data[position].is_attention)
                itemView.itemLikeFollow.setOnFollow(FollowTextView.OnFollow { isFollowed, toUserID ->
                    data.map {
                        if (it.user_id == toUserID) {
                            it.is_attention = isFollowed
                        }
                    }
                    notifyDataSetChanged()
                })
                CommonUtil.judgeVIP(itemView.context, data[position].user_level, itemView.itemLikeVIP, data[position].user_id)
                // Tapping anywhere on a like row opens that user's detail screen, as tapping the
                // head does in comment rows.
                itemView.setOnClickListener { itemView.context.startActivity<UserDetailActivity>("userID" to data[position].user_id!!) }
            }
        }
    }

}
