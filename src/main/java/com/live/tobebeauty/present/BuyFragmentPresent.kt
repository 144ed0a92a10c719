/*
 * Presenter for BuyFragment that sends three independent requests: the shop tabs, the shop index
 * for the stored user id and city, and the cart count for the stored user. Each request is wrapped
 * by Api.format and handled by an anonymous ApiSubscriber that passes accepted results back to the
 * fragment view v. Every failure goes to Api.judgeError. The methods share no state, so they may
 * be called in any order.
 */
package com.live.tobebeauty.present

import android.view.View
import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.XPresent
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ShopIndexEntity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.fragment.index.BuyFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

class BuyFragmentPresent : XPresent<BuyFragment>(){



    fun getShopTab(){
        Api.format(v,Api.commonApi.getShopTab()).subscribe(object : ApiSubscriber<TagEntity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override    fun onNext(t: TagEntity?) {
                if (Api.judge(t)){
                    // Only a response that Api.judge accepts reaches the view, and its data is
                    // passed on as it is.
                    v.initGuide1(t?.data)
                }
            }
        })
    }


    fun getIndex(){
        Api.format(v,Api.commonApi.getShopIndex(Preferences.getUserID(),Preferences.getCity())).subscribe(object :ApiSubscriber<ShopIndexEntity?>(){
            override fun onNext(t: ShopIndexEntity?) {
                // Success here is checked by comparing result to Api.REQUEST_SUCCESS rather than
                // by calling Api.judge.
                if (Api.REQUEST_SUCCESS == t?.result){
                    t.let { v.updateUI(it) }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }

    fun getCartNum(){
        Api.format(v,Api.commonApi.getCartNum(Preferences.getUserID())).subscribe(object : ApiSubscriber<Entity?>(){
            override fun onNext(t: Entity?) {
                if (Api.judge(t)){
                    // Only the first element of data is read. Any value other than the exact
                    // string "0", including null, takes the visible branch.
                    val cartNum = t?.data?.get(0)?.cart_num
                    // An empty cart hides the badge instead of showing "0"
                    if ("0" == cartNum) {
                        // This needs the fragment's view to still exist when the response arrives.
                        v.view!!.findViewById<TextView>(R.id.buyCarNum).visibility = View.INVISIBLE
                    } else {
                        v.view!!.findViewById<TextView>(R.id.buyCarNum).visibility = View.VISIBLE
                        v.view!!.findViewById<TextView>(R.id.buyCarNum).text = cartNum
                    }
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })

    }
}
