/*
 * Shows guide entries whose image is a local drawable resource. A tap opens the class named by the
 * entry. When className is null, it opens BuyAllActivity with the title and a tag id worked out
 * from the row position.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.entity.GuideEntity

import kotlinx.android.synthetic.main.item_buy_guide.view.*

import org.jetbrains.anko.startActivity

class BuyGuideAdapter(context: Context) : SimpleRecAdapter<GuideEntity, BuyGuideAdapter.ViewHolder>(context) {
    /**
     * Sets the tag id offset. When true, the position is sent as is. When false, 10 is added, so
     * position 3 gives tagId 3 or 13.
     */
    var firstPage = true

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_buy_guide

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            //购买攻略列表
            itemGuideTitle.text = data[position].title
            itemGuideImage.setImageResource(data[position].imageId)
            holder.itemView.setOnClickListener {
                if (data[position].className == null) {
                    this@BuyGuideAdapter.context.startActivity<BuyAllActivity>("title" to data[position].title,
                            "tagId" to if (firstPage) position else position + 10)
                } else {
                    // Builds an explicit Intent to the entry's class from the adapter's context.
                    this@BuyGuideAdapter.context.startActivity(Intent(this@BuyGuideAdapter.context, data[position].className))
                } } } }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
