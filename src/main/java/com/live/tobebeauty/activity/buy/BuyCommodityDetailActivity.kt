/*
 * Shows one product across three pages (details, reviews, cases) in a tab-driven ViewPager. All
 * purchase actions in the bottom bar go to the first page's fragment through showBuyDialog, with a
 * mode string chosen per button. Public methods let other code set the tab, prices, buy-button
 * label, share data and collect state. The collect star is kept in line with the server by a
 * listener from initCollectCheck, and collectCheck changes the star without firing that listener.
 * The cart badge loads at start and reloads on every RefreshShopCartEvent while the activity is
 * alive.
 */
package com.live.tobebeauty.activity.buy

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.event.RefreshShopCartEvent
import com.live.tobebeauty.fragment.buy.BuyCommodityAssessFragment
import com.live.tobebeauty.fragment.buy.BuyCommodityCaseFragment
import com.live.tobebeauty.fragment.buy.BuyCommodityDetailFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_buy_commodity_detail.*

import org.jetbrains.anko.startActivity

/**
 * 描述：商品详情
 */

class BuyCommodityDetailActivity : XActivity<DPresent>() {

    /**
     * Product id from the launching intent, used for the fragments' arguments, sharing and collect
     * requests.
     */
    var commodityId = ""
    var caseId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_commodity_detail
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The intent must carry "commodityId"; this property is a non-null String, so a missing
        // extra fails at this assignment.
        commodityId = intent.getStringExtra("commodityId")
        caseId = intent.getStringExtra("caseId")
        //初始化商品详情页面 评价页面和案例页面
        val buyCommodityDetailFragment = BuyCommodityDetailFragment()
        // The detail fragment gets a case id only when the extra exists; otherwise it keeps its
        // own default.
        if (caseId != null) {
            buyCommodityDetailFragment.caseId = caseId!!
        }
        val buyCommodityAssessFragment = BuyCommodityAssessFragment()
        val buyCommodityCaseFragment = BuyCommodityCaseFragment()
        // One Bundle instance is shared as the arguments of all three fragments, so each sees the
        // same "commodityId".
        val bundle = Bundle()
        bundle.putString("commodityId", commodityId)
        buyCommodityDetailFragment.arguments = bundle
        buyCommodityAssessFragment.arguments = bundle
        buyCommodityCaseFragment.arguments = bundle
        val fragmentList = arrayListOf(buyCommodityDetailFragment, buyCommodityAssessFragment, buyCommodityCaseFragment)
        // Tab titles are matched to fragments by position, so both lists must keep the same order.
        commDetailViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragmentList, arrayOf("详情", "评价", "案例"))
        //设置viewpager加载页面数量
        commDetailViewPager.apply {
            // With three pages and a limit of three, no page is destroyed while swiping, so
            // fragmentList[0] stays the live detail page.
            offscreenPageLimit = fragmentList.size

        }
        //加载tab布局
        commDetailTab.apply {
            setViewPager(commDetailViewPager)
        }
        //返回按钮
        commDetailBack.setOnClickListener {
            finish()
        }
        //立即购买
        commDetailBuy.setOnClickListener {
            // The mode depends on the label last set through goText: the group-start label sends
            // "buyIsCaptain", and any other text sends "buy".
            if (commDetailBuy.text.toString() == "一键开团")
                (fragmentList[0] as BuyCommodityDetailFragment).showBuyDialog("buyIsCaptain", this)//开团
            else
                (fragmentList[0] as BuyCommodityDetailFragment).showBuyDialog("buy", this)//立即购买
        }
        //加入购物车
        commDetailAddToCar.setOnClickListener {
            (fragmentList[0] as BuyCommodityDetailFragment).showBuyDialog("shop", this)
        }
        //去购物车 购物车列表
        commDetailCarLinear.setOnClickListener {
            // Without a login the cart opens the login screen instead.
            if (!Preferences.isLogin())context.startActivity<LoginActivity>("needNewTask" to false)
            else startActivity<ShopCarActivity>()
        }
        commDetailCollect.setOnClickListener {
            if (!Preferences.isLogin())context.startActivity<LoginActivity>("needNewTask" to false)
            else{
                // Flipping the star runs the listener from initCollectCheck, which sends the
                // request. Before that listener is installed, the flip only changes the view.
                commDetailStar.isChecked = !commDetailStar.isChecked
            }
        }
        //咨询客服
        commDetailonsultant.setOnClickListener {
            if (!Preferences.isLogin()) {
                context.startActivity<LoginActivity>("needNewTask" to false)
            } else {
                CommonUtil.toQiYuService(this)
            }

        }
        //初始化购物车数量
        getCartNum()
        //更新购物车数量
        BusProvider.getBus().toFlowable (RefreshShopCartEvent::class.java)
                .compose(bindToLifecycle<RefreshShopCartEvent>())
                .subscribe {
                    // Each cart refresh event reloads the badge; bindToLifecycle ends this
                    // subscription with the activity.
                    getCartNum()
                }
    }

    //切换tab
    fun changeTab(position: Int) {
        // Selecting a tab on the strip also moves the linked ViewPager.
        commDetailTab.currentTab = position
    }

    fun collectCheck(isCollect: Boolean) {
        // The listener is taken off and the state set before initCollectCheck installs it again,
        // so neither the initial value from the server nor a revert sends a collect or cancel
        // request.
        commDetailStar.setOnCheckedChangeListener(null)
        commDetailStar.isChecked = isCollect
        initCollectCheck()
    }


    //把价格填入页面
    fun updatePrice(prePrice: String, finalPrice: String) {
        // Both prices must be non-empty, or the labels stay unchanged.
        if (prePrice!!.length > 0 && finalPrice!!.length > 0) {
            // The fraction is cut off, not rounded: "199.90" shows as "¥199". A non-numeric string
            // throws NumberFormatException.
            commDetailPrepaid.text = "¥" + prePrice.toDouble().toInt()
            commDetailAfterPaid.text = "¥" + finalPrice.toDouble().toInt()
        }

    }

    //设置购买按钮文字
    fun goText(text: String) {
        commDetailBuy.text = text
    }

    //分享说明填入详情页 填入参数
    fun getDescribtion(title: String, content: String, imgurl: String) {
        // Each call replaces the click listener, so sharing uses the latest title, content and
        // image.
        commDetailShare.setOnClickListener {
            CommonUtil.initSharePop(this, CommonUtil.SHARETYPE.COMMODITY, commodityId, title, content, imgurl)
        }
    }

    //初始化收藏商品、服务状态
    fun initCollectCheck() {

        // Every later change to isChecked runs this listener, including the star toggle on click.
        // Checking sends collectCommodity and unchecking sends cancelCollectCommodity. On failure
        // collectCheck sets the box back to its earlier state without running the listener.
        commDetailStar.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // Sends the logged-in user's id; the star's click path only flips it after the
                // login check.
                Api.format(this, Api.commonApi.collectCommodity(Preferences.getUserID(), commodityId))
                        .subscribe(object : ApiSubscriber<Entity>() {
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                                // The revert goes through collectCheck, which sets the star with
                                // no listener attached, so it starts no cancel request and no
                                // loop.
                                collectCheck(false)
                            }

                            override fun onNext(entity: Entity?) {
                                if (Api.judge(entity)) {
                                    ToastUtils.showShort("已收藏")
                                } else {
                                    // The server refused the collect, so the star is set back to
                                    // unchecked in the same silent way.
                                    collectCheck(false)
                                }
                            }

                        })
            } else {
                Api.format(this, Api.commonApi.cancelCollectCommodity(Preferences.getUserID(), commodityId))
                        .subscribe(object : ApiSubscriber<Entity>() {
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                                // A failed cancel puts the star back to checked.
                                collectCheck(true)
                            }

                            override fun onNext(entity: Entity?) {
                                if (Api.judge(entity)) {
                                    ToastUtils.showShort("已取消收藏")
                                } else {
                                    collectCheck(true)
                                }
                            }
                        })
            }

        }
    }
    /**
     * Runs at start and on each refresh event, with no login check.
     */
    fun getCartNum(){
        Api.format(this,Api.commonApi.getCartNum(Preferences.getUserID()))
                .subscribe(object :ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(entity: Entity?) {
                        if (Api.judge(entity)){
                            // Only the first data item is read.
                            val cartNum=entity?.data?.get(0)?.cart_num
                            if (cartNum=="0"){
                                // A count of "0" hides the badge with INVISIBLE, so it keeps its
                                // layout space.
                                commDetailCarNum.visibility=View.INVISIBLE

                            }else{
                                // Any other value is shown as the count text.
                                commDetailCarNum.visibility=View.VISIBLE
                                commDetailCarNum.text=entity?.data?.get(0)?.cart_num
                            }
                        }
                    }

                })

    }

    /**
     * These are plain vals on an object, not const, so callers read them at runtime as
     * COMMODITYTYPE.REGULAR and so on.
     */
    object COMMODITYTYPE {
        val REGULAR = 0//单独购买
        val BUYNOW = 1//直接购买
        val BUYTOGETHER = 2//拼团购买
    }
}
