/*
 * Shows the user's shopping cart as an expandable list of groups and items. It reloads the cart
 * from the server on every resume and after each delete or collect, and turns the user's
 * selections into comma-joined ids for delete, collect and checkout. The adapter owns the cart
 * data and its is_select flags. The select-all checkbox writes those flags into every group and
 * item, while the adapter reports back through its listener to sync the checkbox and the price
 * labels. Checkout opens ConfirmOrderActivity only when the selected items are all of one kind by
 * is_have_full_price.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.ShopCarAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ShopCarEntity
import com.live.tobebeauty.event.RefreshShopCartEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.NurseDialog

import kotlinx.android.synthetic.main.activity_shop_car.*
import org.jetbrains.anko.startActivity

class ShopCarActivity : XActivity<DPresent>(), CompoundButton.OnCheckedChangeListener {


    /**
     * Wires the toolbar toggle, the adapter and its callbacks before setListener and getCart,
     * because the click handlers and the load both read adapter, which is lateinit and would throw
     * if touched first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        carNav.setRightTextClickListener {
            // The toolbar's right text doubles as the mode state: each tap swaps it between the
            // two labels and shows or hides carModifyLinear to match.
            if (carNav.rightText == "编辑") {
                carNav.rightText = "完成"
                carModifyLinear.visibility = View.VISIBLE
            } else if (carNav.rightText == "完成") {
                carNav.rightText = "编辑"
                carModifyLinear.visibility = View.GONE
            }
        }

        adapter = ShopCarAdapter(this)
        carRec.setAdapter(adapter)
        carRec.setGroupIndicator(null)
        adapter.selectAllListener = (object : ShopCarAdapter.OnSelectAllListener {
            override fun onSelect(isSelectAll: Boolean) {
                // Detaching the listener before setting the box keeps this programmatic check from
                // firing onCheckedChanged, which would rewrite every item's selection; the
                // listener is reattached afterwards.
                carSelectAll.setOnCheckedChangeListener(null)
                carSelectAll.isChecked = isSelectAll
                carSelectAll.setOnCheckedChangeListener(this@ShopCarActivity)
            }

            override fun onPriceChanged(totalPrice: Double, restPrice: Double) {
                carTotalPrice.text = totalPrice.toString()
                // restPrice follows the fixed label and the yuan sign, so 120.0 is shown as the
                // label followed by ¥ 120.0.
                carRest.text = "到院再付:\u00a5 $restPrice"
            }
        })


        setListener()
        getCart()

    }

    /**
     * Assigned in initData; every listener and getCart read it, so it must be set before any of
     * them runs.
     */
    lateinit var adapter: ShopCarAdapter
    fun setListener(){
        carDelete.setOnClickListener {
            //获取选中商品
            var cartIds = ""
            adapter.data.forEach {
                it.goods_list.forEach {
                    if(it.is_select){
                        cartIds += "${it.cart_id},"
                    }
                }
            }

            if(cartIds.isEmpty()){
                ToastUtils.showShort("请选择商品")
            }else{
                cartIds=cartIds.substring(0, cartIds.length - 1)//去掉最后一个逗号
                NurseDialog.Builder(this)
                    .isShowNurse(true)
                    .setTitle("确定要删除商品?")
                    .setConfirm("确定"){
                        // The request is sent only after the dialog is confirmed. On success a
                        // RefreshShopCartEvent is posted for other subscribers, and the cart is
                        // reloaded so the removed items leave the list.
                        Api.format(this, Api.commonApi.deleteCart(Preferences.userID,cartIds)).subscribe(object :ApiSubscriber<Entity>(){
                            override fun onNext(t: Entity?) {
                                ToastUtils.showShort("已删除商品")
                                BusProvider.getBus().post(RefreshShopCartEvent())//通知其他界面
                                this@ShopCarActivity.getCart()
                            }
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                            }
                        })
                    }
                    .setCancel("取消",null)
                    .create()
                    .show()
            }
        }

        carCollect.setOnClickListener {
            //获取选中商品
            var cartIds = ""
            adapter.data.forEach {
                it.goods_list.forEach {
                    if(it.is_select){
                        cartIds += "${it.goods_id},"
                    }
                }
            }

            if(cartIds.isEmpty()){
                ToastUtils.showShort("请选择商品")
            }else{
                cartIds=cartIds.substring(0, cartIds.length - 1)//去掉最后一个逗号
                Api.format(this, Api.commonApi.collectCommodity(Preferences.userID,cartIds)).subscribe(object :ApiSubscriber<Entity>(){
                    override fun onNext(t: Entity?) {
                        ToastUtils.showShort("已收藏商品")
                        this@ShopCarActivity.getCart()
                    }
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
            }
        }

        carSelectAll.setOnCheckedChangeListener(this)

        carGo.setOnClickListener {
            var normalCount=0
            var secKillCount=0
            var count=0
            var cartIds=""
            // This first pass counts only selected groups, not items; with zero selected groups
            // checkout stops at the prompt.
            adapter.data.forEach {
                if(it.is_select){
                    count++
                }
            }
            if(count==0){
                ToastUtils.showShort("请选择商品")
            }else{
                adapter.data.forEach {
                    it.goods_list.forEach {
                        // is_have_full_price "0" counts as a flash-sale item and any other value
                        // as normal. Only selected items are counted. Once both kinds have been
                        // seen, a toast is shown and no order screen opens.
                        if(!it.is_select) return@forEach
                        if(it.is_have_full_price=="0"){//秒杀商品
                            secKillCount++
                        }else{
                            normalCount++
                        }
                        if(normalCount!=0&&secKillCount!=0){
                            ToastUtils.showShort("秒杀商品和普通商品请分开结算")
                            // Returning from the whole click listener drops the partly built
                            // cartIds, so no screen is started.
                            return@setOnClickListener
                        }

                        if(it.is_select){
                            cartIds += "${it.cart_id},"
                        }
                    }
                }
                // For selected items with cart_id 4 and 9, all of the same kind, cartIds is "4,9,"
                // here, and "4,9" is passed as cardId.
                cartIds=cartIds.substring(0, cartIds.length - 1)//去掉最后一个逗号
                // isSecKill is true when any selected item had is_have_full_price "0".
                startActivity<ConfirmOrderActivity>("cardId" to cartIds,"type" to "shop","isSecKill" to (secKillCount!=0))
            }
        }

    }

    /**
     * Select-all cascades to every group and every item, then redraws the whole list; map is used
     * only for its side effects, and its results are discarded.
     */
    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
        if(isChecked){
            adapter.data.map {
                it.is_select = true
                it.goods_list.map {
                    it.is_select = true
                }
            }


        }else{
            adapter.data.map {
                it.is_select = false
                it.goods_list.map {
                    it.is_select = false
                }
            }

        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Loads the cart for Preferences.userID and replaces the adapter data. It then expands every
     * group so the items are visible without a tap. It runs on each resume and after each delete
     * or collect.
     */
    fun getCart(){
        Api.format(this, Api.commonApi.getCartList(Preferences.userID)).subscribe(object :ApiSubscriber<ShopCarEntity>(){
            override fun onNext(t: ShopCarEntity?) {
                if(Api.judge(t)){
                    adapter.setData(t?.data!!)
                    for(i in adapter.data.indices){
                        carRec.expandGroup(i)
                    }

                    // An empty cart gets zero totals and the empty view here; a filled one hides it.
                    if(t?.data?.isEmpty()!!){
                        carTotalPrice.text="0"
                        carRest.text="到院再付:\u00a5 0"
                        cartEmpty.show()
                    }else{
                        cartEmpty.hide()
                    }

                }
            }
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Reloading here keeps the list and totals current when the user returns from another
        // screen.
        getCart()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_car

    }

    override fun newP(): IPresent? {
        // The presenter is a plain DPresent; all network calls in this activity go directly
        // through Api.
        return DPresent()
    }
}
