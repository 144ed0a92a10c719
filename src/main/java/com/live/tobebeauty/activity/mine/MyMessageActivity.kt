/*
 * Shows the user's messages as four tabbed pages, each a MyMessageFragment given its category
 * through the "type" argument 0 to 3 in tab order.
 */
package com.live.tobebeauty.activity.mine

import android.os.Bundle
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.mine.MyMessageFragment
import kotlinx.android.synthetic.main.activity_my_message.*

//我的消息
class MyMessageActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_my_message

    override fun newP() = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        val fragments = arrayListOf<MyMessageFragment>()
        for (index in 0..3) {
            fragments.add(MyMessageFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", index)
                arguments = bundle
            })
        }

        messageViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("私信", "评论", "点赞", "系统"))

        messageTab.setViewPager(messageViewPager)
        // Four pages leave at most three on either side of the current one, so this limit keeps
        // every fragment alive instead of recreating it on tab switches.
        messageViewPager.offscreenPageLimit = 4
    }

}
