/*
 * Lists coin balance changes from Entity.DataBean, one item_coin row per entry. Each row shows the
 * formatted creation time, the signed coin amount and the reason.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.util.CommonUtil
import kotlinx.android.synthetic.main.item_coin.view.*

class MyCoinAdapter(context: Context) : SimpleRecAdapter<Entity.DataBean, MyCoinAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
        return R.layout.item_coin
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemCoinDate.text = CommonUtil.formatTime(data[position].create_date)
            // A type of exactly "3" is shown as a deduction and any other type as a gain, so
            // e_coin "20" shows "-20" for type "3" and "+20" otherwise. The sign is prefixed to
            // the stored string as it is.
            if (data[position].type == "3") {
                itemCoinPrice.text ="-"+data[position].e_coin
            } else {
                itemCoinPrice.text ="+"+data[position].e_coin
            }
            itemCoinTitle.text = data[position].reason
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Item clicks are consumed without any action
                }
            })
        }
    }
}
