/*
 * Shows a product's coupons in a RecyclerView, rendering each item's amount, spend threshold and
 * validity period, with a single-choice checkbox tracked in select. The type field picks one of
 * three styles: unused, used or claimable. In the claimable style, an unclaimed coupon gets a
 * button that calls reciveCoupon, which sends the claim through Api and, on success, marks the
 * item received and rebinds the list. Every row reads type during binding, so it should be set
 * before the data is shown or followed by a refresh.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CommodityDetailEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.item_coupon.view.*
import org.jetbrains.anko.backgroundResource

class ReciveCouponAdapter (context: Context):
        SimpleRecAdapter<CommodityDetailEntity.DetailBean.CouponAdminList, ReciveCouponAdapter.ViewHolder>(context) {

    /**
     * Style codes compared against type in onBindViewHolder; a type matching none of them leaves
     * the row's backgrounds and visibilities as the layout or a recycled view left them.
     */
    var UNUSE = 0
    var USE = 1
    var RECIVIE = 2
    var type = 0
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.itemCouponPrice.text = data[position].amount
        // A use_amount of exactly "0" means no spend threshold; any other value, such as "100", is
        // shown as the minimum spend.
        holder.itemView.itemCouponLimit.text = if (data[position].use_amount == "0"){
            "任意价格可用"
        }else{
            "满${data[position].use_amount}元可用"
        }
        // Takes the first ten characters of each time string and turns every hyphen into a
        // backslash; a string shorter than ten characters throws here.
        holder.itemView.itemCouponDeadLine.text = "有效期:${data[position].begin_time.substring(0,10).replace("-","\\")}-" + "${data[position].overdue_time.substring(0,10).replace("-","\\")}"


        // The listener is cleared before isChecked is set so a recycled view's old listener does
        // not fire and overwrite select during binding.
        holder.itemView.itemCouponCheck.setOnCheckedChangeListener(null)
        holder.itemView.itemCouponCheck.isChecked = select == position
        holder.itemView.itemCouponCheck.setOnCheckedChangeListener { compoundButton, isChecked ->
            select = if (isChecked) position else -1
            notifyDataSetChanged()
        }

        if (type == UNUSE){
            holder.itemView.itemCouponLinear.visibility = View.VISIBLE
            holder.itemView.itemCouponLeftBack.backgroundResource = R.drawable.red_oneleft
            holder.itemView.itemCouponLeftBottomBack.backgroundResource = R.drawable.red_three
            holder.itemView.itemCouponRightBack.backgroundResource = R.drawable.red_oneleftrighttow
        }else if (type == USE){
            holder.itemView.itemCouponLinear.visibility = View.GONE
            holder.itemView.itemCouponLeftBack.backgroundResource = R.drawable.redpacket_useed
            holder.itemView.itemCouponLeftBottomBack.backgroundResource = R.drawable.redpacket_useedone
            holder.itemView.itemCouponRightBack.visibility = View.GONE
        }else if (type == RECIVIE){
            holder.itemView.itemCouponLinear.visibility = View.GONE
            holder.itemView.itemCouponRecive.visibility = View.VISIBLE
            // "1" marks an already claimed coupon, whose button gets no click listener.
            if (data[position].is_recive_coupon == "1"){
                holder.itemView.itemCouponRecive.text = "已领取"
                holder.itemView.itemCouponRecive.setOnClickListener(null)
            }else{
                holder.itemView.itemCouponRecive.text = "点击领取"
                holder.itemView.itemCouponRecive.setOnClickListener {
                    // The position is captured at bind time, so it indexes data as it was when
                    // this row was bound.
                    reciveCoupon(data[position].coupon_admin_id,position)
                }
            }

        }
    }

    /**
     * Position of the checked coupon, or -1 when none is checked.
     */
    var select = -1

    /**
     * Claims the coupon for the user ID in Preferences. Only a response that Api.judge accepts
     * updates the item, and network errors go to Api.judgeError.
     */
    fun reciveCoupon(couponId:String,position:Int){
        Api.format(Api.getCommonApi().reciveCoupon(Preferences.userID,couponId)).subscribe(object :ApiSubscriber<Entity>(){
            override fun onNext(t: Entity?) {
                if (Api.judge(t)){
                    ToastUtils.showShort(t?.msg)
                    // Setting the flag locally and refreshing rebinds the row with the claimed
                    // label and no listener, without reloading the list.
                    data[position].is_recive_coupon = "1"
                    notifyDataSetChanged()
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }
    override fun newViewHolder(itemView: View): ViewHolder {
        return ReciveCouponAdapter.ViewHolder(itemView)
    }

    /**
     * Holds no extra references; onBindViewHolder reaches the row's views through itemView.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
       return R.layout.item_coupon
    }

}
