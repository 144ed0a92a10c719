/*
 * Renders a list of case entries into item_case_list rows and wires each row's actions.
 * SimpleRecAdapter supplies the data list and the layout, and onBindViewHolder fills each row from
 * the item at its position. Several handlers change that shared data list: deletion through Api
 * removes an item, follow changes update the attention flag on every row by the same user, and
 * like toggles update is_like. Every click handler reads data by the position captured at bind
 * time, so it reads whatever item is at that index when it fires.
 */
package com.live.tobebeauty.adapter.cases

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CaseDetailActivity
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.FollowTextView

import kotlinx.android.synthetic.main.item_case_list.view.*
import org.jetbrains.anko.startActivity

class CaseListAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, CaseListAdapter.ViewHolder>(context) {
    /**
     * Setting the flag rebinds every row, so the delete button appears or disappears on all rows
     * at once.
     */
    var isDelete: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun getLayoutId() = R.layout.item_case_list

    override fun newViewHolder(itemView: View) = ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if (isDelete) {
                itemCaseDelete.visibility = View.VISIBLE
            } else {
                itemCaseDelete.visibility = View.GONE
            }
            itemCaseUser.setOnClickListener {
                context.startActivity<UserDetailActivity>("userID" to data[position].user_id)
            }
            itemCaseDelete.setOnClickListener {
                // Sends deleteCollectCase with the stored user id and this row's case_id. On
                // failure Api.judgeError handles the error and the list stays unchanged.
                Api.format(Api.commonApi.deleteCollectCase(Preferences.userID, data[position].case_id)).subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        // The full refresh rebinds every row after the removal, so the handlers
                        // capture the shifted positions again.
                        data.removeAt(position)
                        notifyDataSetChanged()
                    }

                })
            }
            //判断该案例有没有视频，有优先显示视频
            if (data[position].video_url.length > 0) {
                itemCaseVideo.visibility = View.VISIBLE
                itemCaseCover.visibility = View.GONE
                //初始化视频播放布局
                CommonUtil.initVideo(context, itemCaseVideo, data[position].video_url, data[position].video_cover_img_url)
            } else {
                itemCaseCover.visibility = View.VISIBLE
                itemCaseVideo.visibility = View.GONE
                // Only the first entry of the comma-separated image list is loaded. For example,
                // "a.jpg,b.jpg" loads a.jpg, and an empty string gives an empty first entry.
                ILFactory.getLoader().loadNet(itemCaseBefore, data[position].before_surgery_img.split(",")[0], null)
                ILFactory.getLoader().loadNet(itemCaseAfter, data[position].after_surgery_img.split(",")[0], null)
            }
            ILFactory.getLoader().loadNet(itemCaseHead, data[position].head_img)
            itemCaseTime.text = CommonUtil.formatTime(data[position].create_time)
            // Falls back to the case title when the case has no latest dynamic text.
            if (data[position].latest_dynamic_content.isEmpty()) {
                itemCaseContent.text = data[position].title
            } else {
                itemCaseContent.text = data[position].latest_dynamic_content
            }
            itemCaseCover.setOnClickListener {
                context.startActivity<CaseDetailActivity>("caseId" to data[position].case_id, "tagId" to data[position].tag_id)
            }
            itemCaseName.text = data[position].nickname
            CommonUtil.judgeVIP(context, data[position].user_level, itemCaseVIP, data[position].user_id)
            //判断是否已关注
            itemCaseFollow.setToUserID(data[position].user_id)
            itemCaseFollow.isFollowed(data[position].is_attention)
            // map is used only for its side effect. Every item with the same user_id gets the new
            // attention state, so other rows by that author match when they are rebound.
            itemCaseFollow.setOnFollow(FollowTextView.OnFollow { isFollowed, toUserID ->
                data.map {
                    if (it.user_id == toUserID) {
                        it.is_attention = isFollowed
                    }
                }
            })
            //主页点赞评论弹窗
            CommonUtil.initPopShow(context, itemCaseComment, object : CommonUtil.OnPopClickListener {
                override fun OnPopShow(like: CheckBox, comment: LinearLayout, forward: LinearLayout, pop: PopupWindow) {
                    // is_like is a string flag, and only "1" counts as liked.
                    like.isChecked = data[position].is_like == "1"
                    like.setOnCheckedChangeListener { p0, isChecked ->
                        //有动态才能点赞
                        if (data[position].latest_dynamic_id.isEmpty()) {
                            ToastUtils.showShort("这个案例没有动态哦")
                            // Unticks the box again, because a like without a dynamic id cannot be
                            // sent.
                            like.isChecked = false
                        } else {
                            // The like call is made on both ticking and unticking. is_like is
                            // stored so that reopening the popup shows the new state.
                            CommonUtil.likeHotGank(data[position].latest_dynamic_id, data[position].user_id, CommonUtil.LIKE.DYNAMIC)
                            data[position].is_like = if (isChecked) "1" else "0"
                        }
                    }

                    comment.setOnClickListener {
                        // Commenting needs a dynamic id, just as liking does. If there is none,
                        // only a toast is shown and the popup stays open.
                        if (data[position].latest_dynamic_id.isEmpty()) {
                            ToastUtils.showShort("这个案例没有动态哦")
                        } else {
                            context.startActivity<CircleDetailActivity>("hotId" to data[position].latest_dynamic_id, "isComment" to true)
                            pop.dismiss()
                        }
                    }
                    forward.setOnClickListener {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity. The first before-surgery image is passed to the share call.
                        CommonUtil.initSharePop(context as Activity, CommonUtil.SHARETYPE.CASE, data[position].case_id, data[position].title,
                                data[position].latest_dynamic_content, data[position].before_surgery_img.split(",")[0])
                        pop.dismiss()
                    }
                }

            })
            // Recycled rows still hold the previous item's tag views. Without this clear, tags
            // would pile up across binds.
            itemCaseFlow.removeAllViews()
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // One wrap-content params object is shared by all tag views in the row.
            val layoutParams = ViewGroup.MarginLayoutParams(lp)
            for (i in data[position].show_case_tag_names) {
                val view = TextView(context)
                view.text = i.tag_name
                view.setTextColor(resources.getColor(R.color.secondColor))
                view.textSize = 12f
                // setPadding takes pixels, so tags get 15 px of horizontal padding whatever the
                // screen density.
                view.setPadding(15, 0, 15, 0)
                view.setOnClickListener {
                    CommonUtil.jumpToBuyAll(context, i.tag_id)
                }
                itemCaseFlow.addView(view, layoutParams)
            }

        }

    }

    /**
     * The holder keeps no fields. Rows reach their views through the synthetic properties on
     * itemView.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
