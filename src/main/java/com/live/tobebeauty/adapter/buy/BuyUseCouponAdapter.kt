/*
 * Lists an order's coupons as single-choice check rows whose shared state is select, the position
 * of the checked coupon or -1 for none. Every bind sets each box from select. Checking a box moves
 * select to that row, unchecking sets -1, and either way the whole list is rebound so the boxes
 * match.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.ConfirmOrderEntity

import kotlinx.android.synthetic.main.item_coupon.view.*
import org.jetbrains.anko.backgroundResource

class BuyUseCouponAdapter(context: Context) : SimpleRecAdapter<ConfirmOrderEntity.GoodListBean.UserCouponListBean, BuyUseCouponAdapter.ViewHolder>(context) {

    /**
     * Starts at 0, so the first coupon is checked before any tap.
     */
    var select: Int = 0

    var type: Int = 0


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView?.apply {
            itemCouponPrice.text = data[position].amount
            // A use_amount of "0" means no spending threshold; any other value is shown as the
            // minimum spend, e.g. "100" gives 满100元可用.
            itemCouponLimit.text = if(data[position].use_amount == "0")
                "任意价格可用"
            else
                "满${data[position].use_amount}元可用"
            // detach the listener so restoring the checked state does not trigger it
            itemCouponCheck.setOnCheckedChangeListener(null)
            itemCouponCheck.isChecked = select == position
            itemCouponCheck.setOnCheckedChangeListener { compoundButton, isChecked ->

                select = if (isChecked){position} else {-1}
                // Rebinding every row is what clears the previously checked box, since each row
                // only reads select and never touches other rows.
                notifyDataSetChanged()
            }
            itemCouponLinear.visibility = View.VISIBLE
            itemCouponLeftBack.backgroundResource = R.drawable.red_oneleft
            itemCouponLeftBottomBack.backgroundResource = R.drawable.red_three
            itemCouponRightBack.backgroundResource = R.drawable.red_oneleftrighttow
        }
    }

    override fun newViewHolder(itemView: View?): ViewHolder =
        ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_coupon

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
