/*
 * Shows a list of cases, each with the first before and after surgery image, the latest dynamic
 * text and the surgery date, and lets the user pick exactly one of them. The index in select
 * decides which row gets the selected drawable; tapping a row moves the index and redraws every
 * row. Callers then read the pick through getSelectCaseID or getSelectCase.
 */
package com.live.tobebeauty.adapter.circle

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_circle_add_case.view.*

import org.jetbrains.anko.backgroundResource

class AddCaseAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, AddCaseAdapter.ViewHolder>(context) {
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * 默认选取第一个
     */
    var select = 0

    override fun getLayoutId(): Int {
        return R.layout.item_circle_add_case
    }

    override fun newViewHolder(itemView: View): ViewHolder {
      return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Both branches set the background because recycled views keep whatever drawable they
            // showed last.
            if (select == position) {
                itemAddCaseCheck.backgroundResource = R.drawable.selected
            } else {
                itemAddCaseCheck.backgroundResource = R.drawable.round
            }
            // The image fields hold comma-separated URLs and only the first is loaded, so
            // "a.jpg,b.jpg" shows a.jpg.
            ILFactory.getLoader().loadNet(itemAddCaseBefore, data[position].before_surgery_img.split(",")[0], null)
            ILFactory.getLoader().loadNet(itemAddCaseAfter, data[position].after_surgery_img.split(",")[0], null)
            itemAddCaseContent.text = data[position].latest_dynamic_content
            itemAddCaseDate.text = "手术日期:${CommonUtil.formatTime(data[position].surgery_time)}"

            this.setOnClickListener {
                select = position
                // Rebinding every row is what removes the highlight from the row that was selected
                // before.
                notifyDataSetChanged()
            }
        }
    }
    fun getSelectCaseID():String{
        return data[select].case_id
    }

    fun getSelectCase():CircleListEntity.DataBean?{
        // An empty list gives null here instead of an index error.
        return if(data.isEmpty()){
            null
        }else{
            data[select]
        }

    }
    
    
}
