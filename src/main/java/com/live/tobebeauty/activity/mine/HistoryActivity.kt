/*
 * Shows browsing history in four tabbed pages and lets the user clear the history of the visible
 * page. The right nav text opens a confirmation dialog titled for the current page. Confirming
 * calls clearHistory with that page's index, and a successful reply makes every page reload from
 * its first page.
 */
package com.live.tobebeauty.activity.mine

import android.os.Bundle
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.fragment.mine.MyHistoryFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.NurseDialog
import kotlinx.android.synthetic.main.activity_history.*

//浏览历史
class HistoryActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_history

    override fun newP() = DPresent()


    // Kept as a field, not a local, because clearHistory still needs it after initData has
    // returned.
    var fragments = arrayListOf<MyHistoryFragment>()

    override fun initData(savedInstanceState: Bundle?) {
        // Index 0 to 3 is both the page position and the "type" argument, in the order of the four
        // tab titles below.
        for (index in 0..3) {
            fragments.add(MyHistoryFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", index)
                arguments = bundle
            })
        }
        historyViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("商品", "案例", "医院", "医生"))
        historyTab.setViewPager(historyViewPager)
        historyViewPager.offscreenPageLimit = 4

        historyNav.setRightTextClickListener {
            NurseDialog.Builder(this)
                    .isShowNurse(false)
                    .setTitle(
                            when (historyViewPager.currentItem) {
                                0 -> {
                                    "清空商品浏览历史?"
                                }
                                1 -> {
                                    "清空案例浏览历史?"
                                }
                                2 -> {
                                    "清空医院浏览历史?"
                                }
                                3 -> {
                                    "清空医生浏览历史?"
                                }
                                else -> ""
                            })
                    .setConfirm("确定") {
                        // The current page is read again at confirm time, and its index is sent as
                        // the type string: page 2 sends "2".
                        clearHistory(historyViewPager.currentItem.toString())
                    }
                    .setCancel("取消", null)
                    .create().show()

        }
    }

    fun clearHistory(type: String) {
        Api.format(this, Api.commonApi.deleteUserHistory(Preferences.userID, type))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) {
                            // Runs only when Api.judge accepts the reply, and all four pages
                            // reload with page 0, not just the page that was cleared.
                            fragments.forEach { f -> f.getData(0) }
                        }
                    }

                    // Failures go to Api.judgeError, and no page is reloaded.
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                })
    }


}
