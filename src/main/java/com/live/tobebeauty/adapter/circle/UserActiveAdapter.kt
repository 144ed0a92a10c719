/*
 * Shows a user's posts in a RecyclerView, choosing a layout by how many image URLs each post
 * carries, and opens the post's detail screen on tap. getItemViewType turns the comma-separated
 * imgs_url into a type from ZERO to FOUR. onCreateViewHolder inflates the item layout for that
 * type. onBindViewHolder asks for the type again, so it writes only to the views that layout has.
 * Posts with no images reuse the single-image layout and show the video cover instead.
 */
package com.live.tobebeauty.adapter.circle

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xrecyclerview.RecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.entity.CircleListEntity

import kotlinx.android.synthetic.main.item_user_active_1.view.*
import kotlinx.android.synthetic.main.item_user_active_2.view.*
import kotlinx.android.synthetic.main.item_user_active_3.view.*
import kotlinx.android.synthetic.main.item_user_active_4.view.*

import org.jetbrains.anko.startActivityForResult

class UserActiveAdapter(context: Context) : RecyclerAdapter<CircleListEntity.DataBean, UserActiveAdapter.ViewHolder>(context) {

    /**
     * Type for posts with no image URLs; the other constants equal the image count they stand for,
     * with FOUR also covering more than four.
     */
    var ZERO = 0
        private set
    val ONE: kotlin.Int = 1
    val TWO: kotlin.Int = 2
    val THREE: kotlin.Int = 3
    val FOUR: kotlin.Int = 4

    override fun getItemViewType(position: kotlin.Int): kotlin.Int {
        // Counts entries by splitting on commas: "a,b" gives 2 and so TWO, while "a,b,c,d,e" gives
        // 5 and falls to FOUR. The null or empty check is needed because splitting an empty string
        // still yields one entry, which would otherwise be typed ONE.
        val imgs_url = data[position].imgs_url
        var num: kotlin.Int = imgs_url.orEmpty().split(",").size
        if (imgs_url == null || imgs_url.isEmpty()) {
            num = 0
        }
        when (num) {
            0 -> return ZERO
            1 -> return ONE
            2 -> return TWO
            3 -> return THREE
            else -> return FOUR
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: kotlin.Int) {
        val imgs_url = data[position].imgs_url
        val imgs = imgs_url.orEmpty().split(",")
        val itemView = holder.itemView
        // Items with an empty create_time keep whatever the recycled views last showed; only the
        // click listener is set. Month and day are cut from characters 5–6 and 8–9, so create_time
        // needs at least ten characters in a year-month-day form, and the month gets the 月 suffix.
        if (data[position].create_time.length > 0) {
            // Recomputed here so each branch matches the layout inflated for the same type in
            // onCreateViewHolder.
            val type = getItemViewType(position)
            if (type == ONE) { //一张图
                ILFactory.getLoader().loadNet(itemView.itemActive1Image1, imgs[0])
                itemView.itemActive1Content.text = data[position].dynamic_content
                itemView.itemActive1Position.text = data[position].dynamic_place
                itemView.itemActive1Month.text = data[position].create_time?.substring(5, 7) + "月"
                itemView.itemActive1Day.text = data[position].create_time?.substring(8, 10)

            } else if (type == TWO) { //两张图
                ILFactory.getLoader().loadNet(itemView.itemActive2Image1, imgs[0])
                ILFactory.getLoader().loadNet(itemView.itemActive2Image2, imgs[1])
                itemView.itemActive2Content.text = data[position].dynamic_content
                itemView.itemActive2Position.text = data[position].dynamic_place
                itemView.itemActive2Month.text = data[position].create_time?.substring(5, 7) + "月"
                itemView.itemActive2Day.text = data[position].create_time?.substring(8, 10)

            } else if (type == THREE) { //三张图
                ILFactory.getLoader().loadNet(itemView.itemActive3Image1, imgs[0])
                ILFactory.getLoader().loadNet(itemView.itemActive3Image2, imgs[1])
                ILFactory.getLoader().loadNet(itemView.itemActive3Image3, imgs[2])
                itemView.itemActive3Content.text = data[position].dynamic_content
                itemView.itemActive3Position.text = data[position].dynamic_place
                itemView.itemActive3Month.text = data[position].create_time?.substring(5, 7) + "月"
                itemView.itemActive3Day.text = data[position].create_time?.substring(8, 10)
            } else if (type == FOUR) { //四张图
                // Only the first four images are shown, while the count label gives the full
                // number, e.g. six URLs show four images and 共6张.
                ILFactory.getLoader().loadNet(itemView.itemActive4Image1, imgs[0])
                ILFactory.getLoader().loadNet(itemView.itemActive4Image2, imgs[1])
                ILFactory.getLoader().loadNet(itemView.itemActive4Image3, imgs[2])
                ILFactory.getLoader().loadNet(itemView.itemActive4Image4, imgs[3])
                itemView.itemActive4Content.text = data[position].dynamic_content
                itemView.itemActive4Position.text = data[position].dynamic_place
                itemView.itemActive4Month.text = data[position].create_time?.substring(5, 7) + "月"
                itemView.itemActive4Day.text = data[position].create_time?.substring(8, 10)
                itemView.itemActive4Count.text = "共" + imgs.size + "张"
            } else {
                // Type ZERO has no image list, so the single-image layout shows the video cover
                // URL instead.
                ILFactory.getLoader().loadNet(itemView.itemActive1Image1, data[position].video_cover_img_url)
                itemView.itemActive1Content.text = data[position].dynamic_content
                itemView.itemActive1Position.text = data[position].dynamic_place
                itemView.itemActive1Month.text = data[position].create_time?.substring(5, 7) + "月"
                itemView.itemActive1Day.text = data[position].create_time?.substring(8, 10)
            }
        }

        // Requires the context to be an Activity and dynamic_id to be non-null; the detail screen
        // receives it under "hotId" with request code 1001.
        holder.itemView.setOnClickListener {
            (context as Activity).startActivityForResult<CircleDetailActivity>(1001, Pair("hotId", data[position].dynamic_id!!))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: kotlin.Int): ViewHolder {
        val holder: ViewHolder
        // ZERO falls to the else branch and so shares item_user_active_1 with ONE.
        when (viewType) {
            ONE -> holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_active_1, null))
            TWO -> holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_active_2, null))
            THREE -> holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_active_3, null))
            FOUR -> holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_active_4, null))
            else -> holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_active_1, null))
        }
        return holder
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
