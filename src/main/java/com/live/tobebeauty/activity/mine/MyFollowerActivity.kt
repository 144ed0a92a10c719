/*
 * Lists either the user's followers or the accounts they follow, chosen by the "type" string
 * extra, with pull-to-refresh, paging and a search box. Refresh resets the page field to 0 and
 * load-more advances it before calling getFollow, which sends the type, page and current search
 * text. Api.judgeList then decides whether the reply replaces or extends the adapter's data.
 * Pressing enter in the search box hides the keyboard and starts a refresh, so a search begins
 * again at page 0.
 */
package com.live.tobebeauty.activity.mine

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyFollowAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_my_follower.*

//我的粉丝 /我的关注
class MyFollowerActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_my_follower

    override fun newP() = DPresent()

    lateinit var adapter: MyFollowAdapter
    // Zero-based page counter shared by both refresh callbacks.
    var page = 0

    var type = "0"

    override fun initData(savedInstanceState: Bundle?) {
        type = intent.getStringExtra("type")
        adapter = MyFollowAdapter(this)
        followerRec.verticalLayoutManager(this)
        followerRec.horizontalDivider(R.color.divider, R.dimen.divider)
        followerRec.adapter = XRecyclerAdapter(adapter)

        // Only "0" and "1" set a title, and any other type leaves the layout's title unchanged.
        when (type) {
            "0" -> {
                followerNav.setTitleText("我的粉丝")
            }

            "1" -> {
                followerNav.setTitleText("我的关注")
            }
        }

        followerRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The pre-increment stores the next page before requesting it: after a refresh at
                // 0, two load-mores request 1 and then 2.
                getFollow(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getFollow(page)
            }

        })

        followSearch.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Acts only on the key-down of enter, so the key release does not start a second
                // refresh.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent!!.action == KeyEvent.ACTION_DOWN) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        //如果开启
                        imm.hideSoftInputFromWindow(followSearch.applicationWindowToken, 0) //隐藏键盘
                    }
                    followerRefresh.autoRefresh()
                }
                // Returning false leaves every key event unconsumed, enter included.
                return false
            }

        })

        followerRefresh.autoRefresh()
    }

    fun getFollow(page: Int) {
        // The parameter shadows the page field. The search text is read at request time, so an
        // empty box sends an empty string.
        Api.format(this, Api.commonApi.getUserFollowList(Preferences.userID, type, page.toString(), followSearch.text.toString()))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error, followerEmpty)
                    }

                    override fun onNext(t: Entity?) {
                        // Any result other than REFRESH or LOADMORE leaves the adapter untouched.
                        when (Api.judgeList(page, followerEmpty, t, followerRefresh)) {
                            Api.CONNECT.REFRESH -> {
                                adapter.setData(t?.data)
                            }
                            Api.CONNECT.LOADMORE -> {
                                adapter.addData(t?.data)
                            }
                            else -> {}
                        }
                    }

                })
    }

}
