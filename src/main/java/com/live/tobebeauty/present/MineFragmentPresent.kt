/*
 * Presenter for MineFragment that loads the user's counts and suggested commodities and records
 * whether the user's applications were approved. Each method sends one request for
 * Preferences.userID. getCount and getWhatYouLike update the fragment's views or adapter when
 * Api.judge accepts the reply. isApply saves the returned status in Preferences.
 */
package com.live.tobebeauty.present

import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.XPresent
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.fragment.index.MineFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import java.util.LinkedHashMap

class MineFragmentPresent: XPresent<MineFragment>() {

    fun getCount(){
        Api.format(v,Api.commonApi.getUserCount(Preferences.userID))
            .subscribe(object : ApiSubscriber<Entity>(){
                override fun onFail(error: NetError) {
                    ToastUtils.showShort(error?.exception?.message)
                }

                override fun onNext(t: Entity?) {
                    if (Api.judge(t)){
                        // The three counters come from the first element of data only.
                        v.view.findViewById<TextView>(R.id.myAct).text = t?.data?.get(0)?.dynamic_count
                        v.view.findViewById<TextView>(R.id.myFollow).text = t?.data?.get(0)?.follow_count
                        v.view.findViewById<TextView>(R.id.myFollower).text = t?.data?.get(0)?.follower_count
                    }
                }
            })

    }

    fun getWhatYouLike(){
        Api.format(v,Api.commonApi.getWhatYouLike(Preferences.userID))
            .subscribe(object :ApiSubscriber<CommodityEntity>(){
                override fun onFail(error: NetError) {
                    ToastUtils.showShort(error?.exception?.message)
                }

                override fun onNext(t: CommodityEntity?) {
                    if (Api.judge(t)){
                        // Replaces the adapter's items with the returned list as a whole.
                        v.guessAdapter.setData(t?.data)
                    }
                }

            })
    }

    /**
     * The type is sent as apply_type. Only "2" (saved as broker) and "3" (saved as manager) change
     * anything afterwards; any other type makes the request but keeps nothing.
     */
    fun isApply(type:String){
        val map = LinkedHashMap<String,String>()
        map["user_id"] = Preferences.userID
        map["apply_type"] = type
        Api.format(Api.commonApi.getUserIsApply(map))
            .subscribe(object :ApiSubscriber<Entity>(){
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                    // A refused answer or a null or empty list returns early, leaving the
                    // stored status unchanged.
                    if (Api.REQUEST_SUCCESS != t?.result || t?.data.isNullOrEmpty()){
                        return
                    }
                    when(type){
                        "2"->{
                            Preferences.broker = t?.data?.get(0)?.status!!
                        }
                        "3"->{
                            Preferences.manager = t?.data?.get(0)?.status!!
                        }
                    }
                }
            })
    }
}
