/*
 * Lists wallet transactions, showing for each entry a signed amount, a title built from two type
 * strings and a formatted time.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_wallet_detail.view.*

class MyWalletAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, MyWalletAdapter.ViewHolder>(context) {


    override fun getLayoutId(): Int = R.layout.item_wallet_detail

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Profit is compared as a string. "0" gives a plus sign and any other value, including
            // empty, gives a minus, so amount "5" shows as "+5" or "-5".
            if (data[position].profit == "0")
                itemWalletMoney.text = "+" + data[position].amount
            else
                itemWalletMoney.text = "-" + data[position].amount
            // The prefix and the name are joined with no separator.
            itemWalletTitle.text = data[position].type_prefix + data[position].type_name
            itemWalletTime.text = CommonUtil.formatTime(data[position].create_time)
        }

        holder.itemView.setOnClickListener {

        }
    }

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
