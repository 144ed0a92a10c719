/*
 * Fills one row of a flash-sale list per CommodityEntity.DataBean, showing the image, title,
 * prices, sale progress and a countdown. The adapter-wide status picks the mode for every row: ING
 * gives a live sale whose button and countdown track active_end_time, and YET gives an upcoming
 * sale counting down to active_begin_time. The caller sets status before the list binds, so all
 * rows share one mode.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.countdown.CountdownView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class TodayAdapter(context: Context) : SimpleRecAdapter<CommodityEntity.DataBean, TodayAdapter.ViewHolder>(context) {

    /**
     * YET (0) and ING (1) are the two values that status is compared against in onBindViewHolder.
     */
    var YET = 0
        private set
    val ING = 1


    /**
     * Starts at 0, which equals YET. A value that matches neither constant runs only the shared
     * binding in onBindViewHolder and no mode branch.
     */
    var status = 0


    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_today
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val itemView = holder.itemView
        /**
         * goods_img may hold several comma-separated URLs and only the first is loaded, so
         * "a.jpg,b.jpg" loads "a.jpg".
         */
        ILFactory.getLoader().loadNet(
            itemView.findViewById<ImageView>(R.id.itemTodayGoodImg),
            data[position].goods_img?.split(",")?.get(0)
        )
        itemView.findViewById<TextView>(R.id.itemTodayGoodTitle).text = data[position].goods_name
        itemView.findViewById<TextView>(R.id.itemTodayGoodHospital).text =
                data[position].doctor_name +
                        " " +
                        data[position].hospital_name
        /**
         * Both the hospital price and the online price are struck through, and only active_price
         * is shown plain as the price to pay.
         */
        itemView.findViewById<TextView>(R.id.itemTodayGoodOriginPrice).text =
            SpanUtils().append(" \u00A5${data[position].hospital_price} ").setStrikethrough().create()

        itemView.findViewById<TextView>(R.id.itemTodayGoodPrice).text =
            SpanUtils().append(" \u00A5${data[position].online_price} ").setStrikethrough().create()

        itemView.findViewById<TextView>(R.id.itemTodayFinalPrice).text =
            data[position].active_price
        /**
         * This countdown always starts from the end time here, and the YET branch below restarts
         * it from the begin time.
         */
        itemView.findViewById<CountdownView>(R.id.itemTodayCountDown).start(CommonUtil.countDown(data[position].active_end_time))
        /**
         * With max fixed at 100, saled_rate is read as a percentage, so a rate of 37.5 fills 37 of
         * 100.
         */
        itemView.findViewById<ProgressBar>(R.id.itemTodayProgress).max = 100
        itemView.findViewById<ProgressBar>(R.id.itemTodayProgress).progress =
            data[position].saled_rate.toInt()

        //保险判断
        if (data[position].goods_support_secure == "1") {
            // Both visibility states are set explicitly because a recycled row may still hold the
            // state from its previous item.
            itemView.findViewById<TextView>(R.id.itemTodayInsurence).visibility = TextView.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.itemTodayInsurence).visibility = TextView.INVISIBLE
        }

        itemView.findViewById<TextView>(R.id.itemTodaySale).text =
            "已售${data[position].saled_rate}%"
        /**
         * Since the when uses properties rather than constants, ING is checked first, and YET
         * matches only while status is 0.
         */
        when (status) {
            ING -> {

                // The red background is reset on every bind so that a recycled row does not keep
                // the gray from a sold-out or ended item.
                itemView.findViewById<TextView>(R.id.itemTodayGo).backgroundResource = R.color.red
                itemView.findViewById<TextView>(R.id.itemTodayStatus).text = "距结束还剩"
                itemView.findViewById<CountdownView>(R.id.itemTodayCountDown)
                    .start(CommonUtil.countDown(data[position].active_end_time))
                itemView.findViewById<TextView>(R.id.itemTodayGo).text =
                    "立即秒杀"

                // When stock equals saled, the row reads "sold out" and the button turns gray, but
                // the row stays clickable.
                if (data[position].stock == data[position].saled) {
                    itemView.findViewById<TextView>(R.id.itemTodaySale).text =
                        "已售罄"
                    itemView.findViewById<TextView>(R.id.itemTodayGo).text = "已抢完"
                    itemView.findViewById<TextView>(R.id.itemTodayGo)
                        .backgroundResource = R.color.gray
                }

                // When the timer reaches zero, the listener grays the button of the view that is
                // showing at that moment.
                itemView.findViewById<CountdownView>(R.id.itemTodayCountDown).setOnCountdownEndListener(object :
                    CountdownView.OnCountdownEndListener {
                    override fun onEnd(cv: CountdownView?) {
                        itemView.findViewById<TextView>(R.id.itemTodayGo).text =
                            "秒杀结束"
                        itemView.findViewById<TextView>(R.id.itemTodayGo)
                            .backgroundResource = R.color.gray
                    }
                })

                // The click opens the detail screen in BUYNOW mode and throws if goods_id is null.
                holder.itemView.setOnClickListener {
                    itemView.context.startActivity<BuyCommodityDetailActivity>(
                        "commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.BUYNOW,
                        "commodityId" to data[position].goods_id!!
                    )
                }

                // When CommonUtil.countDown returns exactly 1 for the end time, the row is drawn
                // as ended right away instead of waiting for the listener.
                if (CommonUtil.countDown(data[position].active_end_time) == 1L) {
                    itemView.findViewById<TextView>(R.id.itemTodayGo).text =
                        "秒杀结束"
                    itemView.findViewById<TextView>(R.id.itemTodayGo)
                        .backgroundResource = R.color.gray
                }

            }

            // Upcoming rows show 0% sold whatever saled_rate holds, have a gray button and get no
            // click listener here.
            YET -> {
                itemView.findViewById<TextView>(R.id.itemTodaySale).text =
                    "已售0%"
                itemView.findViewById<TextView>(R.id.itemTodayStatus).text = "距开始还剩"
                itemView.findViewById<CountdownView>(R.id.itemTodayCountDown)
                    .start(CommonUtil.countDown(data[position].active_begin_time))
                itemView.findViewById<TextView>(R.id.itemTodayGo).text =
                    "即将开始"
                itemView.findViewById<TextView>(R.id.itemTodayGo).backgroundResource = R.color.gray
            }

        }
    }
}
