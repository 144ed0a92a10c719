/*
 * Binds order rows that offer a "write a review" step, one row per OrderListEntity.DataBean in the
 * item_assess layout. Tapping a row's confirm button opens the review screen for that order. It
 * then closes the screen hosting the list when that screen is one of two known order activities.
 */
package com.live.tobebeauty.adapter.mine

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.order.AssessSuccessActivity
import com.live.tobebeauty.activity.mine.order.OrderUseSuccessActivity
import com.live.tobebeauty.activity.mine.order.PublishAssessActivity
import com.live.tobebeauty.entity.OrderListEntity
import kotlinx.android.synthetic.main.item_assess.view.*
import org.jetbrains.anko.startActivity

class AssessSuccessAdapter(context: Context) : SimpleRecAdapter<OrderListEntity.DataBean, AssessSuccessAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
        return R.layout.item_assess
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // goods_img holds comma-separated URLs and only the first is loaded, so "a.jpg,b.jpg"
            // loads "a.jpg"; a null goods_img passes null to the loader.
            ILFactory.getLoader().loadNet(itemOrderImage, data[position].goods_img?.split(",")?.get(0))
            itemOrderTitle.text = data[position].goods_name
            itemOrderCount.text = "数量x${data[position].amount}"
            itemOrderPrice.text = "¥${data[position].goods_price}"
            // The same first image is passed as goodsImg, so the review screen shows the picture
            // the row displayed, along with the order and goods ids.
            itemOrderConfirmUse.setOnClickListener {
                context.startActivity<PublishAssessActivity>(
                        Pair("orderId", data[position].order_id),
                        Pair("goodsImg", data[position].goods_img?.split(",")?.get(0)),
                        Pair("goodsId", data[position].goods_id))
                // The host is finished only when it is OrderUseSuccessActivity or
                // AssessSuccessActivity; any other context stays open underneath the review
                // screen.
                if (context is OrderUseSuccessActivity)
                    (context as OrderUseSuccessActivity).finish()
                else if (context is AssessSuccessActivity)
                    (context as AssessSuccessActivity).finish()
            }
        }
    }
}
