/*
 * Binds red-packet entries into list rows that show the amount, validity range, spending
 * threshold, name, tag and a checkbox. The checkboxes form a single choice through the shared
 * select index, and all rows are rebound after each change. isSelect hides the checkbox, and type
 * switches between the usable and unusable artwork.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity

import kotlinx.android.synthetic.main.item_redpack.view.*

class UseRedpackAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, UseRedpackAdapter.ViewHolder>(context) {
    override fun getLayoutId(): Int {
        return R.layout.item_redpack
    }

    override fun newViewHolder(itemView: View): UseRedpackAdapter.ViewHolder {
        return UseRedpackAdapter.ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    var isSelect=false
    // Checked position; starting at 0 makes the first row show as checked until the user changes
    // it, and -1 after unchecking means none.
    var select=0
    var type=0

    var UNUSE=1
    var USED=2

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView=holder.itemView
        itemView.itemRedpackPrice.text=data.get(position).amount
        // The date range is written only when both times have at least 10 characters, so
        // substring(0, 10) always has enough to take.
        if(data.get(position).begin_time.length>=10&&data.get(position).overdue_time.length>=10) {
            // Date part (first 10 chars) of both times, with dashes swapped for backslashes
            itemView.itemRedpackDeadline.text = "${data.get(position).begin_time.substring(0, 10).replace("-", "\\")}-${data.get(position).overdue_time.substring(0, 10).replace("-", "\\")}有效"
        }
        itemView.itemRedpackReachType.text=if (data.get(position).use_amount.equals("0")) "任意价格可用" else "满${data.get(position).use_amount}元可用"
        itemView.itemRedpackType.text=data.get(position).red_packet_name
        // When isSelect is true the checkbox is hidden, though select still sets its checked state
        // below.
        if(isSelect){
            itemView.itemRedpackCheck.visibility=View.GONE
        }
        itemView.itemRedpackCheck.setOnCheckedChangeListener(null)
        itemView.itemRedpackCheck.isChecked=select==position
        itemView.itemRedpackUseType.text=data.get(position).tag_name
        itemView.itemRedpackCheck.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                // Checking stores this position and unchecking stores -1; notifyDataSetChanged
                // redraws every row, so only the row at select stays checked.
                select=if (isChecked) position else -1
                notifyDataSetChanged()
            }

        })

        // Only UNUSE gets the usable artwork and the visible linear section; every other type
        // value, including the default 0, gets the unusable look.
        if(type==UNUSE) {
            itemView.itemRedpackBackground.setBackgroundResource(R.drawable.redbackground_use)
            itemView.itemRedpackYellow.setBackgroundResource(R.drawable.yellowpacket)
            itemView.itemRedpackLinear.visibility=View.VISIBLE
        }else{
            itemView.itemRedpackBackground.setBackgroundResource(R.drawable.redpacketbackgroundunuse)
            itemView.itemRedpackYellow.setBackgroundResource(R.drawable.yellowpacketunuse)
            itemView.itemRedpackLinear.visibility=View.GONE
        }
    }


}
