/*
 * Shows the list of cases loaded for the current user and lets the user pick one to hand back to
 * the calling screen. initData sets up the list, its adapter and the navigation bar's right-text
 * button, then starts the load, and the response replaces the adapter's data. Tapping the button
 * returns the adapter's selected case as a Serializable under "caseData" with RESULT_OK and closes
 * the screen.
 */
package com.live.tobebeauty.activity.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.AddCaseAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.activity_add_cases.*

class AddCasesActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_add_cases

    override fun newP() = DPresent()

    // Assigned in initData before the load starts, so both the click handler and the response
    // callback can use it.
    lateinit var adapter:AddCaseAdapter

    override fun initData(savedInstanceState: Bundle?) {
        addCaseRec.verticalLayoutManager(this)
        adapter = AddCaseAdapter(this)
        addCaseRec.setAdapter(XRecyclerAdapter(adapter))
        addCaseRec.horizontalDivider(R.color.divider,R.dimen.divider)
        addGoodsNav.setRightTextClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                // With no case selected the tap does nothing and the screen stays open.
                if (adapter.getSelectCase() != null){
                    val bundle = Bundle()
                    bundle.putSerializable("caseData",adapter.getSelectCase())
                    setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                    finish()
                }

            }
        })
        getInputCase()
    }

    fun getInputCase(){
        Api.format(this,Api.commonApi.getInputCase(Preferences.userID))
                .subscribe(object : ApiSubscriber<CircleListEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: CircleListEntity?) {
                        // Only a response that Api.judge accepts replaces the list; any other
                        // response leaves the current data in place.
                        if (Api.judge(t))
                            adapter.data = t?.data
                    }
                })
    }
}
