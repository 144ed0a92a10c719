/*
 * Lets the user rate a consultant with three star ratings, a written review and an anonymity flag,
 * tied to orders picked on a separate screen. The shared map carries state between steps: initData
 * seeds goods_ids, onActivityResult fills it from the order picker, and publishAssess checks it,
 * adds the other fields and posts the whole map. Publishing is refused until all three ratings are
 * nonzero and at least one order is chosen.
 */
package com.live.tobebeauty.activity.mine.consultant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CaseAddOrdersActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.activity_assess_consultant.*

import org.jetbrains.anko.startActivityForResult

class AssessConsultantActivity:XActivity<DPresent>(){
    override fun getLayoutId(): Int = R.layout.activity_assess_consultant

    override fun newP(): IPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        // Seeding an empty string keeps the !! reads in the click handler and publishAssess from
        // throwing before any order is picked; empty here means no order yet.
        map["goods_ids"] = ""
        //获取顾问头像
        ILFactory.getLoader().loadNet(assessConsImage,intent.getStringExtra("head"))
        //编辑框输入
        assessConsEditText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                assessConsLength.text = "${s?.length}/300字"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        //添加订单
        assessConsAddOrder.setOnClickListener {
            // Request code 1 is the one onActivityResult matches; the current ids and grid images
            // go along so the picker starts from what is already chosen.
            startActivityForResult<CaseAddOrdersActivity>(1,
                "goodsIds" to map["goods_ids"]!!,
                "goodsImgs" to assessConsBGA.data,
                "size" to 1
                )
        }

        //去发布
        assessConsGo.setOnClickListener {
            publishAssess()
        }
    }
    /**
     * Reused across publish attempts, so each attempt overwrites the same keys rather than
     * starting afresh.
     */
    var map: MutableMap<String,String> = mutableMapOf()
    /**
     * 发布评论
     */
    fun publishAssess(){
        // A rating of 0 means that bar was never set, so any one left at zero blocks publishing.
        if (assessConsTotalStar.rating==0f||assessConsProfession.rating==0f||assessConsService.rating==0f){
            ToastUtils.showShort("记得评分哦~")
            return
        }
        if (map["goods_ids"]!!.isEmpty()){
            ToastUtils.showShort("请添加相关订单")
            return
        }
        val notNullArray = arrayOf( assessConsEditText)
        if (Kits.noEmpty(this,*notNullArray)){
            map["user_id"] = Preferences.userID
            map["adviser_id"] = intent.getStringExtra("consultantId")
            map["content"] = assessConsEditText.text.toString()
            map["total_rating"] = assessConsTotalStar.rating.toString()
            map["profession_rating"] = assessConsProfession.rating.toString()
            map["aititude_rating"] = assessConsService.rating.toString()
            // The server gets the string "1" when the anonymous box is ticked and "0" otherwise.
            map["is_anonymous"] = if (assessConsAnno.isChecked) "1" else "0"
            Api.format(this, Api.commonApi.addConsultantAssess(map))
                .subscribe(object :ApiSubscriber<Entity>(){
                    override fun onNext(t: Entity?) {
                        ToastUtils.showShort(t?.msg)
                        // The response message is toasted either way, but the screen closes only
                        // when Api.judge accepts the response.
                        if (Api.judge(t)) finish()
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==Activity.RESULT_OK){
            when(requestCode){
                1-> {
                    // Picked ids are stored comma-joined, e.g. ["12","34"] becomes "12,34"; the !!
                    // requires the result intent to carry a goodsIds list.
                    map["goods_ids"] = data?.getStringArrayListExtra("goodsIds")?.joinToString(",")!!
                    assessConsBGA.data = data?.getStringArrayListExtra("goodsImgs")
                }
            }
        }
    }
}
