/*
 * Binds earnings statistics into a RecyclerView. Row 0 is a fixed header of column titles, and
 * each later row shows fields from the entry at its own index.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.BenefitEntity

import kotlinx.android.synthetic.main.item_earn.view.*

class MyCostEarnAdapter(context: Context) : SimpleRecAdapter<BenefitEntity.DataBean, MyCostEarnAdapter.ViewHolder>(context) {


    override fun getLayoutId(): Int = R.layout.item_earn

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Row 0 is the header row with column titles
            if (position > 0) {
                // The date column shows the row index itself, so row 3 reads "3". Because data[0]
                // is never read, the list needs an entry at index 0 that is not shown.
                itemEarnDate.text = "" + position
                // Values follow the header titles column by column rather than the view names; for
                // example, total_pay_price lands under 成交金额.
                itemEarnClick.text = data[position].new_client_num
                itemEarnEstimate.text = data[position].pay_times
                itemEarnPayPrice.text = data[position].total_pay_price
                itemEarnPayTimes.text = data[position].estimate_price
            } else {
                itemEarnDate.text = "日期"
                itemEarnClick.text = "新增客数"
                itemEarnEstimate.text = "成交客数"
                itemEarnPayPrice.text = "成交金额"
                itemEarnPayTimes.text = "预估收益"
            }
        }

        holder.itemView.setOnClickListener {

        }
    }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
