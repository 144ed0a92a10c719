/*
 * Presenter for BuyCommodityDetailFragment. It loads a commodity's details using the view's
 * commodityId and the stored user id, and it pages through the goods' groups for a GroupBuyDialog.
 * Api.judgeList sorts each group response into refresh, load-more or error. A refresh fills the
 * dialog and shows it, a load-more appends to it, and an error opens the view's captain buy dialog
 * instead. getGroupList shows a progress dialog that its onNext dismisses.
 */
package com.live.tobebeauty.present

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.XPresent
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.entity.CommodityDetailEntity
import com.live.tobebeauty.entity.GroupEntity
import com.live.tobebeauty.fragment.buy.BuyCommodityDetailFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.net.Api.CONNECT
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.GroupBuyDialog

class CommodityDetailFragmentPresent : XPresent<BuyCommodityDetailFragment>() {

    fun getCommodityInfo() {
        val map = LinkedHashMap<String, String>()
        map["goods_id"] = v.commodityId
        map["user_id"] = Preferences.getUserID()
        Api.format(v, Api.commonApi.getCommodityDetail(map)).subscribe(object : ApiSubscriber<CommodityDetailEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: CommodityDetailEntity?) {
                if (Api.REQUEST_SUCCESS == t?.result) {
                    // Only the detail part of the entity is handed to the view.
                    v.updateUI(t?.detail)
                }
            }
        })
    }

    fun getGroupList(page: Int, dialog: GroupBuyDialog) {
        // The progress dialog is shown before the request starts, and onNext dismisses it first
        // thing.
        DialogMaker.showProgressDialog(v.context)
        Api.format(v, Api.commonApi.getGoodsGroups(v.goodsActivityId, page.toString())).subscribe(object : ApiSubscriber<GroupEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: GroupEntity?) {
                DialogMaker.dismissProgressDialog()
                // judgeList receives the page, a null second argument, the response and the
                // dialog's refresh layout, and the CONNECT value it returns picks the branch
                // below.
                val connect: CONNECT = Api.judgeList(page, null, t, dialog.refresh)
                when (connect) {
                    CONNECT.REFRESH -> {
                        dialog.setData(t?.data)
                        // The dialog is shown only on a refresh result, after its list has been
                        // replaced.
                        dialog.show()
                    }
                    CONNECT.LOADMORE -> {
                        dialog.addData(t?.data)
                        // After appending, if load-more is now off on the refresh layout,
                        // disableText is called on the dialog.
                        if (!dialog.refresh.isEnableLoadmore) {
                            dialog.disableText()
                        }
                    }
                    // Fall back to the captain buy dialog
                    CONNECT.ERROR -> v.showBuyDialog("buyIsCaptain", v.context)
                }
            }
        })
    }
}
