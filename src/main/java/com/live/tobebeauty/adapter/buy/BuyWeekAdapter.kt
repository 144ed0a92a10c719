/*
 * Binds each ShopIndexEntity.GroupListBean in data to an item_buy_week row, showing active_price
 * as the together price and online_price struck through as the single price, with the first image,
 * short name and hospital name. Tapping a row opens BuyCommodityDetailActivity in BUYTOGETHER mode
 * with that item's goods_id.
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

import kotlinx.android.synthetic.main.item_buy_week.view.*
import org.jetbrains.anko.startActivity

class BuyWeekAdapter(context: Context) : SimpleRecAdapter<ShopIndexEntity.GroupListBean, BuyWeekAdapter.ViewHolder>(context) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView?.apply {
            // Only position 0 shows the top spacer; both branches are set so recycled rows are
            // reset correctly.
            if (position != 0)
                itemBuyWeekSpace.visibility = View.GONE
            else
                itemBuyWeekSpace.visibility = View.VISIBLE
            // goods_img holds a comma-separated list; only the first image is shown
            ILFactory.getLoader().loadNet(itemBuyWeekImg, data[position].goods_img?.split(",")?.get(0))
            itemBuyWeekTitle.text = data[position].goods_short_name
            itemBuyWeekHospital.text = data[position].hospital_name
            itemBuyWeekTogetherPrice.text = "¥${data[position].active_price}"
            // Padding spaces inside the span extend the strikethrough past the price digits.
            itemBuyWeekSinglePrice.text = SpanUtils()
                .append(" ¥${data[position].online_price} ")
                .setStrikethrough()
                .create()
        }
        // Uses the position captured at bind time; a null goods_id throws here through the
        // non-null assertion.
        holder.itemView.setOnClickListener {
            context.startActivity<BuyCommodityDetailActivity>("commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.BUYTOGETHER
                ,"commodityId" to data[position].goods_id!!)
        }
    }

    override fun newViewHolder(itemView: View?): ViewHolder =
        ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_buy_week

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
