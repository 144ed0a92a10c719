/*
 * Backs an expandable shopping-cart list in which each group is a hospital and each child is one
 * of its goods. Selection flags and quantities are stored on the entity objects in data. The
 * checkbox and counter listeners change those objects directly, and most of them then call
 * notifyDataSetChanged so the rows are redrawn. Every time a group row is bound, the adapter
 * reports the select-all state and both price sums to selectAllListener. Quantity changes are also
 * sent to the server through editCount.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ShopCarEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.CounterView

import org.jetbrains.anko.startActivity

class ShopCarAdapter(private val context: Context) : BaseExpandableListAdapter() {

    /**
     * All listeners and price sums read and mutate these same objects in place, so the view state
     * and the totals stay in step.
     */
    val data: ArrayList<ShopCarEntity.DataBean> = arrayListOf()
    var selectAllListener: OnSelectAllListener? = null

    /**
     * Refills the existing list rather than replacing it, so data always refers to the same list
     * object.
     */
    fun setData(data: List<ShopCarEntity.DataBean>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getGroupCount() = data.size

    override fun getChildrenCount(groupPosition: Int) = data[groupPosition].goods_list.size

    override fun getGroup(groupPosition: Int): Any = data[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = data[groupPosition].goods_list[childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * Child ids restart at zero in every group, so an id is unique only within its group, which
     * matches hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, viewGroup: ViewGroup): View {
        var result: View? = null
        var holder: GroupHolder? = null
        // The views are inflated once and cached in the tag, and later binds reuse them through
        // convertView.
        if (convertView == null) {
            holder = GroupHolder()
            result = LayoutInflater.from(context).inflate(R.layout.item_shopcar_group, null)
            holder.groupTitle = result.findViewById(R.id.itemCarGroupTitle)
            holder.groupCheck = result.findViewById(R.id.itemCarGroupCheck)
            result.tag = holder
        } else {
            result = convertView
            holder = result.tag as GroupHolder
        }
        holder.groupTitle?.text = data[groupPosition].hospital_name
        // A recycled view still carries the listener of the row it showed before, and setChecked
        // would fire it and overwrite that row's flags, so the listener is detached first.
        holder.groupCheck?.setOnCheckedChangeListener(null)
        holder.groupCheck?.setChecked(data[groupPosition].is_select)
        holder.groupCheck?.setOnCheckedChangeListener { buttonView, isChecked ->
            data[groupPosition].is_select = isChecked
            // The map is used only for its side effect: every item takes the group's new state, so
            // toggling a group selects or clears all its goods.
            data[groupPosition].goods_list.map { it.is_select = isChecked }
            notifyDataSetChanged()
        }
        // These run on every group bind, so the listener also receives fresh values after each
        // notifyDataSetChanged that a toggle triggers.
        selectAllListener?.onSelect(isSelectAll())
        selectAllListener?.onPriceChanged(getTotalPrice(), getRestPrice())

        return result!!
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var result: View? = null
        var holder: ChildHolder? = null
        if (convertView == null) {
            holder = ChildHolder()
            result = LayoutInflater.from(context).inflate(R.layout.item_shopcar_child, null)
            holder.childCheck = result.findViewById(R.id.itemCarChildCheck)
            holder.childImage = result.findViewById(R.id.itemCarChildImage)
            holder.childTitle = result.findViewById(R.id.itemCarChildTitle)
            holder.childName = result.findViewById(R.id.itemCarChildName)
            holder.childCount = result.findViewById(R.id.itemCarChildCounter)
            holder.isSecKill = result.findViewById(R.id.itemCarIsSecKill)
            holder.childPrice = result.findViewById(R.id.itemCarChildPrice)
            result.tag = holder
        } else {
            result = convertView
            holder = result.tag as ChildHolder
        }
        holder.childCount?.setCount(data[groupPosition].goods_list[childPosition].goods_num)
        // A new listener is set on each bind so that the closure refers to this row's positions
        // and not to those of the row the view showed before.
        holder.childCount?.setCountChangeListener(object : CounterView.OnCountChangeListener {
            override fun onChange(count: Int) {
                // The count is stored as a string to match goods_num, which the price sums parse
                // back with parseInt.
                data[groupPosition].goods_list[childPosition].goods_num = count.toString()
                editCount(data[groupPosition].goods_list[childPosition].cart_id, count.toString())
                selectAllListener?.onPriceChanged(getTotalPrice(), getRestPrice())
            }
        })
        // Both branches set the visibility because a recycled view may still show the badge from
        // another row; it is visible only when is_have_full_price is "0".
        if (data[groupPosition].goods_list[childPosition].is_have_full_price == "0") {
            holder.isSecKill?.visibility = View.VISIBLE
        } else {
            holder.isSecKill?.visibility = View.GONE
        }
        holder.childName?.text = data[groupPosition].goods_list[childPosition].spec_name
        holder.childTitle?.text = data[groupPosition].goods_list[childPosition].goods_name
        holder.childPrice?.text = data[groupPosition].goods_list[childPosition].goods_advance_money

        ILFactory.getLoader().loadNet(holder.childImage, data[groupPosition].goods_list[childPosition].goods_img)

        // The listener is detached for the same reason as for the group checkbox.
        holder.childCheck?.setOnCheckedChangeListener(null)
        holder.childCheck?.setChecked(data[groupPosition].goods_list[childPosition].is_select)
        holder.childCheck?.setOnCheckedChangeListener { buttonView, isChecked ->
            data[groupPosition].goods_list[childPosition].is_select = isChecked
            // Checking one item marks its group as selected. Unchecking clears the group only when
            // no item is left selected: for example, with three items of which one is selected,
            // unchecking that one makes check reach 3, which equals the size, so the group is
            // cleared.
            if (isChecked) {
                data[groupPosition].is_select = true
            } else {
                var check = 0
                data[groupPosition].goods_list.forEach {
                    if (!it.is_select)
                        check ++
                }
                if (check == data[groupPosition].goods_list.size) {
                    data[groupPosition].is_select = false
                }
            }
            selectAllListener?.onPriceChanged(getTotalPrice(), getRestPrice())
            notifyDataSetChanged()
        }
        holder.childTitle?.setOnClickListener {
            // The detail screen receives goods_id as the "commodityId" extra.
            context.startActivity<BuyCommodityDetailActivity>("commodityId" to data[groupPosition].goods_list[childPosition].goods_id)
        }

        return result!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    /**
     * 是否全部选中
     */
    fun isSelectAll() : Boolean {
        // Every group and each of its items must be selected. An empty cart returns true.
        data.map {
            // Returns at the first group that is not selected or that holds an unselected item.
            if (!it.is_select || it.goods_list.any { !it.is_select }) {
                return false
            }
        }
        return true
    }

    /**
     * 获取预付款总价格
     */
    fun getTotalPrice(): Double {
        var totalPrice = 0.0
        data.forEach {
            it.goods_list.forEach {
                if (it.is_select) {
                    // Only selected items count. For example, goods_num "2" and
                    // goods_advance_money "150.5" add 301.0. A goods_num that is not an integer
                    // makes parseInt throw NumberFormatException.
                    totalPrice += Integer.parseInt(it.goods_num) * it.goods_advance_money.toDouble()
                }
            }
        }
        return totalPrice
    }

    /**
     * 获取余款总价格
     */
    fun getRestPrice() : Double {
        var restPrice = 0.0
        data.forEach {
            it.goods_list.forEach {
                if (it.is_select) {
                    // Same as the advance sum but with goods_final_money: "2" and "99" add 198.0.
                    restPrice += Integer.parseInt(it.goods_num) * it.goods_final_money.toDouble()
                }
            }
        }
        return restPrice
    }

    /**
     * 改变商品的数量
     */
    fun editCount(cartId: String, count: String) =
        Api.format(Api.commonApi.editCartGoodsNum(Preferences.userID, cartId, count))
            .subscribe(object : ApiSubscriber<Entity>() {
                // Errors are passed to Api.judgeError, and the goods_num already set by the
                // counter listener stays as it is.
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                }
            })

    /**
     * Caches the group row's views so a recycled row need not look them up again.
     */
    inner class GroupHolder {
        var groupTitle: TextView? = null
        var groupCheck: CheckBox? = null
    }

    /**
     * Caches the child row's views so a recycled row need not look them up again.
     */
    inner class ChildHolder {
        var childCheck: CheckBox? = null
        var childImage: ImageView? = null
        var childTitle: TextView? = null
        var childName: TextView? = null
        var childCount: CounterView? = null
        var isSecKill: TextView? = null
        var childPrice: TextView? = null
    }

    /**
     * onSelect receives whether every group and item is selected. onPriceChanged receives the
     * advance sum and the remaining sum of the selected items.
     */
    interface OnSelectAllListener {
        fun onSelect(isSelectAll: Boolean)
        fun onPriceChanged(totalPrice: Double, restPrice: Double)
    }
}
