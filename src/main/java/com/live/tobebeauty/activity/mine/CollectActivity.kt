/*
 * Hosts the user's saved items as three tabbed pages, each a MyCollectFragment told its category
 * through the "type" argument 0, 1 or 2. The nav bar's right text works as an edit toggle, and its
 * current label decides whether every page enters or leaves delete mode.
 */
package com.live.tobebeauty.activity.mine

import android.os.Bundle
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.mine.MyCollectFragment
import kotlinx.android.synthetic.main.activity_collect.*

//我的收藏
class CollectActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_collect

    override fun newP() = DPresent()

    override fun initData(savedInstanceState: Bundle?) {

        val fragments = arrayListOf<MyCollectFragment>()
        // The loop index becomes the "type" argument, so page position and category match: page 0
        // gets 0, page 2 gets 2.
        for (index in 0..2) {
            fragments.add(MyCollectFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", index)
                arguments = bundle
            })
        }

        collectViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("商品", "案例", "干货"))
        // With three pages the limit keeps every fragment alive, so the isDelete toggle below
        // reaches live pages.
        collectViewPager.offscreenPageLimit = 3
        collectTab.setViewPager(collectViewPager)


        collectNav.setRightTextClickListener {
            if (collectNav.getRightText() == "编辑") {
                collectNav.setRightText("完成")
                fragments.forEach { f -> f.isDelete = true }
            } else {
                collectNav.setRightText("编辑")
                fragments.forEach { f -> f.isDelete = false }
            }
        }
    }


}
