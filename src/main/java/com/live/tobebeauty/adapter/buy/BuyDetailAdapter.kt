/*
 * Shows one scrollable block of product detail HTML in a WebView row. onBindViewHolder takes a
 * fixed HTML snippet, passes it through getHtmlData to wrap it in a full page with a shared image
 * style, and loads the result into the row's itemDetailWeb view. getItemCount pins the list to a
 * single row, so the adapter's data list has no effect on what is shown.
 */
package com.live.tobebeauty.adapter.buy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.droidlover.xrecyclerview.RecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity

import kotlinx.android.synthetic.main.item_detail_detail_web.view.*

class BuyDetailAdapter(context: Context) : RecyclerAdapter<CircleListEntity.DataBean, BuyDetailAdapter.ViewHolder>(context){
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // Each row comes from item_detail_detail_web, which holds the itemDetailWeb view bound
        // below.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_detail_web,null))
    }

    // Neither position nor the adapter's data list is read, so every bind loads the same markup.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contentHtml = "<p><a style=\"text-align: center;\" href=\"https://myshow.ews.m.jaeapp.com/mshow/page?spm=2013.1.0.0.79d78dfeKSowmg&amp;id=255708\" target=\"_blank\" data-spm-anchor-id=\"2013.1.0.0\"><img align=\"absmiddle\" style=\"max-width: 750.0px;\" src=\"https://img.alicdn.com/imgextra/i3/129307262/TB296SBmGagSKJjy0FaXXb0dpXa_!!129307262.jpg\"><img align=\"absmiddle\" style=\"max-width: 750.0px;\" src=\"https://img.alicdn.com/imgextra/i1/129307262/TB2DlsiXJzJ8KJjSspkXXbF7VXa_!!129307262.jpg\"></a><a style=\"text-align: center;\"></a><a style=\"text-align: center;\" href=\"https://myshow.ews.m.jaeapp.com/mshow/page?id=255708\" target=\"_blank\"></a><a style=\"text-align: center;\"></a><a style=\"text-align: center;color: #000000;\"></a><a style=\"text-align: center;\" href=\"https://item.taobao.com/item.htm?spm=a1z10.3-c.w4002-11994432719.11.JqRNXS&amp;id=540436612118\" target=\"_blank\"></a><a style=\"text-align: center;color: #000000;\"><img align=\"absmiddle\" style=\"max-width: 750.0px;\" src=\"https://img.alicdn.com/imgextra/i2/129307262/TB2W9BCq4RDOuFjSZFzXXcIipXa_!!129307262.jpg\"></a><a style=\"text-align: center;color: #000000;\"><img align=\"absmiddle\" style=\"max-width: 750.0px;\" src=\"https://img.alicdn.com/imgextra/i2/129307262/TB2LKRDvCtkpuFjy0FhXXXQzFXa_!!129307262.jpg\"><img align=\"absmiddle\" style=\"color: #222222;max-width: 750.0px;\" src=\"//img.alicdn.com/tps/i4/T10B2IXb4cXXcHmcPq-85-85.gif\" sheild=\"\" data-ks-lazyload=\"https://img.alicdn.com/imgextra/i2/129307262/TB2fD0NvwJlpuFjSspjXXcT.pXa_!!129307262.jpg\" width=\"750\" height=\"218\"><img align=\"absmiddle\" style=\"color: #222222;max-width: 750.0px;\" src=\"//img.alicdn.com/tps/i4/T10B2IXb4cXXcHmcPq-85-85.gif\" sheild=\"\" data-ks-lazyload=\"https://img.alicdn.com/imgextra/i1/129307262/TB2vsVJvB8kpuFjSspeXXc7IpXa_!!129307262.jpg\" width=\"750\" height=\"70\"></a></p>"
        // A null base URL and a null history URL are passed, the MIME type is text/html and the
        // encoding is utf-8, so the string is rendered as a page rather than opened as an address.
        holder.itemView.itemDetailWeb.loadDataWithBaseURL(null,
                getHtmlData(contentHtml), "text/html", "utf-8", null)
    }

    // Wraps the body in a page whose images scale to the view width
    private fun getHtmlData(bodyHTML: String): String {
        // This rule matches every img in the body, and the auto width and height keep each
        // picture's aspect ratio as it resizes.
        val head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>"
        // Plain concatenation, for example "<p>x</p>" becomes
        // "<html><head>…</head><body><p>x</p></body></html>"; the body is inserted unescaped.
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>"
    }

    // The count is always 1, whatever the data list holds, so the list shows exactly one row.
    override fun getItemCount(): Int {
        return 1
    }

    // The holder adds no fields; views are reached through the synthetic accessors on itemView.
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

}
