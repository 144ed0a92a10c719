/*
 * Fills one doctor card per DataBean in the adapter's data list: photo, name, rank, hospital, star
 * rating, an attestation badge, booking and case counts, up to two service rows and up to three
 * tags. Tapping the card or its "view all" link opens DoctorDetailActivity with the extra
 * "doctorId". Tapping a service row opens BuyCommodityDetailActivity with "commodityId".
 * getLayoutId supplies the row layout and newViewHolder wraps the view the base class passes in.
 * Each binding then reads the fields straight from data[position].
 */
package com.live.tobebeauty.adapter.buy

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.DoctorDetailActivity
import com.live.tobebeauty.entity.DoctorListEntity

import kotlinx.android.synthetic.main.item_buy_doctor.view.*

import org.jetbrains.anko.startActivity

/**
 * 医生列表适配器
 */
class BuyDoctorAdapter(context: Context) : SimpleRecAdapter<DoctorListEntity.DataBean, BuyDoctorAdapter.ViewHolder>(context) {
    override fun getLayoutId(): Int {
        return R.layout.item_buy_doctor
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // The lambda reads data[position] when the tap happens, not when the row is bound.
            holder.itemView.context.startActivity<DoctorDetailActivity>("doctorId" to data[position].doctor_id)
        }
        // Only the first comma-separated entry is loaded, so "a.jpg,b.jpg" loads "a.jpg"; a value
        // with no comma is used whole.
        ILFactory.getLoader().loadNet(holder.itemView.itemBuyDoctorImage, data[position].doctor_head_img.split(",")[0])//头像
        holder.itemView.itemBuyDoctorTitle.text = data[position].doctor_name//名字
        holder.itemView.itemBuyDoctorPosition.text = data[position].ranks//级别
        holder.itemView.itemBuyDoctorHospital.text = data[position].hospital_name//工作地点
        // An empty score shows no stars. Any other text that isn't a number makes toFloat throw.
        if (data[position].doctor_score.isNotEmpty()) {
            holder.itemView.itemBuyDoctorRate.setRating(data[position].doctor_score.toFloat())//评分
        } else {
            holder.itemView.itemBuyDoctorRate.setRating(0f)
        }
        // Only the exact string "1" shows the badge; INVISIBLE still keeps its space in the
        // layout.
        if (data[position].attestation == "1") {
            holder.itemView.itemBuyDoctorAttestation.visibility = View.VISIBLE//认证
        } else {
            holder.itemView.itemBuyDoctorAttestation.visibility = View.INVISIBLE//认证
        }

        // The count is placed before a fixed suffix, so 12 bookings reads "12 预约".
        holder.itemView.itemBuyDoctorReservation.text = "${data[position].doctor_order_num} 预约"//预约数
        holder.itemView.itemBuyDoctorCase.text = "${data[position].doctor_case_num} 案例"//案例数
        // The branch depends on the goods count. 0 hides both rows and the link, 1 shows the first
        // row, 2 shows both rows, and 3 or more also shows the link. Every branch sets all three
        // visibilities, so a reused row never keeps its earlier state.
        when {
            data[position].goods_list.isEmpty() -> {
                holder.itemView.itemBuyDoctorGood1Linear.visibility = View.GONE
                holder.itemView.itemBuyDoctorGood2Linear.visibility = View.GONE
                holder.itemView.itemBuyDoctorAll.visibility = View.GONE
            }
            data[position].goods_list.size == 1 -> {
                holder.itemView.itemBuyDoctorGood1Linear.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorGood2Linear.visibility = View.GONE
                holder.itemView.itemBuyDoctorAll.visibility = View.GONE
                holder.itemView.itemBuyDoctorGood1Title.text = data[position].goods_list[0].goods_name//项目1名
                holder.itemView.itemBuyDoctorGood1Price.text = data[position].goods_list[0].online_price//项目1价格
            }
            data[position].goods_list.size == 2 -> {
                holder.itemView.itemBuyDoctorAll.visibility = View.GONE
                holder.itemView.itemBuyDoctorGood1Linear.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorGood2Linear.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorGood1Title.text = data[position].goods_list[0].goods_name//项目1名
                holder.itemView.itemBuyDoctorGood1Price.text = data[position].goods_list[0].online_price//项目1价格
                holder.itemView.itemBuyDoctorGood2Title.text = data[position].goods_list[1].goods_name//项目2名
                holder.itemView.itemBuyDoctorGood2Price.text = data[position].goods_list[1].online_price//项目2价格
            }
            else -> {
                holder.itemView.itemBuyDoctorGood1Linear.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorGood2Linear.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorAll.visibility = View.VISIBLE
                holder.itemView.itemBuyDoctorGood1Title.text = data[position].goods_list[0].goods_name//项目1名
                holder.itemView.itemBuyDoctorGood1Price.text = data[position].goods_list[0].online_price//项目1价格
                holder.itemView.itemBuyDoctorGood2Title.text = data[position].goods_list[1].goods_name//项目2名
                holder.itemView.itemBuyDoctorGood2Price.text = data[position].goods_list[1].online_price//项目2价格
                // With 5 goods this reads "查看全部5项服务 >"; only the first two goods get rows of their
                // own.
                holder.itemView.itemBuyDoctorAll.text = "查看全部${data[position].goods_list.size}项服务 >"//项目全部
                // The link gets its listener only in this branch; in the other branches it is
                // GONE.
                holder.itemView.itemBuyDoctorAll.setOnClickListener { holder.itemView.context.startActivity<DoctorDetailActivity>("doctorId" to data[position].doctor_id) }
            }
        }
        // Both row listeners are set for every count. Each looks up its goods entry only on a tap,
        // and a row set to GONE cannot be tapped.
        holder.itemView.itemBuyDoctorGood1Linear.setOnClickListener { holder.itemView.context.startActivity<BuyCommodityDetailActivity>("commodityId" to data[position].goods_list[0].goods_id) }
        holder.itemView.itemBuyDoctorGood2Linear.setOnClickListener { holder.itemView.context.startActivity<BuyCommodityDetailActivity>("commodityId" to data[position].goods_list[1].goods_id) }
        // Tag names are gathered in tag_list order before being trimmed.
        val lists = mutableListOf<String>()
        for (i in data[position].tag_list) {
            lists.add(i.tag_name)
        }
        // At most three tags show: 5 tags give indices 0 to 2, 2 tags give both, and an empty list
        // gives an empty sublist.
        holder.itemView.itemBuyDoctorTag.setTags(lists.subList(0, if (lists.size > 3) 3 else lists.size))//标签
    }

    /**
     * The holder adds no fields; every view is reached through the synthetic accessors on
     * itemView.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
