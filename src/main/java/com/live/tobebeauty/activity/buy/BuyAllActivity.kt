/*
 * Shows a browse screen for one tag level, where the class of the Serializable "tagData" extra
 * picks one of three branches and that tag's id is passed to a commodity fragment and a case
 * fragment paged under two tabs. For the first two levels, the tag's child names are shown as
 * clickable chips, collapsed to three behind an expand toggle. Tapping a chip relaunches this same
 * activity with that child, so the user descends the hierarchy one activity per level. A
 * TagPopupWindow field is opened from the title, and the back arrow, the title and the system back
 * key all dismiss it before doing anything else.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.mvp.XFragment

import co.lujun.androidtagview.TagView

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.entity.TagEntity.DataBean
import com.live.tobebeauty.entity.TagEntity.DataBean.Tag2Bean
import com.live.tobebeauty.entity.TagEntity.DataBean.Tag2Bean.Tag3Bean
import com.live.tobebeauty.fragment.buy.BuyCaseFragment
import com.live.tobebeauty.fragment.buy.BuyCommodityFragment
import com.live.tobebeauty.view.TagPopupWindow

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_buy_all.*
import org.jetbrains.anko.startActivity

/**
 * newP returns a plain DPresent and the activity issues no requests of its own; its content comes
 * from the intent extra and the two fragments.
 */
class BuyAllActivity : XActivity<DPresent>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_all
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    //弹出框
    var pop = TagPopupWindow()
    /**
     * If the extra is null or of another type, no branch matches, so the pager gets no adapter and
     * only the listeners at the end are wired.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val tag: Serializable? = intent.getSerializableExtra("tagData")
        when (tag) {
            is DataBean -> {
                val buyFragment = BuyCommodityFragment()
                // One Bundle is shared by both fragments, so both receive the same "tagId"
                // argument.
                val bundle = Bundle()
                bundle.putString("tagId", tag.tag_id)
                buyFragment.arguments = bundle
                val caseFragment = BuyCaseFragment()
                caseFragment.arguments = bundle
                val list = arrayListOf<XFragment<DPresent>>(buyFragment, caseFragment)
                buyAllViewPager.adapter = XFragmentAdapter(supportFragmentManager, list, arrayOf("商品", "案例"))
                buyAllTab.setViewPager(buyAllViewPager)
                // The header block is hidden when the tag lacks a name or id, or is the 全部项目
                // entry, yet the title text is still set below.
                if (tag.tag_name.isEmpty() || tag.tag_id.isEmpty() || tag.tag_name == "全部项目") {
                    buyAllTopLinear.visibility = View.GONE
                }
                buyAllTitle.text = tag.tag_name
                if (tag.tag_2.isEmpty()) {
                    buyAllContain.visibility = View.GONE
                } else {
                    buyAllContain.text = "${tag.tag_name}包含以下项目"
                    val tagList = tag.tag_2.map {
                        it.tag_name
                    }.toCollection(ArrayList())
                    // Example: five child names show the first three chips and make the toggle
                    // visible, while three or fewer show all of them and leave the toggle hidden.
                    if (tagList.size > 3) {
                        buyAllStrech.visibility = View.VISIBLE
                        buyAllStrech.setOnClickListener {
                            // The toggle keeps its state in its own label: reading 展开 it shows
                            // every name and switches to 收回, otherwise it collapses back to
                            // subList(0, 3).
                            if (buyAllStrech.text.toString() == "展开") {
                                buyAllStrech.text = "收回"
                                buyAllTag.tags = tagList
                            } else {
                                buyAllStrech.text = "展开"
                                buyAllTag.tags = tagList.subList(0, 3)
                            }
                        }
                        buyAllTag.tags = tagList.subList(0, 3)
                    } else {
                        buyAllTag.tags = tagList
                    }
                    buyAllTag.setOnTagClickListener(object : TagView.OnTagClickListener {
                        override fun onTagLongClick(position: Int, text: String?) {
                        }

                        override fun onTagClick(position: Int, text: String?) {
                            // position indexes tag_2 directly, which lines up because tagList was
                            // mapped from tag_2 in the same order and the visible chips are always
                            // a prefix of it.
                            startActivity<BuyAllActivity>("tagData" to tag.tag_2[position])
                        }

                        override fun onTagCrossClick(position: Int) {
                        }
                    })
                }
                ILFactory.getLoader().loadNet(buyAllImage, tag.background_img)

            }
            is Tag2Bean -> {
                // Same pager setup as the DataBean branch, but the children come from tag_3 and
                // the header block is never hidden.
                val buyFragment = BuyCommodityFragment()
                val bundle = Bundle()
                bundle.putString("tagId", tag.tag_id)
                buyFragment.arguments = bundle
                val caseFragment = BuyCaseFragment()
                caseFragment.arguments = bundle
                val list = arrayListOf<XFragment<DPresent>>(buyFragment, caseFragment)
                buyAllViewPager.adapter = XFragmentAdapter(supportFragmentManager, list, arrayOf("商品", "案例"))
                buyAllTab.setViewPager(buyAllViewPager)
                buyAllTitle.text = tag.tag_name
                if (tag.tag_3.isEmpty()) {
                    buyAllContain.visibility = View.GONE
                } else {
                    buyAllContain.text = "${tag.tag_name}包含以下项目"
                    val tagList = tag.tag_3.map {
                        it.tag_name
                    }.toCollection(ArrayList())
                    if (tagList.size > 3) {
                        buyAllStrech.visibility = View.VISIBLE
                        buyAllStrech.setOnClickListener {
                            if (buyAllStrech.text.toString() == "展开") {
                                buyAllStrech.text = "收回"
                                buyAllTag.tags = tagList
                            } else {
                                buyAllStrech.text = "展开"
                                buyAllTag.tags = tagList.subList(0, 3)
                            }
                        }
                        buyAllTag.tags = tagList.subList(0, 3)
                    } else {
                        buyAllTag.tags = tagList
                    }
                    buyAllTag.setOnTagClickListener(object : TagView.OnTagClickListener {
                        override fun onTagLongClick(position: Int, text: String?) {
                        }

                        override fun onTagClick(position: Int, text: String?) {
                            // Launches with a Tag3Bean, which lands in the last branch and gets no
                            // child chips, so the descent stops there.
                            startActivity<BuyAllActivity>("tagData" to tag.tag_3[position])
                        }

                        override fun onTagCrossClick(position: Int) {
                        }
                    })
                }
                ILFactory.getLoader().loadNet(buyAllImage, tag.background_img)
            }
            is Tag3Bean -> {
                // Leaf level: only the pager, title and background image are set, and the
                // contains-line is always hidden.
                val buyFragment = BuyCommodityFragment()
                val bundle = Bundle()
                bundle.putString("tagId", tag.tag_id)
                buyFragment.arguments = bundle
                val caseFragment = BuyCaseFragment()
                caseFragment.arguments = bundle
                val list = arrayListOf<XFragment<DPresent>>(buyFragment, caseFragment)
                buyAllViewPager.adapter = XFragmentAdapter(supportFragmentManager, list, arrayOf("商品", "案例"))
                buyAllTab.setViewPager(buyAllViewPager)
                buyAllTitle.text = tag.tag_name
                buyAllContain.visibility = View.GONE
                ILFactory.getLoader().loadNet(buyAllImage, tag.background_img)
            }
        }
        // While the popup is showing, the back arrow only closes it, and a second tap finishes the
        // activity.
        buyAllBack.setOnClickListener {
            if (pop.isShowing) {
                pop.dismiss()
            } else {
                finish()
            }
        }
        buyAllTitle.setOnClickListener {
            if (pop.isShowing) {
                pop.dismiss()
            } else {
                // init(context) runs before each showAsDropDown, which anchors the popup under the
                // tapped title view.
                pop.init(context)
                pop.showAsDropDown(it)
            }
        }
        // Search always opens with type 商品, whichever tab is selected.
        buyAllSearch.setOnClickListener {
            startActivity<SearchActivity>("type" to "商品")
        }
    }

    /**
     * Follows the same rule as the back arrow, so the system back key also closes the popup before
     * leaving.
     */
    override fun onBackPressed() {
        if (pop.isShowing) {
            pop.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The custom accessors only store and return the backing field, so this behaves as a plain
     * var.
     */
    public var forbidAppBarScroll: Boolean = false
        set(value) {
            field = value
        }
        get() {
            return field
        }
}
