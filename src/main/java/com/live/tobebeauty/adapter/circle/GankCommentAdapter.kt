/*
 * Renders each reply under a comment as one styled line of the form "sender 回复 recipient: content"
 * in a RecyclerView row. The adapter supplies the row layout and wraps each row in a bare
 * ViewHolder. On bind it builds the spanned text with SpanUtils. Tapping either nickname opens
 * UserDetailActivity with that user's ID. Tapping the content passes the reply target to
 * replyView, which must be assigned before any content is tapped.
 */
package com.live.tobebeauty.adapter.circle

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.entity.HotFollowDetailCommentEntity
import com.live.tobebeauty.view.ReplyView

import kotlinx.android.synthetic.main.item_hot_comment_reply.view.*
import org.jetbrains.anko.startActivity

class GankCommentAdapter(context: Context)
    : SimpleRecAdapter<HotFollowDetailCommentEntity.DataBean.AdminArticleCommentReplyBean, GankCommentAdapter.ViewHolder>(context) {



    override fun getLayoutId(): Int {
        return R.layout.item_hot_comment_reply
    }

    override fun newViewHolder(itemView: View): GankCommentAdapter.ViewHolder {
        return GankCommentAdapter.ViewHolder(itemView)
    }


    /**
     * Each setClickSpan applies to the text appended just before it, so the separators " 回复 " and
     * ": " stay plain. Every !! here throws if the nickname, content or id is null.
     */
    override fun onBindViewHolder(holder: GankCommentAdapter.ViewHolder, position: Int) {
        holder.itemView.apply {
            // Without LinkMovementMethod the TextView would draw the ClickableSpans but never
            // deliver taps to them.
            itemCommentReplyContent.movementMethod= LinkMovementMethod.getInstance()
            itemCommentReplyContent.text = SpanUtils()
                    .append(data[position].from_user_nickname!!)
                    .setClickSpan(object : ClickableSpan() {
                        // Replaces the default link styling with pink text and no underline, so
                        // nicknames don't look like web links.
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color = Color.parseColor("#f28c99")
                            ds?.isUnderlineText = false
                        }
                        override fun onClick(widget: View?) {
                            context.startActivity<UserDetailActivity>("userID" to data[position].from_user_id!!)
                        }
                    })
                    .append(" 回复 ")
                    .append(data[position].to_user_nickname!!)
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color = Color.parseColor("#f28c99")
                            ds?.isUnderlineText = false
                        }
                        override fun onClick(widget: View?) {
                            context.startActivity<UserDetailActivity>("userID" to data[position].to_user_id!!)
                        }
                    })
                    .append(": ")
                    .append(data[position].reply_content!!)
                    .setClickSpan(object : ClickableSpan() {
                        // Content is drawn grey rather than pink, so it reads as body text while
                        // still being tappable.
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color = Color.parseColor("#7a7e83")
                            ds?.isUnderlineText = false
                        }
                        override fun onClick(widget: View?) {
                            // Passes the parent comment id together with this reply's sender id
                            // and nickname to replyView.
                            replyView.setReply(data[position]?.admin_article_comment_id!!, data[position]?.from_user_id!!, data[position]?.from_user_nickname!!)
                        }
                    })
                    .create()
        }
    }

    /**
     * Holds no view fields; row views are reached through the synthetic properties on itemView.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
    /**
     * 回复框
     */
    lateinit var replyView:ReplyView

}
