/*
 * Always reports exactly one item and inflates head_feature for it without binding any data, so
 * the list shows that fixed layout whatever entities are held.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity

class EmptyAdapter(context: Context) : SimpleRecAdapter<Entity, EmptyAdapter.ViewHolder>(context) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun newViewHolder(itemView: View?): ViewHolder =
        ViewHolder(itemView)

    override fun getLayoutId(): Int =
        R.layout.head_feature
    /**
     * Overrides the data-driven count, so the single row appears even when data is empty.
     */
    override fun getItemCount(): Int = 1

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
