/*
 * Draws an earnings table from BenefitEntity.DataBean rows. Row 0 is a fixed header of column
 * labels, and every later row shows one entry's read count, estimated income, paid amount and
 * payment count. data[0] is never read by this binding.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.BenefitEntity
import kotlinx.android.synthetic.main.item_earn.view.*

class MyCaseEarnAdapter(context: Context) : SimpleRecAdapter<BenefitEntity.DataBean, MyCaseEarnAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
        return R.layout.item_earn
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // For rows after the header, the date column shows the row position itself, so
            // position 5 shows "5". It does not show a date field from the entry.
            if (position > 0) {
                itemEarnDate.text = "$position"
                itemEarnClick.text = data[position].total_read_num
                itemEarnEstimate.text = data[position].estimate_price
                itemEarnPayPrice.text = data[position].total_pay_price
                itemEarnPayTimes.text = data[position].pay_times
            } else {
                itemEarnDate.text = "日期"
                itemEarnClick.text = "点击数"
                itemEarnEstimate.text = "预估收益"
                itemEarnPayPrice.text = "付款金额"
                itemEarnPayTimes.text = "付款笔数"
            }
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Item clicks are consumed without any action
                }
            })
        }
    }
}
