/*
 * Renders each reply in a comment thread as one line of styled text made of three clickable parts:
 * the sender's nickname, the recipient's nickname and the reply text. Both nicknames open the
 * matching user's profile screen. Tapping the reply text hands the comment id and the sender to
 * the shared ReplyView so the user can answer that sender. The owner must assign replyView before
 * a reply text can be tapped.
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

class CommentAdapter(context: Context) : SimpleRecAdapter<HotFollowDetailCommentEntity.DataBean.DynamicCommentReplyBean, CommentAdapter.ViewHolder>(context) {

    override fun getLayoutId(): Int = R.layout.item_hot_comment_reply

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    /**
     * Must be set by the owning screen before any reply text is tapped. Otherwise the content
     * span's onClick throws UninitializedPropertyAccessException, because lateinit cannot be read
     * before it is assigned.
     */
    lateinit var replyView:ReplyView
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView){
            itemCommentReplyContent.movementMethod = LinkMovementMethod.getInstance()  //链接跳转必须要加这个
            // SpanUtils attaches each setClickSpan to the text appended just before it, so the
            // result reads "sender 回复 recipient: content". Only the " 回复 " and ": " separators
            // stay plain. Each field uses !!, so a null nickname, id or content makes binding
            // throw a NullPointerException.
            itemCommentReplyContent.text = SpanUtils().append(data[position].from_user_nickname!!)
                    .setClickSpan(object :ClickableSpan(){
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color= Color.parseColor("#f28c99")   //设置文字颜色
                            ds?.isUnderlineText = false          //设置下划线

                        }
                        override fun onClick(widget: View?) {
                            // Opens the sender's profile, passing from_user_id under the "userID"
                            // key.
                            context.startActivity<UserDetailActivity>("userID" to data[position].from_user_id!!)
                        }

                    })
                    .append(" 回复 ")
                    .append(data[position].to_user_nickname!!)
                    .setClickSpan(object :ClickableSpan(){
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color= Color.parseColor("#f28c99")   //设置文字颜色
                            ds?.isUnderlineText = false          //设置下划线
                        }
                        override fun onClick(widget: View?) {
                            // Opens the recipient's profile with to_user_id under the same
                            // "userID" key as the sender span.
                            context.startActivity<UserDetailActivity>("userID" to data[position].to_user_id!!)
                        }

                    })
                    .append(": ")
                    .append(data[position].reply_content!!)
                    .setClickSpan(object :ClickableSpan(){
                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.color= Color.parseColor("#7a7e83")   //设置文字颜色
                            ds?.isUnderlineText = false          //设置下划线

                        }
                        override fun onClick(widget: View?) {
                            // The reply target is this item's from_user, so the new reply answers
                            // whoever wrote the tapped line, under the same dynamic_comment_id.
                            replyView.setReply(data[position]?.dynamic_comment_id!!,
                                    data[position]?.from_user_id!!,
                                    data[position]?.from_user_nickname!!)

                        }

                    })
                    .create()
        }
    }
    class ViewHolder(itemView: View?) :RecyclerView.ViewHolder(itemView)
}
