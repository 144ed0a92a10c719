/*
 * Binds coupon entries into list rows, showing the amount, the spending threshold and the validity
 * range for each. Each row also gets a button that opens HospitalDetailActivity for the coupon's
 * hospital, and a checkbox. The checkboxes work as a single choice through the shared select
 * index, and every row is rebound after each change. The caller-set type picks the row styling
 * from UNUSE, USED or RECIVIE.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.entity.CircleListEntity

import kotlinx.android.synthetic.main.item_coupon.view.*
import org.jetbrains.anko.startActivity

class UseCouponAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, UseCouponAdapter.ViewHolder>(context) {
    override fun getLayoutId(): Int {
        return R.layout.item_coupon
    }

    override fun newViewHolder(itemView: View): UseCouponAdapter.ViewHolder {
        return UseCouponAdapter.ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    /**
     * Display mode set by the caller and compared against UNUSE, USED and RECIVIE in
     * onBindViewHolder; the default 0 matches none of them, so rows keep the layout's own
     * backgrounds.
     */
    var type=0
    /**
     * Position of the one checked row, or -1 for none; every row's checkbox listener reads and
     * writes it.
     */
    var select=-1

    var UNUSE=1
    var USED=2
    var RECIVIE=3
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView=holder.itemView
        itemView.itemCouponPrice.text=data.get(position).amount
        // A threshold of exactly "0" reads as usable at any price; any other value, e.g. "100",
        // becomes 满100元可用.
        itemView.itemCouponLimit.text=if (data.get(position).use_amount.equals("0")) "任意价格可用" else "满${data.get(position).use_amount}元可用"
        // Date part (first 10 chars) of both times, with dashes swapped for backslashes
        itemView.itemCouponDeadLine.text ="有效期:${data.get(position).create_time.substring(0,10).replace("-","\\")}-${data.get(position).overdue_time.substring(0,10).replace("-","\\")}"
        itemView.itemCouponTouse.visibility=View.VISIBLE
        itemView.itemCouponTouse.setOnClickListener {
            itemView.context.startActivity<HospitalDetailActivity>("hospitalId" to data.get(position).hospital_id )
        }
        // The listener is removed before isChecked is set, so restoring a recycled row's state
        // does not fire the previous binding's listener and overwrite select.
        itemView.itemCouponCheck.setOnCheckedChangeListener(null)
        itemView.itemCouponCheck.isChecked=select==position
        itemView.itemCouponCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                // Checking records this row and unchecking clears to -1; rebinding all rows then
                // unchecks the rest, e.g. with select 2, tapping row 5 sets select to 5 and row 2
                // redraws unchecked.
                select=if (isChecked) position else  -1
                notifyDataSetChanged()
            }

        })
        // USED hides the right background entirely, while RECIVIE only hides the linear section
        // and leaves the backgrounds as they are.
        if(type==UNUSE){
            itemView.itemCouponLinear.setVisibility(View.GONE)
            itemView.itemCouponLeftBack.setBackgroundResource(R.drawable.red_oneleft)
            itemView.itemCouponLeftBottomBack.setBackgroundResource(R.drawable.red_three)
            itemView.itemCouponRightBack.setBackgroundResource(R.drawable.red_oneleftrighttow)
        }else if(type==USED){
            itemView.itemCouponLinear.setVisibility(View.GONE)
            itemView.itemCouponLeftBack.setBackgroundResource(R.drawable.redpacket_useed)
            itemView.itemCouponLeftBottomBack.setBackgroundResource(R.drawable.redpacket_useedone)
            itemView.itemCouponRightBack.setVisibility(View.GONE)
        }else if(type==RECIVIE){
            itemView.itemCouponLinear.setVisibility(View.GONE)
        }

    }
}
