/*
 * Fills one row of a group-buy list per CommodityEntity.DataBean, showing the image, title,
 * struck-through prices, a whole-number group price and a group-size label. The shared status
 * chooses the mode for every row: ING shows the first group member with a countdown to the group's
 * close time, and YET counts down to active_begin_time behind a waiting label. The caller sets
 * status before binding.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.iwgang.countdownview.CountdownView

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.util.CommonUtil

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class TogetherAdapter(context: Context) : SimpleRecAdapter<CommodityEntity.DataBean, TogetherAdapter.ViewHolder>(context) {

    /**
     * The two values of status: YET is 0 and ING is 1.
     */
    var YET = 0
        private set
    val ING = 1

    /**
     * Starts at 0, so rows bind in the YET mode until the caller changes it.
     */
    var status = 0


    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_together
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val itemView = holder.itemView

        /**
         * Only the first URL of a comma-separated goods_img is loaded.
         */
        ILFactory.getLoader().loadNet(
            itemView.findViewById<ImageView>(R.id.itemTogetherGoodImg),
            data[position].goods_img?.split(",")?.get(0)
        )
        itemView.findViewById<TextView>(R.id.itemTogetherGoodTitle).text = data[position].goods_name
        itemView.findViewById<TextView>(R.id.itemTogetherGoodHospital).text =
            data[position].doctor_name + " " + data[position].hospital_name


        itemView.findViewById<TextView>(R.id.itemTogetherGoodPrice).text =
            SpanUtils().append("\u00A5${data[position].online_price}").setStrikethrough().create()


        itemView.findViewById<TextView>(R.id.itemTogetherGoodOriginPrice).text =
            SpanUtils().append("\u00A5${data[position].hospital_price}").setStrikethrough().create()

        /**
         * The string is parsed as a double and truncated toward zero, so "199.9" shows as 199.
         * Text that is not a number throws NumberFormatException.
         */
        itemView.findViewById<TextView>(R.id.itemTogetherFinalPrice).text =
            data[position].active_price.toDouble().toInt().toString()

        /**
         * active_user_num is the group size, so a value of 3 reads as the price for a group of 3.
         */
        itemView.findViewById<TextView>(R.id.itemTogetherGroupSize).text =
            "${data[position].active_user_num}人拼团价"

        //保险判断
        if (data[position].goods_support_secure == "1") {
            itemView.findViewById<TextView>(R.id.itemTogetherInsurence).visibility = TextView.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.itemTogetherInsurence).visibility = TextView.INVISIBLE
        }


        /**
         * ING is checked before YET, so YET applies only while status is 0.
         */
        when (status) {
            ING -> {
                // The activity countdown and the group countdown use different CountdownView
                // classes, so a change to one does not affect the other.
                itemView.findViewById<CountdownView>(R.id.itemTogetherCountDown).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.itemTogetherCaptain).visibility = LinearLayout.VISIBLE


                itemView.findViewById<TextView>(R.id.itemTogetherSale).text =
                    "${data[position].buying_num}人在团购"
                itemView.findViewById<TextView>(R.id.itemTogetherGo).text =
                    "立即参团"

                // The click opens the detail screen in BUYNOW mode and throws if goods_id is null.
                holder.itemView.setOnClickListener {
                    itemView.context.startActivity<BuyCommodityDetailActivity>(
                        "commodityType" to BuyCommodityDetailActivity.COMMODITYTYPE.BUYNOW,
                        "commodityId" to data[position].goods_id!!
                    )
                }

                // Only members[0] is shown, so at least one member is needed before the captain
                // block is filled.
                if (data[position].groups.members.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.itemTogetherWait).visibility = TextView.GONE

                    ILFactory.getLoader().loadNet(itemView.findViewById<CircleImageView>(R.id.itemTogetherHeader),
                        data[position].groups.members[0].head_img
                    )
                    itemView.findViewById<TextView>(R.id.itemTogetherName).text =
                        data[position].groups.members[0].nickname
                    // group_left_room_size gives how many more people the group needs, and the
                    // group countdown started next runs to group_close_time.
                    itemView.findViewById<TextView>(R.id.itemTogetherRest).text =
                        "还差${data[position].groups.group_left_room_size}人, 剩余"
                    itemView.findViewById<com.live.tobebeauty.util.countdown.CountdownView>(R.id.itemTogetherGroupCountdown).start(
                        CommonUtil.countDown(data[position].groups.group_close_time)
                    )
                } else {
                    // With no members, the captain block is hidden and the waiting label takes its
                    // place.
                    itemView.findViewById<LinearLayout>(R.id.itemTogetherCaptain).visibility =
                        LinearLayout.GONE
                    itemView.findViewById<TextView>(R.id.itemTogetherWait).visibility =
                        TextView.VISIBLE
                }


            }

            // The captain block is hidden and the waiting label is shown explicitly, because a
            // recycled ING row may have changed both.
            YET -> {
                itemView.findViewById<LinearLayout>(R.id.itemTogetherCaptain).visibility = LinearLayout.GONE
                itemView.findViewById<TextView>(R.id.itemTogetherWait).visibility = TextView.VISIBLE

                // The activity countdown runs to the start time, and the button turns gray with no
                // click listener set here.
                itemView.findViewById<CountdownView>(R.id.itemTogetherCountDown)
                    .start(CommonUtil.countDown(data[position].active_begin_time))
                itemView.findViewById<TextView>(R.id.itemTogetherGo).text =
                    "即将开始"
                itemView.findViewById<TextView>(R.id.itemTogetherGo).backgroundResource = R.color.gray
            }

        }
    }
}
