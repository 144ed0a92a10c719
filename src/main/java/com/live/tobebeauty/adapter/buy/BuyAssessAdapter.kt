/*
 * Binds one product review per row: the reviewer's avatar and name, the text, an image grid, the
 * star score, the creation and surgery dates, and then a vertical list of follow-up reviews
 * inflated into a container. An anonymous review gets a fixed avatar and a masked name instead of
 * the reviewer's own.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.AssessEntity
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.view.RatingBar

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class BuyAssessAdapter(context: Context) : SimpleRecAdapter<AssessEntity.DataBean, BuyAssessAdapter.ViewHolder>(context) {

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_commodity_assess

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            // Anonymous names keep only their first and last characters; "abcde" becomes "a****e".
            if (data[position].is_anonymous == "1") {
                ILFactory.getLoader().loadNet(findViewById<CircleImageView>(R.id.itemAssessHead), "http://images.example/upload_images/anonymous_head.png?W1000H1000")
                findViewById<TextView>(R.id.itemAssessName).text = data[position].nickname[0].toString() + "****" + data[position].nickname[data[position].nickname.length - 1]
            } else {
                ILFactory.getLoader().loadNet(findViewById<CircleImageView>(R.id.itemAssessHead), data[position].head_img)
                findViewById<TextView>(R.id.itemAssessName).text = data[position].nickname
            }
            findViewById<TextView>(R.id.itemAssessContent).text = data[position].evaluate_content
            // evaluate_imgs is a comma-separated list. The empty check matters because splitting
            // an empty string yields one empty element. Both branches set the data so a recycled
            // row never keeps another review's images.
            if (data[position].evaluate_imgs.isNotEmpty()) findViewById<BGANinePhotoLayout>(R.id.itemAssessImage).data = ArrayList(data[position].evaluate_imgs.split(","))
            else findViewById<BGANinePhotoLayout>(R.id.itemAssessImage).data = ArrayList()
            // evaluate_score is a string parsed to a float, so "4.5" gives 4.5 stars. A
            // non-numeric value throws NumberFormatException here.
            findViewById<RatingBar>(R.id.itemAssessRatingStar).rating = data[position].evaluate_score.toFloat()
            findViewById<TextView>(R.id.itemAssessDate).text = CommonUtil.formatTime(data[position].create_time)
            // The surgery date is shown after a fixed label, which reads "surgery date".
            findViewById<TextView>(R.id.itemAssessSurgeryTime).text = "手术日期: " + CommonUtil.formatTime(data[position].evaluate_surgery_time)
            // The container is reused when rows are recycled, so it is emptied first; otherwise
            // follow-ups from earlier binds would pile up.
            findViewById<LinearLayout>(R.id.itemAssessChaseLinear).removeAllViews()
            // Each follow-up gets its own inflated view, added in list order.
            data[position].evaluate_append_list.forEach {
                var view = LayoutInflater.from(holder.itemView.context).inflate(R.layout.item_assess_chasing, null)
                view.findViewById<TextView>(R.id.itemChasingContent).text = it.evaluate_content
                if (it.evaluate_append_imgs.isNotEmpty()) {
                    view.findViewById<BGANinePhotoLayout>(R.id.itemChasingImage).data = ArrayList(it.evaluate_append_imgs.split(","))
                } else view.findViewById<BGANinePhotoLayout>(R.id.itemChasingImage).data = ArrayList()
                // A chase_day of "0" gets the same-day label; any other value is put into the
                // "days later" text, so "3" shows "3天后追评".
                if (it.chase_day == "0") {
                    view.findViewById<TextView>(R.id.itemChasingDate).text = "当天追评"
                } else {
                    view.findViewById<TextView>(R.id.itemChasingDate).text = "${it.chase_day}天后追评"
                }
                findViewById<LinearLayout>(R.id.itemAssessChaseLinear).addView(view)
            }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
