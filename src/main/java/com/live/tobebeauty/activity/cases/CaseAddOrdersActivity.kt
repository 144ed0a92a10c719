/*
 * Lets the user gather up to a given number of goods, from past orders or from a product list, and
 * returns their ids and images to the caller. selectIds and selectImgs are parallel lists: each
 * accepted pick appends to both, each delete removes the same position from both, and the sortable
 * photo grid displays selectImgs. Both fragments report picks through listeners that initData sets
 * before the pager adapter is built. The navigation bar's right text returns the two lists as
 * string array extras with RESULT_OK, or shows a toast when nothing is chosen.
 */
package com.live.tobebeauty.activity.cases

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.SlidingTabLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.OrderCommodityEntity
import com.live.tobebeauty.fragment.circledetail.AddFromOrderFragment
import com.live.tobebeauty.fragment.circledetail.AddFromSelectFragment
import com.live.tobebeauty.view.NavigationBar

class CaseAddOrdersActivity : XActivity<DPresent>() {
    override fun newP(): IPresent? = DPresent()

    override fun getLayoutId(): Int = R.layout.activity_case_add_orders

    /**
     * The id at index i here belongs to the image at index i of selectImgs, which is why every add
     * and remove touches both lists.
     */
    var selectIds = mutableListOf<String>()
    var selectImgs = mutableListOf<String>()
    var orderFragment = AddFromOrderFragment()
    var selectFragment = AddFromSelectFragment()
    override fun initData(savedInstanceState: Bundle?) {
        // This is the cap on the number of goods, and it is 3 when the caller sends no size extra.
        val size = intent.getIntExtra("size", 3)
        (findViewById(R.id.caseAddOrderSize) as TextView).text = "最多添加${size}个商品"
        selectImgs = intent.getStringArrayListExtra("goodsImgs")
        // Preselected ids arrive as one comma-joined string, so "a,b" becomes [a, b]. An empty
        // string is skipped because splitting it would yield a single blank id.
        if (intent.getStringExtra("goodsIds") != "") {
            selectIds = intent.getStringExtra("goodsIds").split(",").toMutableList()
        }
        // the photo layout keeps selectImgs itself, so removeItem also drops the image from it
        (findViewById(R.id.caseAddOrderBGA) as BGASortableNinePhotoLayout).setData(selectImgs as ArrayList<String>)

        orderFragment.setOnOrderClickListener(object : AddFromOrderFragment.OnOrderClickListener {
            override fun OnResult(commodity: OrderCommodityEntity.OrderGoodsListBean) {
                // A pick is ignored if its goods_id is already chosen or the cap is reached. With
                // size 3 and three ids already held, a fourth click changes nothing.
                if ((!selectIds.contains(commodity.goods_id)) && (selectIds.size < size)) {
                    selectIds.add(commodity.goods_id)
                    selectImgs.add(commodity.goods_img)
                    (findViewById(R.id.caseAddOrderBGA) as BGASortableNinePhotoLayout).setData(selectImgs as ArrayList<String>)
                }
            }
        })
        selectFragment.setOnOrderClickListener(object : AddFromSelectFragment.OnOrderClickListener {
            override fun OnResult(commodity: CommodityEntity.DataBean) {
                // This applies the same rule as the order tab, so picks from both tabs share one
                // cap and one duplicate check.
                if ((!selectIds.contains(commodity.goods_id)) && (selectIds.size < size)) {
                    selectIds.add(commodity.goods_id)
                    selectImgs.add(commodity.goods_img)
                    (findViewById(R.id.caseAddOrderBGA) as BGASortableNinePhotoLayout).setData(selectImgs as ArrayList<String>)
                }
            }
        })
        val fragments = mutableListOf<Fragment>()
        // The add order must match the tab titles, with orders first and the product list second.
        fragments.add(orderFragment)
        fragments.add(selectFragment)
        (findViewById(R.id.caseAddOrderViewPager) as ViewPager).adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("从我的订单中选", "从美购商品中选"))
        (findViewById(R.id.caseAddOrderTab) as SlidingTabLayout).setViewPager(findViewById(R.id.caseAddOrderViewPager) as ViewPager)

        (findViewById(R.id.caseAddOrderBGA) as BGASortableNinePhotoLayout).run {
            setDelegate(object : BGASortableNinePhotoLayout.Delegate {
                override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

                }

                override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {

                }

                override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                    sortableNinePhotoLayout?.removeItem(position)
                    // Removing the id at the same position right after keeps the two lists
                    // aligned.
                    selectIds.removeAt(position)
                }
            })
        }
        (findViewById(R.id.caseAddOrderNav) as NavigationBar).setRightTextClickListener {
            // An empty selection keeps the screen open.
            if (selectIds.size == 0) {
                ToastUtils.showShort("请选择至少一项商品")
            } else {
                // The selectIds cast relies on mutableListOf and toMutableList producing an
                // ArrayList on the JVM, while selectImgs already arrived as an ArrayList.
                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("goodsIds", selectIds as ArrayList<String>).putStringArrayListExtra("goodsImgs", selectImgs as ArrayList<String>))
                finish()
            }
        }
    }
}
