/*
 * Binds collected products: the struck-out hospital price, title, first image, doctor and
 * hospital, online price, booking count, a secure badge, and the first coupon. isDelete shows or
 * hides a delete button on every row. Tapping that button asks the server to remove the item from
 * the collection, and only a successful reply removes it from the local list. Tapping anywhere
 * else on a row opens the product's detail screen.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import org.jetbrains.anko.startActivity

class BuyCommodityAdapter(context: Context) : SimpleRecAdapter<CommodityEntity.DataBean, BuyCommodityAdapter.ViewHolder>(context) {

    /**
     * The setter rebinds every row so all delete buttons change visibility at once.
     */
    var isDelete: Boolean = false //是否处于删除状态
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_buy_commodity

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            //删除按钮
            if (isDelete) findViewById<TextView>(R.id.itemBuyDelete).visibility = View.VISIBLE
            else findViewById<TextView>(R.id.itemBuyDelete).visibility = View.GONE
            //数据处理
            findViewById<TextView>(R.id.itemBuyGoodOriginPrice).text = SpanUtils().append(" ¥${data[position].hospital_price} ").setStrikethrough().create()
            findViewById<TextView>(R.id.itemBuyGoodTitle).text = data[position].goods_name
            // goods_img is a comma-separated list and only its first entry is loaded;
            // "a.jpg,b.jpg" loads "a.jpg".
            ILFactory.getLoader().loadNet(findViewById<ImageView>(R.id.itemBuyGoodImg), data[position].goods_img?.split(",")!![0])
            findViewById<TextView>(R.id.itemBuyGoodHospital).text = "${data[position].doctor_name}  ${data[position].hospital_name}"
            findViewById<TextView>(R.id.itemBuyGoodPrice).text = "¥${data[position].online_price}"
            findViewById<TextView>(R.id.itemBuynsurance).text = "已预约${data[position].order_num}"
            // Only the value "1" shows the badge. Both branches set visibility because rows are
            // recycled.
            if (data[position].goods_support_secure == "1") findViewById<TextView>(R.id.itemBuySave).visibility = View.VISIBLE
            else findViewById<TextView>(R.id.itemBuySave).visibility = View.GONE
            //取消收藏
            findViewById<TextView>(R.id.itemBuyDelete).setOnClickListener {
                // The item is captured when the button is tapped, so the reply removes this exact
                // object and not whatever is at the index by then.
                val item = data[position]
                Api.format(Api.commonApi.deleteCollectCommodity(Preferences.userID, data[position].goods_id))
                        .subscribe(object : ApiSubscriber<Entity>() {
                            // On failure the error goes to Api.judgeError and the list is left
                            // unchanged.
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                            }

                            override fun onNext(t: Entity?) {
                                // The item itself is removed, since an earlier reply may have
                                // shifted the positions.
                                data.remove(item)
                                notifyDataSetChanged()
                            }
                        })
            }
            //优惠券
            if (data[position].coupon_admin_list.isEmpty()) findViewById<LinearLayout>(R.id.itemBuyPaperLinear).visibility = View.GONE
            else {
                findViewById<LinearLayout>(R.id.itemBuyPaperLinear).visibility = View.VISIBLE
                // The area is emptied before one coupon view is added, so a recycled row never
                // shows two. Only the first coupon's name is displayed.
                findViewById<LinearLayout>(R.id.itemBuyPaperLinear).removeAllViews()
                var paper = LayoutInflater.from(holder.itemView.context).inflate(R.layout.include_item_commodity_paper, null)
                paper.findViewById<TextView>(R.id.itemBuyPaperPrice).text = data[position].coupon_admin_list[0].coupon_name
                findViewById<LinearLayout>(R.id.itemBuyPaperLinear).addView(paper)
            }
            //点击进入详情
            holder.itemView.setOnClickListener { this@BuyCommodityAdapter.context.startActivity<BuyCommodityDetailActivity>("commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.REGULAR, "commodityId" to data[position].goods_id!!) }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
