/*
 * Shows each filter group as a title above a row of tags, and keeps the ids of the filters chosen
 * in all groups in finalTagIds. Tapping a tag flips that entry's is_select flag and adds or
 * removes its goods_filter_id. getTag joins those ids, and clearIds resets the flags and the ids
 * together so they stay in step.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.view.tagview.OnTagClickListener
import com.live.tobebeauty.view.tagview.Tag
import com.live.tobebeauty.view.tagview.TagView

import java.util.ArrayList

class BuyAllFilterTagAdapter(context: Context) : SimpleRecAdapter<FilterEntity.GoodsFilterBean, BuyAllFilterTagAdapter.ViewHolder>(context) {

    var tagSelectListener: OnTagSelectListener? = null

    /**
     * Ids are kept in the order they were tapped, with no duplicates. For example, choosing "3"
     * and then "7" makes getTag return "3,7".
     */
    var finalTagIds = ArrayList<String>()//已经选择id的集合

    /**
     * Clears the flags in every group's child list as well as the id list, then redraws so no tag
     * shows as selected.
     */
    fun clearIds(){
        data.flatMap { it.child }.forEach { it.is_select = false }
        finalTagIds.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns an empty string when nothing is selected.
     */
    fun getTag(): String {
        return  finalTagIds.joinToString(",")
    }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_filter

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.filterTitle).text = data[position].name
            // Names are collected in child order, so an index in tags is the same index in child.
            // The selection positions and the click index p both rely on this.
            var tags = ArrayList<String>()
            // Tags are rebuilt on every bind because a recycled view may still hold another
            // group's tags and selection.
            findViewById<TagView>(R.id.filterTag).removeAllTags()
            data[position].child.forEach {
                tags.add(it.goods_filter_name)
                if (it.is_select) {
                    // The position is stored as a string index. For example, a selected third
                    // child adds "2".
                    findViewById<TagView>(R.id.filterTag).selectPositions.add((tags.size - 1).toString())//添加默认选中
                }
            }
            findViewById<TagView>(R.id.filterTag).addTags(tags.toTypedArray()) //设置tag
            findViewById<TagView>(R.id.filterTag).setOnTagClickListener(object : OnTagClickListener {
                override fun onTagClick(p: Int, tag: Tag?): Boolean {//点击
                    // p indexes the same child list, so the flag and finalTagIds are updated
                    // together. The contains check stops a tag that is selected twice from being
                    // added twice.
                    data[position].child[p].is_select = !data[position].child[p].is_select
                    if (!data[position].child[p].is_select) finalTagIds.remove(data[position].child[p].goods_filter_id)
                    else if (!finalTagIds.contains(data[position].child[p].goods_filter_id)) {
                        finalTagIds.add(data[position].child[p].goods_filter_id)  //选中位置和筛选接口id对应添加
                    }
                    return true
                }
            })
        }
    }

    /**
     * Only the list is replaced; finalTagIds keeps the ids from the earlier data until clearIds is
     * called.
     */
    override fun setData(data: MutableList<FilterEntity.GoodsFilterBean>?) {
        this.data = data
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    interface OnTagSelectListener {
        fun onSelect(selectIds: String)
    }
}
