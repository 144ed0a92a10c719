/*
 * Binds each related diary entry of a case to a list row, showing its formatted time, content, a
 * day-count label and an optional photo grid. Tapping a photo opens a photo browser with the row's
 * full image list. Tapping the row or its content opens the circle detail screen with the entry's
 * dynamic id. The comment button opens a small popup beside it, and each of its three actions only
 * dismisses it.
 */
package com.live.tobebeauty.adapter.cases

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.blankj.utilcode.util.ConvertUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.entity.CaseInfoEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity

import kotlinx.android.synthetic.main.item_case_detail.view.*

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

/**
 * The overrides below supply the row layout and holder; the base class supplies data and context.
 */
class CaseDetailAdapter(context: Context) : SimpleRecAdapter<CaseInfoEntity.RelatedDiaryDynamicListBean,
        CaseDetailAdapter.ViewHolder>(context) {

    override fun getLayoutId(): Int = R.layout.item_case_detail

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemCaseDetailTime.text = CommonUtil.formatTime(data[position].create_time)
            val imgs = data[position].imgs_url
            // The grid is filled only when imgs_url is non-empty; the value is comma-separated, so
            // "a,b" gives two photos.
            if (imgs != null && imgs.isNotEmpty()) {
                itemCaseDetailBGA.setData(ArrayList(data[position].imgs_url.split(",")))
                itemCaseDetailBGA.setDelegate(object : BGANinePhotoLayout.Delegate {
                    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
                        // Here position is the tapped photo's index, not the row's, and the
                        // context is cast to Activity.
                        PhotoBrowseActivity.startWithElement(context as Activity, models as ArrayList<String>?, position, view)
                    }

                })
            }

            itemCaseDetailContent.text = data[position].dynamic_content

            // Only the exact string "0" gets its own label; any other value, such as "3", is
            // placed between a fixed prefix and suffix.
            if (data[position].until_the_day == "0")
                itemCaseDetailDay.text = "术后当天"
            else
                itemCaseDetailDay.text = "术后第" + data[position].until_the_day + "天"

            itemCaseDetailComment.setOnClickListener { v -> showPop(v) }

            itemCaseDetailContent.setOnClickListener {
                // Both this listener and the row listener below throw if dynamic_id is null.
                context.startActivity<CircleDetailActivity>(Pair("hotId", data[position].dynamic_id!!))
            }
        }

        holder.itemView.setOnClickListener {
            context.startActivity<CircleDetailActivity>(Pair("hotId", data[position].dynamic_id!!))
        }
    }

    private fun showPop(v: View) {
        val root = LayoutInflater.from(context).inflate(R.layout.pop_comment, null)
        // The popup is 160dp by 30dp, so the x offset of -170dp puts its right edge 10dp left of
        // the anchor. With a 20dp-tall anchor the y offset is -25dp, so the popup runs from 5dp
        // above the anchor to 5dp below it.
        val comment = PopupWindow(root, ConvertUtils.dp2px(160F), ConvertUtils.dp2px(30F))
        comment.animationStyle = R.style.CirclePopAnim
        comment.isOutsideTouchable = true
        comment.isFocusable = true
        comment.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Show the popup to the left of the anchor, vertically centred on it
        comment.showAsDropDown(v, -ConvertUtils.dp2px(170F),
                -(ConvertUtils.dp2px(30F) - v.height) / 2 - v.height)

        root.find<CheckBox>(R.id.commentLike).setOnClickListener { comment.dismiss() }
        root.find<LinearLayout>(R.id.commentComment).setOnClickListener { comment.dismiss() }
        root.find<LinearLayout>(R.id.commentRepeat).setOnClickListener { comment.dismiss() }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
