/*
 * Lists case items but binds no data to them. Tapping any row opens CaseDetailActivity with caseId
 * "1", whatever the row holds.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CaseDetailActivity
import com.live.tobebeauty.entity.CircleListEntity

import org.jetbrains.anko.startActivity

class BuyCaseAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, BuyCaseAdapter.ViewHolder>(context) {

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_case_list

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            // The labelled this refers to the adapter's context, because inside with() an
            // unlabelled context would resolve to the item view's.
            holder.itemView.setOnClickListener { this@BuyCaseAdapter.context.startActivity<CaseDetailActivity>("caseId" to "1") }
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
