/*
 * Binds message rows in one of four modes chosen by the adapter-wide type field: push, comment,
 * like and system. That field decides both what onBindViewHolder writes into the views and what a
 * row tap does, so it must be set before rows are bound. A value outside the four constants binds
 * nothing and makes taps do nothing. Row data comes from CircleListEntity entries indexed by
 * position, except the push row's text, which comes from the Unicorn customer-service SDK.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.ReplyView
import com.qiyukf.unicorn.api.Unicorn

import kotlinx.android.synthetic.main.item_message.view.*

import org.jetbrains.anko.startActivity

class MyMessageAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, MyMessageAdapter.ViewHolder>(context) {
    /**
     * Compared against the four constants below in both onBindViewHolder and the click listener.
     */
    var type = 0//0推送消息  1评论  2赞  3系统消息
    val PUSH = 0
    val COMMENT = 1
    val LIKE = 2
    val SYSTEM = 3

    override fun getLayoutId(): Int = R.layout.item_message

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {

            when (type) {
                PUSH -> {//推送消息
                    // Only row 0 is filled in push mode; other rows keep whatever the layout or a
                    // recycled view already shows.
                    if (position == 0) {
                        ILFactory.getLoader().loadNet(itemMessageHead, data[position].head_img)
                        val message = Unicorn.queryLastMessage()
                        // When the SDK has no last message, the content view keeps its previous
                        // text.
                        if (message != null) {
                            itemMessageContent.text = message.content
                        }
                        itemMessageName.text = data[position].nickname
                    }
                }
                COMMENT -> {//评论
                    itemMessageReply.visibility = View.VISIBLE
                    ILFactory.getLoader().loadNet(itemMessageHead, data[position].head_img)
                    // A comment with empty reply_content shows the original comment text;
                    // otherwise the reply wins, so reply_content "ok" is shown over
                    // dynamic_comment_content.
                    if (data[position].reply_content.isEmpty()) {
                        itemMessageContent.text = data[position].dynamic_comment_content
                    } else {
                        itemMessageContent.text = data[position].reply_content
                    }
                    itemMessageName.text = data[position].nickname
                    itemMessageTime.text = CommonUtil.formatTime(data[position].create_time)

                    itemMessageReply.setOnClickListener {
                        // Opens a reply popup anchored to the reply view, aimed at this comment's
                        // id and the commenter's user id and nickname.
                        CommonUtil.initReplyPop(context, itemMessageReply, data[position].dynamic_comment_id, data[position].user_id, data[position].nickname, ReplyView.REPLYTYPE.CIRCLE, ReplyView.REPLYTYPE.REPLY)
                    }
                }
                LIKE -> {//赞
                    itemMessageFollow.visibility = View.VISIBLE
                    // The content text is still set below but stays hidden, so like rows show the
                    // follow button in its place.
                    itemMessageContent.visibility = View.GONE
                    ILFactory.getLoader().loadNet(itemMessageHead, data[position].head_img)
                    itemMessageContent.text = data[position].message_content
                    itemMessageName.text = data[position].nickname

                    itemMessageTime.text = CommonUtil.formatTime(data[position].create_time)
                    itemMessageFollow.setToUserID(data[position].user_id)
                    itemMessageFollow.isFollowed(data[position].is_attention)
                }
                SYSTEM -> {
                    ILFactory.getLoader().loadNet(itemMessageHead, data[position].head_img)
                    itemMessageContent.text = data[position].message_content
                    itemMessageName.text = data[position].nickname
                    itemMessageTime.text = CommonUtil.formatTime(data[position].create_time)
                }
            }
        }

        holder.itemView.setOnClickListener {
            when (type) {
                PUSH -> {//推送消息
                    CommonUtil.toQiYuService(context)
                }
                COMMENT -> {//评论
                    // Opens the post the comment belongs to, passing dynamic_id under the "hotId"
                    // key.
                    context.startActivity<CircleDetailActivity>("hotId" to data[position].dynamic_id)
                }
                LIKE -> {//赞

                }
                SYSTEM -> {

                }
            }
        }
    }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
