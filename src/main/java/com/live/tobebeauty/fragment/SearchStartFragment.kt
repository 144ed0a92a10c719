/*
 * Shows the search start screen with two rows of clickable text chips. One row holds popular
 * keywords fetched from the server. The other holds history keywords passed in through
 * addKeywords. Tapping a chip switches the host activity to results, runs the search on its
 * searchFragment and passes the keyword to setSearchKeyword. Each callback casts activity to
 * SearchActivity, so the fragment must be attached to one.
 */
package com.live.tobebeauty.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import kotlinx.android.synthetic.main.fragment_start_search.*

class SearchStartFragment : XFragment<DPresent>() {



    override fun newP(): DPresent = DPresent()

    override fun getLayoutId(): Int = R.layout.fragment_start_search

    override fun initData(savedInstanceState: Bundle?) {
        getPopularSearch()
        searchClear.setOnClickListener { (activity as SearchActivity).deleteData() }
        (activity as SearchActivity).queryHistory()
    }

    // Renders popular keywords only when Api.judge accepts the response. A failure goes to
    // Api.judgeError and leaves the current chips as they are.
    fun getPopularSearch(){
        Api.format(this,Api.commonApi.getPopularSearch()).subscribe(object:ApiSubscriber<CircleListEntity>(){
            override fun onNext(t: CircleListEntity?) {
                if (Api.judge(t))
                    getBrands(t)
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    fun getBrands(brands: CircleListEntity?) {
        // Clearing first means a repeated call replaces the chips instead of adding duplicates.
        flowLayout_search.removeAllViews()
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // One margin set, 25 on the left and right and 15 on the top and bottom, is shared by
        // every chip in this row.
        val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(lp)
        layoutParams.leftMargin = 25
        layoutParams.rightMargin = 25
        layoutParams.topMargin = 15
        layoutParams.bottomMargin = 15
        // A null response or null data adds no chips, so the row stays empty after the clear
        // above.
        brands?.data?.forEach { data ->
            var view = TextView(context)
            view.text = data.keywords
            view.setPadding(45, 15, 45, 15)
            view.setTextColor(Color.parseColor("#B6B6B6"))
            view.background = resources.getDrawable(R.drawable.search_wrod_shape)
            // In order, this shows the results view, searches every category page for this
            // keyword, then hands the keyword to the activity.
            view.setOnClickListener {
                (activity as SearchActivity).changeFragment(true)
                (activity as SearchActivity).searchFragment.search(data.keywords)
                (activity as SearchActivity).setSearchKeyword(data.keywords)
            }
            flowLayout_search.addView(view, layoutParams)
        }
    }

    // Rebuilds the history row from list in list order, with chips styled and wired like the
    // popular ones. An empty list leaves the row empty.
    fun addKeywords(list: MutableList<String>){
        historyList.removeAllViews()
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(lp)
        layoutParams.leftMargin = 25
        layoutParams.rightMargin = 25
        layoutParams.topMargin = 15
        layoutParams.bottomMargin = 15
        list.forEach { keyword ->
            var view = TextView(context)
            view.text = keyword
            view.setPadding(45, 15, 45, 15)
            view.setTextColor(Color.parseColor("#B6B6B6"))
            view.background = resources.getDrawable(R.drawable.search_wrod_shape)
            view.setOnClickListener {
                (activity as SearchActivity).changeFragment(true)
                (activity as SearchActivity).searchFragment.search(keyword)
                (activity as SearchActivity).setSearchKeyword(keyword)
            }
            historyList.addView(view,layoutParams)
        }
    }
}
