/*
 * Lists tags as cards with a title and a cover image loaded from the network. Tapping a card opens
 * BuyAllActivity through Anko's startActivity and passes the whole tag entry as the "tagData"
 * extra.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.entity.TagEntity

import kotlinx.android.synthetic.main.item_buy_guide.view.*

import org.jetbrains.anko.startActivity

class BuyGuide1Adapter(context: Context) : SimpleRecAdapter<TagEntity.DataBean, BuyGuide1Adapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_buy_guide

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            //攻略列表
            itemGuideTitle.text = data[position].tag_name
            ILFactory.getLoader().loadNet(itemGuideImage, data[position].cover_img)
            // Inside run, a bare context would mean the item View's context. The qualified name
            // picks the adapter's context instead.
            holder.itemView.setOnClickListener {
                this@BuyGuide1Adapter.context.startActivity<BuyAllActivity>("tagData" to data[position])
            }
        } }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
