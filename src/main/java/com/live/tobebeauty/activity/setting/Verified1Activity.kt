/*
 * Collects a name and ID-card number as the first step of real-name verification and uploads them
 * with the user id. On success it copies both values into the cached profile before moving on to
 * the second step.
 */
package com.live.tobebeauty.activity.setting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import org.jetbrains.anko.startActivity

class Verified1Activity : XActivity<DPresent>() {

    override fun getLayoutId(): Int = R.layout.activity_verified1

    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.verifiedNext).setOnClickListener {
            // uploadID runs only when Kits.noEmpty returns true for the name and number fields.
            if (Kits.noEmpty(this@Verified1Activity, findViewById<EditText>(R.id.verifiedName), findViewById<EditText>(R.id.verifiedNo))) {
                uploadID()
            }
        }
    }

    fun uploadID() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["id_card"] = findViewById<EditText>(R.id.verifiedNo).text.toString()
        map["id_name"] = findViewById<EditText>(R.id.verifiedName).text.toString()
        map["user_id"] = Preferences.getUserID()

        Api.format(this, Api.getCommonApi().uploadIdInfo(map)).subscribe(object : ApiSubscriber<Entity>() {

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: Entity?) {
                // The profile changes only for an accepted response. The entries read back from
                // map were all put there before the request was sent.
                if (Api.judge(t)) {
                    val data: Entity.DataBean = Preferences.getUserProfile()
                    data.id_name = map["id_name"]!!
                    data.id_card = map["id_card"]!!
                    Preferences.setUserProfile(data)
                    startActivity<Verified2Activity>()
                    // Finishing here means Back from the second step does not return to this form.
                    finish()
                }
            }

        })
    }
}
