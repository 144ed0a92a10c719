/*
 * Hosts two stacked fragments in one container: a start screen and a results screen. Both are
 * added once in `initData`, and visibility is switched with hide/show instead of replace. The
 * "type" intent extra is forwarded to the results fragment. The back button and `changeFragment`
 * toggle between the two, and history queries and deletes are delegated to `SearchPresent`.
 */
package com.live.tobebeauty.activity.other

import android.os.Bundle
import android.support.v4.app.Fragment

import cn.droidlover.xdroidmvp.mvp.XActivity

import com.blankj.utilcode.util.FragmentUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.SearchFragment
import com.live.tobebeauty.fragment.SearchStartFragment
import com.live.tobebeauty.present.SearchPresent

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : XActivity<SearchPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_search
    override fun newP(): SearchPresent? = SearchPresent()

    // The order in this list matters, because index 0 is the fragment shown first.
    val fragments: MutableList<Fragment> = ArrayList()
    lateinit var searchStartFragment: SearchStartFragment
    lateinit var searchFragment: SearchFragment

    override fun initData(savedInstanceState: Bundle?) {
        searchStartFragment = SearchStartFragment()
        searchFragment = SearchFragment()
        val bundle = Bundle()
        bundle.putString("type", intent.getStringExtra("type"))
        searchFragment.arguments = bundle
        fragments.add(searchStartFragment)
        fragments.add(searchFragment)
        // A show index of 0 displays the start fragment and hides the results fragment.
        FragmentUtils.addFragments(supportFragmentManager, fragments, R.id.searchFrame, 0)
        // The presenter is initialised only after both fragments are attached to the container.
        p.init()
    }

    /**
     * 切换搜索结果与开始搜索
     *
     * @param showResult 展示搜索结果
     */
    fun changeFragment(showResult: Boolean) {
        if (showResult) {
            // If results are already showing, this returns early instead of repeating the
            // hide/show.
            if (searchStartFragment.isHidden) return
            FragmentUtils.hideFragment(searchStartFragment)
            FragmentUtils.showFragment(searchFragment)
        } else {
            FragmentUtils.hideFragment(searchFragment)
            FragmentUtils.showFragment(searchStartFragment)
        }
    }

    override fun onBackPressed() {
        // While results are visible, back returns to the start screen; only from the start screen
        // does back close the activity.
        if (searchStartFragment.isHidden) {
            FragmentUtils.hideFragment(searchFragment)
            FragmentUtils.showFragment(searchStartFragment)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 把关键字填入搜索框
     */
    fun setSearchKeyword(keyword: String) {
        search_edit.setText(keyword)
        // Places the cursor after the inserted keyword, e.g. "abc" leaves it at position 3.
        search_edit.setSelection(keyword.length)
    }

    /**
     * 查询历史记录
     */
    fun queryHistory() {
        p.queryData("")
    }

    /**
     * 删除数据
     */
    fun deleteData() {
        p.deleteData()
    }
}
