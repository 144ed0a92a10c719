/*
 * Binds a user's case items, each showing clickable tag labels, the first before and after images
 * and the latest post text, and opens the case detail screen on tap. The base adapter inflates
 * item_user_case through getLayoutId and wraps it via newViewHolder.
 */
package com.live.tobebeauty.adapter.circle

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CaseDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_user_case.view.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class UserCaseAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, UserCaseAdapter.ViewHolder>(context) {

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): kotlin.Int {
        return R.layout.item_user_case
    }

    override fun onBindViewHolder(holder: ViewHolder, position: kotlin.Int) {
        val itemView = holder.itemView
        // Clearing first matters because holders are recycled; without it, tags from an earlier
        // item would stay and the new ones would pile on.
        itemView.itemUserCaseFlow.removeAllViews()
        // One params object is shared by every tag view added below.
        val lkxLL = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        val lkxLMP = ViewGroup.MarginLayoutParams(lkxLL)
        for (bean in data[position].show_case_tag_names) {
            val tv = TextView(itemView.context)
            tv.text = bean.tag_name
            tv.textSize = 12f
            tv.textColor = itemView.context.resources.getColor(R.color.secondColor)
            tv.setPadding(15, 0, 15, 0)
            // Each tag passes its own tag_id to CommonUtil.jumpToBuyAll.
            tv.setOnClickListener {
                CommonUtil.jumpToBuyAll(itemView.context, bean.tag_id)
            }
            itemView.itemUserCaseFlow.addView(tv, lkxLMP)
        }

        // Only the first URL of each comma-separated list is shown.
        ILFactory.getLoader().loadNet(itemView.itemUserCaseBefore, data[position].before_surgery_img.split(",")[0])
        ILFactory.getLoader().loadNet(itemView.itemUserCaseAfter, data[position].after_surgery_img.split(",")[0])
        itemView.itemUserCaseContent.text = data[position].latest_dynamic_content
        // Requires the context to be UserDetailActivity; passes case_id and tag_id with request
        // code 1001.
        holder.itemView.setOnClickListener {
            (context as UserDetailActivity).startActivityForResult<CaseDetailActivity>(1001, Pair("caseId", data[position].case_id), Pair("tagId", data[position].tag_id))
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
