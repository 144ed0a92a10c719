/*
 * Shows the consultant assigned to the current user. initData sets up the status bar and the back
 * button, then getData requests the user's adviser list by userID. A response that passes judge is
 * either turned away with a toast when the list is empty, or its first entry goes to updateUI.
 * updateUI fills the text views and wires the assess and complain buttons to open their screens
 * with that entry's image and adviser id.
 */
package com.live.tobebeauty.activity.mine.consultant

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api.commonApi
import com.live.tobebeauty.net.Api.format
import com.live.tobebeauty.net.Api.judge
import com.live.tobebeauty.net.Api.judgeError
import com.live.tobebeauty.util.Preferences.userID
import com.live.tobebeauty.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_my_consultant.*

import org.jetbrains.anko.startActivity

class MyConsultantActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        StatusBarUtil.setTransparentForImageView(this, consultantNav)
        consultantBack.setOnClickListener { finish() }

        getData()

    }

    /**
     * Does nothing on null, so a response whose data list is null leaves the layout untouched.
     * Otherwise the click listeners capture this entry, so taps use the values from the latest
     * load.
     */
    fun updateUI(data: Entity.DataBean?) {
        if (data != null) {
            ILFactory.getLoader().loadNet(consultantHead, data.head_img)
            consultantName.text = data.name
            consultantPosition.text = data.job
            // Position and reservation count share one line, with four spaces between the two
            // phrases.
            consultantLive.text = "现居${data.position}    已服务${data.reservation}次预约"
            consultantIntro.text = data.introduction
            consultantAnnounce.text = data.declaration
            consultantInterist.text = data.interest
            consultantConnect.text = data.phone

            consultantAssess.setOnClickListener {
                startActivity<AssessConsultantActivity>(Pair("head", data.head_img)
                        , Pair("consultantId", data.adviser_id))

            }
            consultantComplain.setOnClickListener {
                startActivity<ComplainConsultantActivity>(Pair("head", data.head_img)
                        , Pair("consultantId", data.adviser_id)
                        , Pair("name", data.name)
                        , Pair("job", data.job))
            }
            // The home page entry is hidden whenever a consultant is shown.
            consultantHomePage.visibility = View.GONE
        }

    }

    fun getData() {
        format(this, commonApi.getUserAdviser(userID))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        if (judge(t)) {

                            // An empty list means no adviser is assigned, so the toast replaces
                            // the screen update; without the return, data[0] below would throw on
                            // the empty list.
                            if (t != null && t.data != null && t.data.size == 0) {
                                ToastUtils.showShort("对不起,您还没有顾问")
                                return
                            }

                            // Only the first adviser is shown, even if the list holds several.
                            updateUI(if (t == null) null else if (t.data == null) null else t.data[0])

                        }

                    }


                })
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_consultant
    }
}
