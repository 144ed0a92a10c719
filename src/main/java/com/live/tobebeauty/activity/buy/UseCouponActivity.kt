/*
 * Lists the coupons that the caller passes in, lets the user pick one, and returns the choice
 * through setResult. The caller must put a serializable list under "data" and may add a
 * "groupPosition", which is sent back unchanged so the caller can tell which group the result
 * belongs to. Tapping the nav bar's right text finishes the screen with RESULT_OK. The selected
 * coupon is attached only when the adapter reports a selection.
 */
package com.live.tobebeauty.activity.buy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.adapter.buy.BuyUseCouponAdapter
import com.live.tobebeauty.entity.ConfirmOrderEntity

import kotlinx.android.synthetic.main.activity_use_coupon.*

import org.jetbrains.anko.startActivity

class UseCouponActivity : XActivity<DPresent>() {

    lateinit var adapter:BuyUseCouponAdapter

    override fun initData(savedInstanceState: Bundle?) {
        val groupPosition = intent.getIntExtra("groupPosition",0)

        adapter = BuyUseCouponAdapter(this)
        val bottom = TextView(this)
        bottom.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        bottom.setPadding(0,100,0,100)
        bottom.gravity = Gravity.CENTER
        bottom.text = "美券使用说明"
        bottom.setOnClickListener {
            startActivity<WebViewActivity>("title" to "美券使用说明")
        }

        useCouponRec.verticalLayoutManager(this)
        useCouponRec.adapter = XRecyclerAdapter(adapter)
        useCouponRec.addFooterView(bottom)

        useCouponNav.setRightTextClickListener {
            val intent = Intent()
            // -1 means nothing is selected, so the result then carries only groupPosition and no
            // coupon extra.
            if(adapter.select != -1){
                val bundle = Bundle()
                bundle.putSerializable("selelctCoupon",adapter.dataSource[adapter.select])
                intent.putExtras(bundle)
            }
            intent.putExtra("groupPosition",groupPosition)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        // This unchecked cast fails if "data" is missing, and the price line reads data[0], so the
        // list must be non-empty.
        val data = intent.extras?.getSerializable("data") as ArrayList<ConfirmOrderEntity.GoodListBean.UserCouponListBean>

        useCouponPrice.text = "¥${data[0].amount}"
        adapter.setData(data)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_use_coupon
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

}
