/*
 * Collects goods for a post from two tabbed sources, a goods list and the user's orders, and shows
 * their images in a sortable photo grid. Each tab fragment reports a tapped item through its
 * listener to addGoods, which skips ids already chosen and otherwise appends the id and the image
 * to two parallel lists. After every add or delete, initBGA pushes the images to the grid and sets
 * the activity result again, so whenever the screen closes the caller receives the current id
 * list.
 */
package com.live.tobebeauty.activity.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.mvp.XFragment

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.OrderCommodityEntity
import com.live.tobebeauty.fragment.circledetail.AddFromOrderFragment
import com.live.tobebeauty.fragment.circledetail.AddFromSelectFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_goods.*

class AddGoodsActivity : XActivity<DPresent>() {
    // Chosen goods ids, appended together with their images so that a grid position points at the
    // same item in both lists.
    var select = mutableListOf<String>()
    // The goods images the photo layout shows; it keeps this list and removes from it itself.
    var images = mutableListOf<String>()
    override fun getLayoutId() = R.layout.activity_add_goods

    override fun newP() = DPresent()


    override fun initData(savedInstanceState: Bundle?) {
        val selectFragment = AddFromSelectFragment()
        selectFragment.setOnOrderClickListener(object : AddFromSelectFragment.OnOrderClickListener {
            override fun OnResult(commodity: CommodityEntity.DataBean) = addGoods(commodity.goods_id, commodity.goods_img)
        })
        val orderFragment = AddFromOrderFragment()
        orderFragment.setOnOrderClickListener(object : AddFromOrderFragment.OnOrderClickListener {
            override fun OnResult(commodity: OrderCommodityEntity.OrderGoodsListBean) = addGoods(commodity.goods_id, commodity.goods_img)
        })
        // The fragment list and the title array are matched by index, so the first tab holds the
        // select fragment and the second holds the order fragment.
        addGoodsViewPager.adapter = XFragmentAdapter(supportFragmentManager, arrayListOf<XFragment<*>>(selectFragment, orderFragment), arrayOf("美购商品", "我的订单"))
        addGoodsTab.setViewPager(addGoodsViewPager)
        addGoodsBGA.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
            override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

            }

            override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {

            }

            // Removes the same position from the grid and from select, then sets the result again
            // so the deleted id is no longer returned.
            override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                sortableNinePhotoLayout?.removeItem(position)
                select.removeAt(position)
                initBGA()
            }
        })

    }

    fun addGoods(id: String, img: String) {
        // Duplicates are detected by id only, so tapping an already chosen item in either tab
        // leaves both lists unchanged.
        if (!select.contains(id)) {
            select.add(id)
            images.add(img)
            initBGA()
        }
    }

    fun initBGA() {
        // The casts succeed because mutableListOf builds a java.util.ArrayList on the JVM. The
        // result is re-set after every change so the caller gets the current goods ids under "goods".
        addGoodsBGA.data = images as ArrayList<String>?
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("goods", select as ArrayList<String>))

    }
}
