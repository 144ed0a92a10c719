/*
 * Binds each recommended or liked good to a row and can switch every row into a delete mode.
 * Turning on isDelete rebinds all rows so each one shows a delete button. A tap on that button
 * sends a request to remove the saved good and, once it succeeds, removes the item from data and
 * refreshes the list. A row tap opens BuyCommodityDetailActivity as a REGULAR commodity.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ShopIndexEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import kotlinx.android.synthetic.main.include_item_commodity_paper.view.*
import kotlinx.android.synthetic.main.item_buy_commodity.view.*

import org.jetbrains.anko.startActivity

class BuyRecommendAdapter(context: Context) : SimpleRecAdapter<ShopIndexEntity.UserLikeListBean, BuyRecommendAdapter.ViewHolder>(context) {
    override fun getLayoutId(): Int = R.layout.item_buy_commodity
    /**
     * The setter calls notifyDataSetChanged so all visible rows rebind at once and show or hide
     * the delete button.
     */
    var isDelete: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if (isDelete)
                itemBuyDelete.visibility = View.VISIBLE
            else
                itemBuyDelete.visibility = View.GONE
            // Shows the hospital price struck through, padded with a space on each side.
            itemBuyGoodOriginPrice.text = SpanUtils()
                    .append(" ¥" + data[position].hospital_price + " ")
                    .setStrikethrough()
                    .create()
            itemBuyGoodTitle.text = data[position].goods_name
            // goods_img holds comma-separated images and only the first is loaded: "a.jpg,b.jpg"
            // loads "a.jpg". A null goods_img throws at the non-null assertion.
            ILFactory.getLoader().loadNet(itemBuyGoodImg,
                    data[position].goods_img?.split(",")!![0])
            itemBuyGoodHospital.text = "${data[position].doctor_name}  ${data[position].hospital_name}"
            itemBuyGoodPrice.text = "¥${data[position].online_price}"
            itemBuynsurance.text = "已预约${data[position].order_num}"
            itemBuyDelete.setOnClickListener {
                // The item object is captured before the request, so removal targets that object
                // even if positions shift before the response arrives.
                val item = data[position]
                Api.format(Api.commonApi.deleteCollectCommodity(Preferences.userID, data[position].goods_id))
                        .subscribe(object : ApiSubscriber<Entity>() {
                            // On failure the list is unchanged and the error goes to
                            // Api.judgeError.
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                            }

                            override fun onNext(t: Entity?) {
                                data.remove(item)
                                notifyDataSetChanged()
                            }
                        })
            }
            if (data[position].coupon_admin_list.isEmpty())
                itemBuyPaperLinear.visibility = View.GONE
            else {
                itemBuyPaperLinear.visibility = View.VISIBLE
                // Recycled rows still hold the coupon views from the last binding; clearing them
                // first keeps coupons from building up.
                itemBuyPaperLinear.removeAllViews()
                for (paperItem in data[position].coupon_admin_list) {
                    // Each coupon gets its own inflated view showing its name, added in list
                    // order.
                    val paperView = LayoutInflater.from(context).inflate(R.layout.include_item_commodity_paper, null)
                    paperView.itemBuyPaperPrice.text = paperItem.coupon_name
                    itemBuyPaperLinear.addView(paperView)
                }
            }
        }
        holder.let {
            // The row opens commodity detail as REGULAR; goods_id must be non-null.
            it.itemView.setOnClickListener {
                context.startActivity<BuyCommodityDetailActivity>("commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.REGULAR,
                        "commodityId" to data[position].goods_id!!)
            }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
