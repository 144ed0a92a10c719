/*
 * Drives an order-confirmation expandable list in which each group is a hospital with one coupon
 * choice and each child is a goods item with quantity, full-payment and insurance switches. Edits
 * made in child views are written straight into the shared data list, and each one calls
 * getTotalPrice, which sums all items and reports two amounts through totalPriceListener. Coupon
 * and policy choices are made in other activities, started with CHOOSECOUPON or CHOOSESURGERY plus
 * the group and child positions. notifyCouponItem and notifyItem write the chosen values into data
 * and redraw the list. The context must be an Activity, because it is cast to one when those
 * activities are launched.
 */
package com.live.tobebeauty.adapter.buy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.FillInPolicyActivity
import com.live.tobebeauty.activity.buy.UseCouponActivity
import com.live.tobebeauty.entity.ConfirmOrderEntity
import com.live.tobebeauty.view.CounterView

/**
 * 确认订单的适配器
 */
class ConfirmOrderAdapter(context: Context) : BaseExpandableListAdapter() {
    /**
     * CHOOSECOUPON and CHOOSESURGERY are the request codes given to startActivityForResult, so the
     * hosting Activity can tell a coupon result from a policy result.
     */
    val CHOOSECOUPON = 0
    val CHOOSESURGERY = 1
    /**
     * getGroupView reads this on every bind, so set it before setData or redraw after changing it.
     */
    var isSecKill: Boolean = false

    /**
     * When this is null, totals are still computed but nobody receives them.
     */
    var totalPriceListener:OnTotalPriceListener? = null

    /**
     * This is the single source for groups and children; the adapter reads it and the switch,
     * counter and coupon handlers write into it.
     */
    val data: MutableList<ConfirmOrderEntity.GoodListBean> = ArrayList()

    var context = context

    /**
     * No direct getTotalPrice call is made here; the total is recomputed when notifyDataSetChanged
     * leads to a group view being rebound.
     */
    fun notifyItem(
        groupPosition: Int, childPosition: Int,
        childData: ConfirmOrderEntity.GoodListBean.GoodsListBean
    ) {
        // Both positions must be in range, or get/set throws IndexOutOfBoundsException.
        data.get(groupPosition).goods_list.set(childPosition, childData)
        notifyDataSetChanged()
    }

    fun notifyCouponItem(
        groupPosition: Int,
        couponData: ConfirmOrderEntity.GoodListBean.UserCouponListBean?
    ) {
        // Choosing no coupon resets the group and each goods item to coupon id "0", and keeps
        // select_coupon set so the redraw does not pick the first coupon again.
        if (couponData == null){
            for (item in data.get(groupPosition).goods_list){
                item.coupon_id = "0"
            }
            data.get(groupPosition).coupon_name = "不使用美券"
            data.get(groupPosition).coupon_amount = "0"
            data.get(groupPosition).coupon_id = "0"
            data.get(groupPosition).select_coupon = true
        } else {
            // The goods items' coupon_id is not copied here; because select_coupon is true, the
            // next getGroupView bind pushes the group coupon_id onto every goods item.
            data.get(groupPosition).coupon_amount = couponData.amount
            data.get(groupPosition).coupon_id = couponData.coupon_id
            data.get(groupPosition).coupon_name = couponData.coupon_name
            data.get(groupPosition).select_coupon = true
        }
        // The total is recomputed before the redraw so the listener sees the new coupon amount
        // straight away.
        getTotalPrice()
        notifyDataSetChanged()
    }

    /**
     * A null list is treated as empty, and the items are copied into this adapter's own list.
     */
    fun setData(data: List<ConfirmOrderEntity.GoodListBean>?) {
        this.data.clear()
        this.data.addAll(data.orEmpty())
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return data.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return data.get(groupPosition).goods_list.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return data.get(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return data.get(groupPosition).goods_list.get(childPosition)
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }


    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view: View? = null;
        var holder: GroupHolder
        // This is the view-holder pattern: a recycled view brings its GroupHolder in its tag, so
        // findViewById runs only once per inflated view.
        if (convertView == null) {
            holder = GroupHolder()
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_confirm_order_group, null)

            holder.groupTitle = view!!.findViewById(R.id.orderHospital);
            holder.groupCouponLinear = view.findViewById(R.id.orderCouponLinear);
            holder.groupCoupon = view.findViewById(R.id.orderCoupon);
            holder.groupCouponPrice = view.findViewById(R.id.orderCouponPrice);

            view.tag = holder
        } else {
            holder = convertView.tag as GroupHolder
            view = convertView

        }

        holder.groupTitle?.text = data.get(groupPosition).hospital_name
        // 优惠券相关
        holder.groupCouponLinear?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                var bundle = Bundle()
                bundle.putSerializable("data", data.get(groupPosition).user_coupon_list)
                (context as Activity).startActivityForResult(
                    Intent(context, UseCouponActivity::class.java).putExtras(bundle).putExtra("groupPosition", groupPosition),
                    CHOOSECOUPON)
            }
        })
        // 秒杀时不能使用优惠券
        if (isSecKill){
            holder.groupCouponLinear?.visibility = View.GONE
        } else {
            holder.groupCouponLinear?.visibility = View.VISIBLE
        }
        // With no coupons, or in a seckill, the click listener set above is removed, so the row
        // shows "无可用美券" and does nothing when tapped.
        if (data.get(groupPosition).user_coupon_list.size == 0 || isSecKill){
            holder.groupCoupon?.text = "无可用美券"
            holder.groupCouponPrice?.text = ""
            holder.groupCouponLinear?.setOnClickListener(null)
        } else {
            // On the first bind select_coupon is false, so the first coupon becomes the default
            // and is written back into data. For example, with coupons [A 50, B 30], A shows as
            // "-50", coupon_amount becomes "50", and getTotalPrice subtracts 50.
            if (data.get(groupPosition).select_coupon){
                holder.groupCoupon?.text = data.get(groupPosition).coupon_name
                holder.groupCouponPrice?.text = "-" + data.get(groupPosition).coupon_amount
                // The group's coupon id is copied onto each goods item, so every item carries the
                // group's current choice.
                for (i in data.get(groupPosition).goods_list){
                    i.coupon_id = data.get(groupPosition).coupon_id
                }

            } else {
                holder.groupCoupon?.text = data.get(groupPosition).user_coupon_list.get(0).coupon_name
                holder.groupCouponPrice?.text = "-" + data.get(groupPosition).user_coupon_list.get(0).amount
                data.get(groupPosition).select_coupon = true
                data.get(groupPosition).coupon_amount = data.get(groupPosition).user_coupon_list.get(0).amount
                data.get(groupPosition).coupon_name = data.get(groupPosition).user_coupon_list.get(0).coupon_name
                data.get(groupPosition).coupon_id = data.get(groupPosition).user_coupon_list.get(0).coupon_id
                for (i in data.get(groupPosition).goods_list){
                    i.coupon_id = data.get(groupPosition).user_coupon_list.get(0).coupon_id
                }
            }
        }

        // This runs on every group bind, so the listener fires again on each redraw or scroll as
        // well as on edits.
        getTotalPrice()

        // Both branches assign view, so the non-null assertion holds.
        return view!!
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view: View? = null;
        var holder: ChildHolder
        if (convertView == null) {
            holder = ChildHolder()
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_confirm_order_child, null)

            holder.childImage = view!!.findViewById(R.id.orderImage);
            holder.childTitle = view.findViewById(R.id.orderTitle);
            holder.childName = view.findViewById(R.id.orderCommodityName);
            holder.childCount = view.findViewById(R.id.orderCounter);
            holder.childPrice = view.findViewById(R.id.orderOriginPrice);
            holder.childPayWhole = view.findViewById(R.id.orderUserPayWhole);
            holder.childPayWholeDesc = view.findViewById(R.id.orderPayWhole);
            holder.childPayWholeDescLinear = view.findViewById(R.id.orderPayWholeLinear);
            holder.childInsurence = view.findViewById(R.id.orderUserInsurence);
            holder.childInsurenceLinear = view.findViewById(R.id.orderInsurenceLinear);
            holder.childInsurenceAll = view.findViewById(R.id.orderInsurenceAll);
            holder.childInsurenceDesc = view.findViewById(R.id.orderInsurence);
            holder.childInsurencePerson = view.findViewById(R.id.orderInsurencePerson);

            view.tag = holder
        } else {
            holder = convertView.tag as ChildHolder
            view = convertView
        }

        // 全款描述相关
        if (data.get(groupPosition).goods_list.get(childPosition).is_have_full_price == "0"){
            holder.childPayWholeDescLinear?.visibility = View.GONE
        } else {
            holder.childPayWholeDescLinear?.visibility = View.VISIBLE
        }
        holder.childPayWholeDesc?.text = data.get(groupPosition).goods_list.get(childPosition).full_price_desc

        ILFactory.getLoader().loadNet(
            holder.childImage,
            data.get(groupPosition).goods_list.get(childPosition).goods_img
        )

        holder.childTitle?.text = data.get(groupPosition).goods_list.get(childPosition).goods_name
        holder.childName?.text = data.get(groupPosition).goods_list.get(childPosition).spec_name
        holder.childPrice?.text =
            "¥" + data.get(groupPosition).goods_list.get(childPosition).goods_advance_money

        // 保险相关
        holder.childInsurence?.setOnCheckedChangeListener(null)
        // The listener is cleared before isChecked is set. Otherwise a recycled view's old
        // listener would fire with the previous item's positions and overwrite that item's
        // is_use_insure.
        holder.childInsurence?.isChecked = data.get(groupPosition).goods_list.get(childPosition).is_use_insure
        holder.childInsurenceLinear?.visibility = if (data.get(groupPosition).goods_list.get(childPosition).is_use_insure) View.VISIBLE else View.GONE

        // The listener captures this bind's positions, and it is replaced whenever the view is
        // bound to another item.
        holder.childInsurence?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                data.get(groupPosition).goods_list.get(childPosition).is_use_insure = isChecked
                if (isChecked) {
                    holder.childInsurenceLinear?.visibility = View.VISIBLE
                } else {
                    holder.childInsurenceLinear?.visibility = View.GONE
                }
                getTotalPrice()
            }
        })

        // Only the exact string "1" shows the insurance block.
        if (data.get(groupPosition).goods_list.get(childPosition).goods_support_secure == "1") {
            holder.childInsurenceAll?.visibility = View.VISIBLE
        } else {
            holder.childInsurenceAll?.visibility = View.GONE
        }
        holder.childInsurenceDesc?.text =
            data.get(groupPosition).goods_list.get(childPosition).secure_desc


        // 全款
        holder.childPayWhole?.setOnCheckedChangeListener(null)
        // The same detach-then-set order as for insurance keeps a recycled switch from writing
        // is_pay_whole into the wrong item.
        holder.childPayWhole?.isChecked = data.get(groupPosition).goods_list.get(childPosition).is_pay_whole

        holder.childPayWhole?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                data.get(groupPosition).goods_list.get(childPosition).is_pay_whole = isChecked
                getTotalPrice()
            }
        })

        // 数量相关
        holder.childCount?.setCount(data.get(groupPosition).goods_list.get(childPosition).goods_num)
        // The count is stored back as a String in goods_num; getTotalPrice parses it with toInt.
        holder.childCount?.setCountChangeListener(CounterView.OnCountChangeListener { count ->
            data.get(groupPosition).goods_list.get(childPosition).goods_num = count.toString()
            getTotalPrice()
        })

        // 保险被保人
        if(data.get(groupPosition).goods_list.get(childPosition).safe_name.length > 0) {
            // An empty safe_name leaves only the label, so the user sees that no insured person
            // has been filled in yet.
            holder.childInsurencePerson?.text = "被保人: " +
                    data.get(groupPosition).goods_list.get(childPosition).safe_name
        } else {
            holder.childInsurencePerson?.text = "被保人: "
        }
        // The whole goods item is passed as a Serializable along with both positions, so the
        // edited item returned from FillInPolicyActivity can be put back with notifyItem.
        holder.childInsurenceLinear?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putSerializable(
                    "data",
                    data.get(groupPosition).goods_list.get(childPosition)
                )
                (context as Activity).startActivityForResult(
                    Intent(context, FillInPolicyActivity::class.java).putExtras(bundle)
                        .putExtra("groupPosition", groupPosition)
                        .putExtra("childPosition", childPosition), CHOOSESURGERY
                )
            }
        })
        return view!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * GroupHolder fields stay null until findViewById fills them, so they are used with safe
     * calls.
     */
    inner class GroupHolder {
        var groupTitle: TextView? = null
        var groupCouponLinear: LinearLayout? = null
        var groupCoupon: TextView? = null
        var groupCouponPrice: TextView? = null
    }

    inner class ChildHolder {
        var childImage: ImageView? = null
        var childTitle: TextView? = null
        var childName: TextView? = null
        var childCount: CounterView? = null
        var childPrice: TextView? = null
        var childPayWhole: Switch? = null
        var childPayWholeDesc: TextView? = null
        var childPayWholeDescLinear: LinearLayout? = null
        var childInsurence: Switch? = null
        var childInsurenceLinear: LinearLayout? = null
        var childInsurenceAll: LinearLayout? = null
        var childInsurenceDesc: TextView? = null
        var childInsurencePerson: TextView? = null
    }

    /**
     * prePrice is the sum due up front (the advance, plus the final money when paying in full,
     * minus coupons), and finalPrice is the balance left to pay.
     */
    interface OnTotalPriceListener {
        fun onPrice(prePrice: Double, finalPrice: Double)
    }

    /**
     * 计算总价格
     */
    @get:JvmName("totalPriceProperty")
    val totalPrice get() = getTotalPrice()

    /**
     * Each item adds advance×num to pricePre and final×num to priceFinal. Paying in full moves
     * final×num into pricePre and subtracts full_price_discount×num, and insurance adds
     * secure_discount once. For example, advance 100, final 900, num 2, discount 50, secure 20,
     * paid in full with insurance gives pricePre 1920 and priceFinal 0.
     */
    fun getTotalPrice() {
        var pricePre = 0.0
        var priceFinal = 0.0
        for (item1 in data) {
            for (item2 in item1.goods_list) {
                if (item2.is_pay_whole) {
                    if (item2.is_use_insure) {
                        // goods_num, full_price_discount and secure_discount must be integer
                        // strings, since toInt throws NumberFormatException on an empty or decimal
                        // value.
                        pricePre += item2.goods_advance_money.toDouble() * item2.goods_num.toInt() - item2.full_price_discount.toInt() * item2.goods_num.toInt() + item2.secure_discount.toInt()
                        pricePre += item2.goods_final_money.toDouble() * item2.goods_num.toInt()
                        priceFinal += 0
                    } else {
                        pricePre += item2.goods_advance_money.toDouble() * item2.goods_num.toInt() - item2.full_price_discount.toInt() * item2.goods_num.toInt()
                        pricePre += item2.goods_final_money.toDouble() * item2.goods_num.toInt()
                        priceFinal += 0
                    }
                } else {
                    if (item2.is_use_insure) {
                        // Without full payment, insurance still adds secure_discount only once per
                        // item, whatever the quantity: in the example, pricePre is 220 and
                        // priceFinal is 1800.
                        pricePre += item2.goods_advance_money.toDouble() * item2.goods_num.toInt() + item2.secure_discount.toInt()
                        priceFinal += item2.goods_final_money.toDouble() * item2.goods_num.toInt()
                    } else {
                        pricePre += item2.goods_advance_money.toDouble() * item2.goods_num.toInt()
                        priceFinal += item2.goods_final_money.toDouble() * item2.goods_num.toInt()
                    }
                }
            }
            // A group's coupon is subtracted once per group, and only from pricePre; an empty
            // coupon_amount is skipped, while "0" subtracts nothing.
            if (item1.coupon_amount.length > 0) {
                pricePre -= item1.coupon_amount.toDouble()
            }
        }
        // The totals are only pushed to the listener, and nothing is returned.
        totalPriceListener?.onPrice(pricePre, priceFinal)
    }
}
