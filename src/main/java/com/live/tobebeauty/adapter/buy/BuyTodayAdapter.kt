/*
 * Binds each ShopIndexEntity.SeckillListBean in data to an item_buy_today row, showing
 * hospital_price struck through beside active_price, plus the short name, hospital name and first
 * image. Tapping a row opens BuyCommodityDetailActivity in BUYNOW mode with that item's goods_id.
 * SimpleRecAdapter inflates rows from getLayoutId and wraps them through newViewHolder before each
 * bind.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.ShopIndexEntity

import kotlinx.android.synthetic.main.item_buy_today.view.*
import org.jetbrains.anko.startActivity

class BuyTodayAdapter(context: Context) : SimpleRecAdapter<ShopIndexEntity.SeckillListBean, BuyTodayAdapter.ViewHolder>(context) {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView?.apply {
            // Only the first row shows its top spacer; every other row hides it, and both branches
            // are set because a recycled view may carry either state.
            if (position != 0)
                itemBuyTodaySpace.visibility = View.GONE
            else
                itemBuyTodaySpace.visibility = View.VISIBLE
            // The padding spaces sit inside the strikethrough span, so the line runs a little past
            // the digits.
            itemBuyTodayOriginPrice.text = SpanUtils()
                .append(" ¥${data[position].hospital_price} ")
                .setStrikethrough()
                .create()
            itemBuyTodayPrice.text = "¥${data[position].active_price}"
            itemBuyTodayTitle.text = data[position].goods_short_name
            itemBuyTodayHospital.text = data[position].hospital_name
            // goods_img holds a comma-separated list; only the first image is shown
            ILFactory.getLoader().loadNet(itemBuyTodayImage, data[position].goods_img?.split(",")?.get(0))
        }
        // The click reads data[position] using the position captured at bind time; goods_id is
        // asserted non-null, so a null id throws on tap.
        holder.itemView.setOnClickListener {

            context.startActivity<BuyCommodityDetailActivity>("commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.BUYNOW
                ,"commodityId" to data[position].goods_id!!)
        }

    }

    override fun newViewHolder(itemView: View?): ViewHolder =
        ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_buy_today

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
