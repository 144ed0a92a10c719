/*
 * Binds each CircleListEntity.DataBean item into an item_circle_hot_follow row and wires every tap
 * on that row. These include the like/comment/forward popup, video, avatar, photo grid, follow
 * button and the expand/collapse control for long text. The listeners capture the bound position
 * and write state back onto the data items (is_like, is_attention, is_all_content), so a later
 * rebind shows what the user changed. hotOrFollow is set by the owner and decides which extras are
 * sent to CircleDetailActivity.
 */
package com.live.tobebeauty.adapter.circle

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.ReplyView
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity

import kotlinx.android.synthetic.main.item_circle_hot_follow.view.*

import org.jetbrains.anko.startActivity

/**
 * @Title 热门/关注Adapter
 */
class HotFollowAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, HotFollowAdapter.ViewHolder>(context) {

    /**
     * Callback contract that receives the dynamic_id of a post; the owner assigns an
     * implementation through onReplyListener.
     */
    interface OnReplyListener {
        fun onReply(dynamic_id: String)
    }

    var onReplyListener: OnReplyListener? = null
    /**
     * Defaults to -1; only the values 2 and 3 cause the list position and this mode to be sent to
     * the detail screen.
     */
    var hotOrFollow = -1

    override fun getLayoutId(): Int {
        return R.layout.item_circle_hot_follow
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //发布点赞评论
        CommonUtil.initPopShow(holder.itemView.context, holder.itemView.hotComment, object : CommonUtil.OnPopClickListener {
            override fun OnPopShow(like: CheckBox, comment: LinearLayout, forward: LinearLayout, pop: PopupWindow) {
                // The checked state is set before the new change listener is attached, so the
                // initial sync does not call likeHotGank.
                like.isChecked = data[position].is_like == "1"
                like.setOnCheckedChangeListener { compoundButton, isChecked ->
                    CommonUtil.likeHotGank(data[position].dynamic_id, data[position].user_id, CommonUtil.LIKE.DYNAMIC)
                    // likeHotGank receives no isChecked value, so liking and unliking make the
                    // same call; only the local flag records the direction.
                    data[position].is_like = if (isChecked) "1" else "0"
                }

                comment.setOnClickListener {
                    //未登录时跳转登录界面
                    if (Preferences.isLogin()) {
                        CommonUtil.initReplyPop(holder.itemView.context, holder.itemView.hotComment, data[position].dynamic_id, ReplyView.REPLYTYPE.CIRCLE)
                    } else holder.itemView.context.startActivity<LoginActivity>("needNewTask" to false)
                    pop.dismiss()
                }

                forward.setOnClickListener {
                    CommonUtil.initSharePop(holder.itemView.context as Activity, CommonUtil.SHARETYPE.CIRCLE, data[position].dynamic_id, data[position].nickname,
                            data[position].dynamic_content, data[position].imgs_url.orEmpty().split(",").get(0))
                    pop.dismiss()
                }
            }
        })

        //播放视频
        val player = holder.itemView.hotVideo
        /**
         * The !! requires every item to carry a video URL and cover URL, otherwise binding throws
         * NullPointerException.
         */
        val videoUrl = data[position].video_url!!
        val imgUrl = data[position].video_cover_img_url!!
        CommonUtil.initVideo(holder.itemView.context, player, videoUrl, imgUrl)
        //进入个人中心
        holder.itemView.hotUser.setOnClickListener {
            holder.itemView.context.startActivity<UserDetailActivity>("userID" to data[position].user_id!!)
        }
        //进入详情页
        holder.itemView.hotContent.setOnClickListener {
            // Modes 2 and 3 send the id, row position and mode; any other mode sends only the id.
            // The photo grid below repeats this same branch.
            if (hotOrFollow == 3 || hotOrFollow == 2) {
                holder.itemView.context.startActivity<CircleDetailActivity>(
                        "hotId" to data[position].dynamic_id!!,
                        "position" to position,
                        "hotOrFollow" to hotOrFollow)
            } else {
                holder.itemView.context.startActivity<CircleDetailActivity>("hotId" to data[position].dynamic_id!!)
            }
        }
        /**
         * A null or empty imgs_url still sets an empty list, so a recycled row does not keep the
         * previous item's photos.
         */
        if (data[position].imgs_url.orEmpty().isNotEmpty()) {
            // Each comma-separated URL becomes one grid photo, e.g. "a,b,c" yields three.
            holder.itemView.hotBGA.setData(java.util.ArrayList(data[position].imgs_url.split(",")))
        } else {
            holder.itemView.hotBGA.setData(java.util.ArrayList())
        }
        holder.itemView.hotBGA.setOnClickListener {
            if (hotOrFollow == 3 || hotOrFollow == 2) {
                holder.itemView.context.startActivity<CircleDetailActivity>(
                        "hotId" to data[position].dynamic_id!!,
                        "position" to position,
                        "hotOrFollow" to hotOrFollow)
            } else {
                holder.itemView.context.startActivity<CircleDetailActivity>("hotId" to data[position].dynamic_id!!)
            }
        }

        holder.itemView.hotBGA.setDelegate(object : BGANinePhotoLayout.Delegate {
            override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout, view: View, position: Int, model: String, models: MutableList<String>) {
                // This position parameter shadows the row position and is the index of the tapped
                // photo within the grid.
                PhotoBrowseActivity.startWithElement(holder.itemView.context as Activity, models as java.util.ArrayList<String>, position, view)
            }
        })
        //头像和VIP
        ILFactory.getLoader().loadNet(holder.itemView.hotHead, data[position].head_img)
        CommonUtil.judgeVIP(holder.itemView.context, data[position].user_level, holder.itemView.hotVIP, data[position].user_id)

        holder.itemView.hotName.text = data[position].nickname
        holder.itemView.hotContent.text = data[position].dynamic_content
        //处理时间
        holder.itemView.hotTime.text = CommonUtil.formatTime(data[position].create_time!!)
        holder.itemView.hotFollow.setToUserID(data[position].user_id)
        holder.itemView.hotFollow.isFollowed(data[position].is_attention)
        //同步同一用户所有动态的关注状态
        holder.itemView.hotFollow.setOnFollow { isFollowed, toUserID ->
            data.map { item ->
                if (item.user_id == toUserID) {
                    // Only the data is updated. Other rows from the same user show the new state
                    // when they are next bound.
                    item.is_attention = isFollowed
                }
            }
        }
        //全文
        if (holder.itemView.hotContent.text.length > 70) {
            holder.itemView.hotAllContent.visibility = View.VISIBLE
            if (!data[position].is_all_content) {
                holder.itemView.hotContent.maxLines = 3
                holder.itemView.hotAllContent.text = "全文"
            }
        } else holder.itemView.hotAllContent.visibility = View.GONE

        //切换全文收起状态
        if (data[position].is_all_content) {
            // An expanded item is reopened at up to 100 lines on every rebind, overriding the
            // three-line clip applied above.
            holder.itemView.hotContent.maxLines = 100
            holder.itemView.hotAllContent.text = "收起"
        } else {
            holder.itemView.hotAllContent.text = "全文"
        }

        holder.itemView.hotAllContent.setOnClickListener {
            // The current state is read from the button label, so these strings must match the
            // labels set during binding.
            if (holder.itemView.hotAllContent.text.toString() == "全文") {
                data[position].is_all_content = true
                holder.itemView.hotContent.maxLines = 100
                holder.itemView.hotAllContent.text = "收起"
            } else {
                // Collapsing does not reset maxLines here. The rebind triggered below runs the
                // length check, which applies the three-line limit.
                data[position].is_all_content = false
                holder.itemView.hotAllContent.text = "全文"
            }
            notifyItemChanged(position)
        }
    }
}
