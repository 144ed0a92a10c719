/*
 * Hosts seven search-result pages in a tabbed pager, one per category, and sends each keyword
 * search to all of them. initData builds the pages and links the tabs to the pager. It then picks
 * the starting tab from the "type" string argument. search reaches no page until initData has
 * filled fragments.
 */
package com.live.tobebeauty.fragment

import android.os.Bundle
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import com.live.tobebeauty.R
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : XFragment<DPresent>() {

    var fragments: MutableList<SearchResultFragment> = ArrayList()

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun initData(savedInstanceState: Bundle?) {
        // The range 0..6 is inclusive, so it makes seven pages. Each page's index matches the
        // position of its title below; for example, index 2 pairs with the third title.
        for (i in 0..6){
            val fragment= SearchResultFragment()
            val bundle= Bundle()
            bundle.putInt("type",i)
            fragment.arguments=bundle
            fragments.add(fragment)
        }
        searchViewPager.adapter = XFragmentAdapter(childFragmentManager, fragments, arrayOf("商品","动态","案例","干货","医院","医生","用户"))
        searchTab.setupWithViewPager(searchViewPager)
        // With seven pages, a limit of 7 keeps all of them retained off screen instead of
        // recreated.
        searchViewPager.offscreenPageLimit = 7
        // Maps the title string back to its tab index. A string that matches no title leaves the
        // pager on tab 0.
        when (arguments.getString("type")) {
            "商品" -> {
                searchViewPager.currentItem = 0
            }
            "动态" -> {
                searchViewPager.currentItem = 1
            }
            "案例" -> {
                searchViewPager.currentItem = 2
            }
            "干货" -> {
                searchViewPager.currentItem = 3
            }
            "医院" -> {
                searchViewPager.currentItem = 4
            }
            "医生" -> {
                searchViewPager.currentItem = 5
            }
            "用户" -> {
                searchViewPager.currentItem = 6
            }
        }


    }

    fun search(keyword:String){
        // map is used only for its side effect, and every page gets the same keyword.
        fragments.map {
            it.startSearch(keyword)
        }
    }
}
