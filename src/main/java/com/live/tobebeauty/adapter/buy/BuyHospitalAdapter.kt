/*
 * Binds each hospital in a hospital list to a row, showing its address, category, booking and case
 * counts, image, up to three tags, score and a badge, plus previews of at most two of its goods.
 * onBindViewHolder reads every value from data[position] and chooses visibility from how many
 * goods the hospital has. Tapping the row or the view-all link opens HospitalDetailActivity with
 * the hospital id. Tapping a goods preview opens BuyCommodityDetailActivity with that good's id.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.entity.HospitalListEntity

import kotlinx.android.synthetic.main.item_buy_hospital.view.*

import org.jetbrains.anko.startActivity

/**
 * Inflates R.layout.item_buy_hospital for each row; the views are reached through synthetic
 * properties on itemView.
 */
class BuyHospitalAdapter(context: Context) : SimpleRecAdapter<HospitalListEntity.DataBean, BuyHospitalAdapter.ViewHolder>(context) {
    override fun getLayoutId(): Int = R.layout.item_buy_hospital

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemBuyHospitalAddress.text = "地址: ${data[position].address}"
            itemBuyHospitalTitle.text = data[position].hospital_name
            itemBuyHospitalQualification.text = "资质: ${data[position].hospital_category}"
            itemBuyHospitalReservation.text = "${data[position].hospital_order_num} 预约"
            itemBuyHospitalCase.text = "${data[position].hospital_case_num} 案例"
            ILFactory.getLoader().loadNet(itemBuyHospitalImage, data[position].hospital_head_img)
            // Collects tag names, then shows at most the first three: 5 tags shows tags 0 to 2,
            // and 2 tags shows both.
            val tags = ArrayList<String>()
            for (item in data[position].tag_list) {
                tags.add(item.tag_name)
            }
            itemBuyHospitalTag.tags = tags.subList(0, if (tags.size > 3) 3 else tags.size)
            // hospital_score must be non-null here, or the non-null assertion throws while the row
            // is bound.
            itemBuyHospitalRate.rating = data[position].hospital_score!!.toFloat()
            // An attestation value of "2" hides the badge with INVISIBLE, so it still takes its
            // space; any other value shows it.
            if (data[position].hospital_attestation == "2")
                itemBuyHospitalAttestation.visibility = View.INVISIBLE
            else
                itemBuyHospitalAttestation.visibility = View.VISIBLE
            // Rows are recycled, so every branch sets all three goods views, either shown or GONE,
            // and leaves nothing from the last binding. An empty list hides both previews and the
            // link.
            if (data[position].goods_list.isEmpty()) {
                itemBuyHospitalGood1Linear.visibility = View.GONE
                itemBuyHospitalGood2Linear.visibility = View.GONE
                itemBuyHospitalAll.visibility = View.GONE
                ///当长度只有1的时候只显示第一条
            } else if (data[position].goods_list.size == 1) {
                itemBuyHospitalGood1Linear.visibility = View.VISIBLE
                itemBuyHospitalGood2Linear.visibility = View.GONE
                itemBuyHospitalAll.visibility = View.GONE
                itemBuyHospitalGood1Title.text = data[position].goods_list[0].goods_name
                itemBuyHospitalGood1Price.text = data[position].goods_list[0].online_price
            } else if (data[position].goods_list.size == 2) {
                itemBuyHospitalGood1Linear.visibility = View.VISIBLE
                itemBuyHospitalGood2Linear.visibility = View.VISIBLE
                itemBuyHospitalAll.visibility = View.GONE
                itemBuyHospitalGood1Title.text = data[position].goods_list[0].goods_name
                itemBuyHospitalGood1Price.text = data[position].goods_list[0].online_price
                itemBuyHospitalGood2Title.text = data[position].goods_list[1].goods_name
                itemBuyHospitalGood2Price.text = data[position].goods_list[1].online_price
            } else {
                itemBuyHospitalGood1Linear.visibility = View.VISIBLE
                itemBuyHospitalGood2Linear.visibility = View.VISIBLE
                itemBuyHospitalAll.visibility = View.VISIBLE
                itemBuyHospitalGood1Title.text = data[position].goods_list[0].goods_name
                itemBuyHospitalGood1Price.text = data[position].goods_list[0].online_price
                itemBuyHospitalGood2Title.text = data[position].goods_list[1].goods_name
                itemBuyHospitalGood2Price.text = data[position].goods_list[1].online_price
                itemBuyHospitalAll.text = "查看全部${data[position].goods_list.size}项服务 >"
            }
            // Opens the same hospital detail as a row tap; hospital_id must be non-null.
            itemBuyHospitalAll.setOnClickListener {
                context.startActivity<HospitalDetailActivity>("hospitalId" to data[position].hospital_id!!)
            }
            // These listeners are set whatever the goods count, but a GONE view gets no taps, so
            // index 0 or 1 is read only when that preview is shown.
            itemBuyHospitalGood1Linear.setOnClickListener {
                context.startActivity<BuyCommodityDetailActivity>("commodityId" to data[position].goods_list[0].goods_id)
            }
            itemBuyHospitalGood2Linear.setOnClickListener {
                context.startActivity<BuyCommodityDetailActivity>("commodityId" to data[position].goods_list[1].goods_id)
            }
        }
        // A tap on the row outside the child views opens the hospital detail screen.
        holder.let {
            it.itemView.setOnClickListener {
                context.startActivity<HospitalDetailActivity>("hospitalId" to data[position].hospital_id!!)
            }
        }
    }

    /**
     * Holds no fields of its own; binding goes straight through itemView.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
