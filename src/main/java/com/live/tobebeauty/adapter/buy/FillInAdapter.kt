/*
 * Backs an expandable list in which each FillinEntity is a group showing its title with exactly
 * one child showing its content. The list starts with three default-constructed entities until
 * setData replaces them and notifies the view. getGroupView and getChildView use the tag-holder
 * pattern: a fresh view is inflated and its TextView cached in a holder stored as the view's tag,
 * and recycled views read that holder back to rebind.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.FillInPolicyActivity

import kotlinx.android.synthetic.main.item_fillin_child.view.*
import kotlinx.android.synthetic.main.item_fillin_group.view.*

class FillInAdapter(private val context: Context) : BaseExpandableListAdapter() {

    // Three placeholder entries exist from construction, so three groups show before setData is
    // called.
    private val data: ArrayList<FillInPolicyActivity.FillinEntity> = arrayListOf(FillInPolicyActivity.FillinEntity(), FillInPolicyActivity.FillinEntity(), FillInPolicyActivity.FillinEntity())

    // Returns the live backing list, so changes to it alter the adapter without a notify.
    fun getData(): ArrayList<FillInPolicyActivity.FillinEntity> = data

    // The list is cleared before adding, so passing the list from getData empties the adapter.
    fun setData(data: List<FillInPolicyActivity.FillinEntity>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = data.size

    // Every group has exactly one child, whatever the entity holds.
    override fun getChildrenCount(groupPosition: Int): Int = 1

    override fun getGroup(groupPosition: Int): Any =
        data[groupPosition]


    // The child is the group's own entity; childPosition is ignored.
    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        data[groupPosition]

    override fun getGroupId(groupPosition: Int): Long =
            groupPosition.toLong()

    // Child ids are only unique within a group, always 0 here; hasStableIds returning false means
    // the list does not rely on them.
    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
            childPosition.toLong()

    override fun hasStableIds(): Boolean = false


    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, viewGroup: ViewGroup): View {

        val holder: GroupHolder
        val view: View?

        if (convertView == null) {
            holder = GroupHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_fillin_group, null)
            holder.groupTitle = view.itemFillinTitle
            view.tag = holder
        } else {
            view = convertView
            // A recycled group view always carries the GroupHolder tag set when it was first
            // inflated.
            holder = view.tag as GroupHolder
        }

        holder.groupTitle?.text = data[groupPosition].title
        return view!!
    }


    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, viewGroup: ViewGroup): View {

        val holder: ChildHolder
        val view: View?

        if (convertView == null) {
            holder = ChildHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_fillin_child, null)
            holder.childTitle = view.itemFillinContent
            view.tag = holder
        } else {
            view = convertView
            // A recycled child view always carries the ChildHolder tag set when it was first
            // inflated.
            holder = view.tag as ChildHolder
        }

        // The single child shows the group entity's content field.
        holder.childTitle?.text = data[groupPosition].content
        return view!!
    }


    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    inner class GroupHolder {
        var groupTitle: TextView? = null
    }

    inner class ChildHolder {
        var childTitle: TextView? = null
    }
}
