/*
 * Drives a commodity detail page: initData builds the inner tabs, listens for JoinGroupEvent,
 * requests the commodity from the presenter and shows a progress dialog. Once given a DetailBean,
 * updateUI closes that dialog and fills the page. Along the way it sets the shared map and the
 * isGroup, isSecKill and goodsActivityId flags. showBuyDialog reads that state when a purchase
 * starts. If the map has no spec_id, it opens the spec dialog with the same map; otherwise it
 * starts ConfirmOrderActivity or the cart flow according to the type string.
 */
package com.live.tobebeauty.fragment.buy

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment

import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.buy.DoctorDetailActivity
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.activity.buy.ProtectionActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.CommodityDetailEntity
import com.live.tobebeauty.event.JoinGroupEvent
import com.live.tobebeauty.fragment.buy.commoditydetail.CommodityDoctorFragment
import com.live.tobebeauty.fragment.buy.commoditydetail.CommodityHospitalFragment
import com.live.tobebeauty.fragment.buy.commoditydetail.CommodityInfoFragment
import com.live.tobebeauty.present.CommodityDetailFragmentPresent
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.GroupBuyDialog
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity
import com.trello.rxlifecycle2.android.FragmentEvent

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_buy_commodity_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * Presenter is CommodityDetailFragmentPresent; the three child fragments share the frame
 * detailDetailFrame, and only one is attached at a time.
 */
class BuyCommodityDetailFragment : XFragment<CommodityDetailFragmentPresent>() {
    /**
     * Kept even when null, but showBuyDialog's spec-dialog branch dereferences it with !!, so that
     * branch needs updateUI to have run first with non-null data.
     */
    var dataSource: CommodityDetailEntity.DetailBean? = null
    var isGroup = false // 是否为拼团开团
    var isSecKill = false // 是否为秒杀
    /**
     * Index order must match the tab titles in initFragment and the casts in updateUI: 0 info, 1
     * hospital, 2 doctor.
     */
    var fragments = arrayListOf<XFragment<DPresent>>(
            CommodityInfoFragment(),
            CommodityHospitalFragment(), CommodityDoctorFragment())
    var commodityId = ""
    var goodsActivityId = ""
    /**
     * Starts as "0" and is not changed here; it is forwarded to the spec dialog, to
     * ConfirmOrderActivity and as case_id for the cart.
     */
    var caseId = "0"
    var groupId = "" // 如果不是拼团长，所需groupId
    /**
     * Order parameters (goods_id, hospital_id, spec_id, goods_num, prices…); whether spec_id is
     * present decides if showBuyDialog buys directly or asks for a spec first.
     */
    var map = mutableMapOf<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_buy_commodity_detail
    }

    override fun newP(): CommodityDetailFragmentPresent? {
        return CommodityDetailFragmentPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Requires a "commodityId" string argument from whoever creates this fragment.
        commodityId = arguments.getString("commodityId")
        initFragment()
        setListener()
    // A JoinGroupEvent stores its groupId and goes straight to the non-captain order flow, until
    // the view is destroyed.
    BusProvider.getBus().toFlowable(JoinGroupEvent::class.java)
        .compose(bindUntilEvent<JoinGroupEvent>(FragmentEvent.DESTROY_VIEW))
        .subscribe {
        // Stored before navigating so showBuyDialog can forward it as groupId in the non-captain
        // branch.
        this.groupId = it.groupId

            // Without a context the buy is retried once after 1000 ms; if the context is still
            // null then, the event is dropped.
            if(getContext() == null) {
                Handler().postDelayed(
                    Runnable {
                        if (getContext() != null) {
                            showBuyDialog("buyIsNotCaptain", getContext())
                        }
                    }, 1000
                )
            } else {
                showBuyDialog("buyIsNotCaptain", getContext())
            }
        }
        // The progress dialog shown next is dismissed at the start of updateUI.
        getP().getCommodityInfo()
        DialogMaker.showProgressDialogCancel(getContext())
    }

    fun updateUI(data: CommodityDetailEntity.DetailBean?) {
        // Dismissed before the null check so the spinner closes even when no data arrives.
        DialogMaker.dismissProgressDialog()
        dataSource = data
        if (data == null) return
        (activity as BuyCommodityDetailActivity).getDescribtion(data.goods_name, "严选品质医院，价格真心实惠！", data.goods_img.split(",").get(0))
        detailDetailInsuranceLinear.setOnClickListener { startActivity<ProtectionActivity>() }
        // A flag value of "2" hides that guarantee badge; when all three are "2" the whole
        // insurance row is hidden instead.
        if (data.is_very == "2" && data.is_safe == "2" && data.is_case_reward == "2") {
            detailDetailInsuranceLinear.visibility = View.GONE
        } else {
            if (data.is_very == "2") {
                detailDetailVery.visibility = View.GONE
            }
            if (data.is_safe == "2") {
                detailDetailSave.visibility = View.GONE
            }
            if (data.is_case_reward == "2") {
                detailDetailReward.visibility = View.GONE
            }
        }

        // 预处理，此处使用默认第一阶段+单件商品
        map["goods_id"] = data.goods_id
        // goods_id and hospital_id are always set; spec-related keys are only filled when there is
        // exactly one spec.
        map["hospital_id"] = data.hospital_info.hospital_id
        if (data.goods_spec_price.size == 1) {
            map["user_id"] = Preferences.getUserID()
            map["spec_id"] = data.goods_spec_price[0].spec_id
            map["spec_name"] = data.goods_spec_price[0].spec_name
            map["goods_num"] = "1"
            map["advance_money"] = ((data.goods_spec_price[0].goods_advance_money.toDouble()) * 1).toString()
            map["final_money"] = ((data.goods_spec_price[0].goods_final_money.toDouble()) * 1).toString()
        detailDetailSelectedLinear.visibility = View.GONE
        }

        // goods_img is a comma-separated URL list; each entry becomes one banner page.
        val imageData = data.goods_img?.split(",")
        detailDetailBanner.setData(imageData, ArrayList())
        detailDetailBanner.setAdapter { _, view, model, position ->
            ILFactory.getLoader().loadNet(view as ImageView, (model as String).replace("\n\r", ""), null)
            view.setOnClickListener {
                // Opens the photo browser on the tapped position, with the banner view as the
                // shared element.
                PhotoBrowseActivity.startWithElement(context, imageData as ArrayList<String>?, position, view)
            }
        }
        detailDetailPrice.text = "¥" + data.goods_spec_show_online_price
        detailDetailTitle.text = data.goods_name
        // Hospital price shown struck through as the reference price.
        detailDetailOriginPrice.text = SpanUtils()
                .append(" ¥${data.goods_spec_show_hospital_price} ")
                .setStrikethrough().create()
        if (data.goods_spec_show_discount.isNotEmpty()) {
            val df = DecimalFormat("0.0")
            // Discount is a fraction scaled to tenths, e.g. "0.85" → 8.5 → "8.5折"; an empty value
            // leaves the view unchanged.
            detailDetailDiscount.text = "${df.format(data.goods_spec_show_discount.toDouble() * 10)}折"
        }
        detailDetailReservation.text = "已预约${data.order_num}"

        ILFactory.getLoader().loadNet(detailDetailHospitalImg, data.hospital_info?.hospital_head_img)
        detailDetailHospitalName.text = data.hospital_info?.hospital_name
        detailDetailHospitalPosition.text = "资质:" + data.hospital_info?.hospital_category
        detailDetailHospitalAddress.text = "地址:" + data.hospital_info.address
        detailDetailHospitalPhone.setOnClickListener { PhoneUtils.dial(data.hospital_info.hospital_phone) }
        detailDetailDoctorName.text = data.doctor_info.doctor_name
        // Tags are joined with a trailing space each, e.g. A and B → "A B ".
        var goodat = ""
        data.doctor_info.doctor_tag_list?.forEach {
            goodat += it.tag_name + " "
        }
        detailDetailDoctorGoodAt.text = "擅长" + goodat
        (fragments[0] as CommodityInfoFragment).setHtml(data.goods_desc)
        (fragments[1] as CommodityHospitalFragment).setFeature(data.hospital_brief.hospital_brief, data.hospital_info.hospital_id)
        (fragments[2] as CommodityDoctorFragment).setFeature(data.doctor_brief.doctor_brief, data.doctor_info.doctor_id)

        // 添加、显示fragment
        childFragmentManager.beginTransaction().add(R.id.detailDetailFrame, fragments[0]).show(fragments[0]).commit()

        // 默认价格
        if (data.goods_spec_price.isNotEmpty()) {
            (activity as BuyCommodityDetailActivity).updatePrice(data.goods_spec_price[0].goods_advance_money, data.goods_spec_price[0].goods_final_money)
        }

        // 秒杀倒计时
        if (data.is_seckill_activity.goods_id.isNotEmpty()) {
            // A non-empty seckill goods_id marks an active seckill: the online price is struck
            // through, and the seckill price and countdown are shown.
            isSecKill = true
            goodsActivityId = data.is_seckill_activity.goods_activity_id
            detailDetailBuyNow.visibility = View.VISIBLE
            detailBuyCountDown.start(CommonUtil.countDown(data.is_seckill_activity.active_end_time))
            detailBuyNowPrice.text = data.is_seckill_activity.active_price
            detailDetailPrice.text = SpanUtils()
                    .append(" ¥${data.goods_spec_show_online_price} ")
                    .setStrikethrough().create()
            (activity as BuyCommodityDetailActivity).updatePrice(data.is_seckill_activity.active_advance_money, data.is_seckill_activity.active_final_money)
        }

        // 拼团活动
        if (data.is_group_activity.goods_id.isNotEmpty()) {
            // Runs after the seckill block, so when both activities exist the group values win for
            // goodsActivityId, the struck-through price and the activity's updatePrice.
            isGroup = true
            goodsActivityId = data.is_group_activity.goods_activity_id
            (context as BuyCommodityDetailActivity).goText("一键开团")
            detailDetailBuyTogether.visibility = View.VISIBLE
            detailTogetherPrice.text = data.is_group_activity.active_price
            detailTogetherNumber.text = data.is_group_activity.already_group_user_num.toString() + "人已拼团"
            detailTogetherGroupSize.text = data.is_group_activity.group_size.toString() + "人拼团价"
            detailDetailPrice.text = SpanUtils()
                    .append(" ¥${data.goods_spec_show_online_price} ")
                    .setStrikethrough().create()
            // Only the first open group and its first member are previewed; with no groups the
            // waiting hint is shown instead.
            if (data.is_group_activity.group_list.isNotEmpty()) {
                detailTogetherLinear.visibility = View.VISIBLE
                detailTogetherName.text = data.is_group_activity.group_list[0].group_user_list[0].nickname
                detailTogetherRest.text = "还差" + data.is_group_activity.group_list[0].group_left_room_size + "人,剩余"
                detailTogetherTime.start(CommonUtil.countDown(data.is_group_activity.group_list[0].group_close_time))
                ILFactory.getLoader().loadNet(detailTogetherHeader, data.is_group_activity.group_list[0].group_user_list[0].head_img)
            } else {
                detailTogetherWait.visibility = View.VISIBLE
                detailTogetherLinear.visibility = View.GONE
            }

            detailTogetherToGo.setOnClickListener {
                // 拼团列表dialog
                if (!Preferences.isLogin()) {
                    startActivity<LoginActivity>("needNewTask" to false)
                } else {
                    // Each tap creates a new dialog whose page starts at 0; load-more increments
                    // the page before fetching, and pull-to-refresh is disabled, so paging only
                    // moves forward.
                    var page = 0
                    val dialog = GroupBuyDialog(context)
                    dialog.setSize(data.is_group_activity.group_size)
                    dialog.refresh.setOnLoadmoreListener {
                        page++
                        p.getGroupList(page, dialog)
                    }
                    dialog.refresh.setEnableRefresh(false)
                    p.getGroupList(page, dialog)
                }
            }
            (activity as BuyCommodityDetailActivity).updatePrice(data.is_group_activity.active_advance_money, data.is_group_activity.active_final_money)
        }



        // 优惠劵
        if (data.coupon_admin_list.isNotEmpty()) {
            // Only the first coupon's name is shown, but the whole list goes to the receive
            // dialog.
            detailDetailCouponLinear.visibility = View.VISIBLE
            detailDetailCouponText.text = data.coupon_admin_list[0].coupon_name
            // 直接领取
            detailDetailReceive.setOnClickListener {
                if (!Preferences.isLogin()) {
                    startActivity<LoginActivity>("needNewTask" to false)
                } else {
                    CommonUtil.initReciveCouponDialog(getContext(), data.coupon_admin_list)
                }
            }
        }

        // 收藏
        if (data.is_collect == "1") {
            (activity as BuyCommodityDetailActivity).collectCheck(true)
        } else {
            (activity as BuyCommodityDetailActivity).collectCheck(false)
        }

        // hospital_id is asserted non-null with !! when the row is tapped.
        detailDetailHospitalLinear.setOnClickListener { startActivity<HospitalDetailActivity>("hospitalId" to data.hospital_info.hospital_id!!) }
        detailDetailDoctorLinear.setOnClickListener { startActivity<DoctorDetailActivity>("doctorId" to data.doctor_info.doctor_id) }
        // The dialog gets the shared map, caseId and isSecKill; its callback updates the
        // selected-spec label and the activity's price.
        detailDetailSelectedLinear.setOnClickListener {
            CommonUtil.initBuyDialog(getContext(), data, map, caseId, isSecKill, object : CommonUtil.OnSpecSelectListener {
                override fun onSelect(advancedMoney: String, finalMoney: String, specName: String) {
                    detailDetailSelected.text = "已选: $specName"
                    (activity as BuyCommodityDetailActivity).updatePrice(advancedMoney, finalMoney)
                }
            })
        }

        // 评分
        if (data.score.isNotEmpty()) {
            // score is parsed as a float for the star bar and also shown as text with "分".
            detailDetailRatingStar.rating = data.score.toFloat()
            detailDetailRating.text = data.score + "分"
        }
        detailDetailComment.text = data.evaluate_num + "评价"
    }


    // 规格选择并加入购物车
    fun showBuyDialog(type: String, context: Context) {
        // When the map has no spec_id, the spec dialog opens instead, whatever the type. Otherwise
        // the type chooses the flow; an unrecognised type does nothing.
        if (map["spec_id"] != null) {
            when (type) {
                "buyIsNotCaptain" -> {
                    // Joining someone else's group: passes groupId and isCaptain=false; no login
                    // check is made in this branch.
                    startActivity<ConfirmOrderActivity>(
                            "type" to "justbuy",
                            "spec_id" to map["spec_id"]!!,
                            "goods_id" to map["goods_id"]!!,
                            "goods_num" to map["goods_num"]!!,
                            "hospital_id" to map["hospital_id"]!!,
                            "caseId" to caseId, // 案例
                            "isGroup" to isGroup, // 是否是拼团购买
                            "isCaptain" to false, // 是否是团长 是团长不用传
                            "groupId" to groupId,
                            "goodsActivityId" to goodsActivityId,
                            "isSecKill" to isSecKill
                    )
                }
                "buyIsCaptain" -> {
                    // Opening a new group as captain: same extras as the joining branch, but
                    // without groupId.
                    startActivity<ConfirmOrderActivity>(
                            "type" to "justbuy",
                            "spec_id" to map["spec_id"]!!,
                            "goods_id" to map["goods_id"]!!,
                            "goods_num" to map["goods_num"]!!,
                            "hospital_id" to map["hospital_id"]!!,
                            "caseId" to caseId, // 案例
                            "isGroup" to isGroup, // 是否是拼团购买
                            "isCaptain" to true, // 是否是团长
                            "goodsActivityId" to goodsActivityId,
                            "isSecKill" to isSecKill
                    )
                }
                "buy" -> {
                    // Plain purchase: login is required, and no group extras are sent.
                    if (!Preferences.isLogin()) {
                        context.startActivity<LoginActivity>("needNewTask" to false)
                    } else {
                        startActivity<ConfirmOrderActivity>(
                                "type" to "justbuy",
                                "spec_id" to map["spec_id"]!!,
                                "goods_id" to map["goods_id"]!!,
                                "goods_num" to map["goods_num"]!!,
                                "hospital_id" to map["hospital_id"]!!,
                                "caseId" to caseId, // 案例
                                "isSecKill" to isSecKill
                        )
                    }
                }
                "shop" -> {
                    // Cart flow: after the login check, case_id is written into the shared map, so
                    // later uses of the map also carry it.
                    if (!Preferences.isLogin()) {
                        context.startActivity<LoginActivity>("needNewTask" to false)
                    } else {
                        map.put("case_id", caseId)
                        CommonUtil.shopToOrder(map)
                    }
                }

            }
        } else {
            // Same spec dialog and callback as the spec-row tap in updateUI.
            CommonUtil.initBuyDialog(getContext(), dataSource!!, map, caseId, isSecKill, object : CommonUtil.OnSpecSelectListener {
                override fun onSelect(advancedMoney: String, finalMoney: String, specName: String) {
                    detailDetailSelected.text = "已选: $specName"
                    (activity as BuyCommodityDetailActivity).updatePrice(advancedMoney, finalMoney)
                }
            })
        }
    }

    fun setListener() {
        // Tapping the rating row asks the hosting activity to switch to its tab at index 1.
        detailDetailRatingLinear.setOnClickListener { (context as BuyCommodityDetailActivity).changeTab(1) }
    }

    fun initFragment() {
        // Titles are in the same order as the fragments list, so a tab position indexes that list
        // directly.
        detailDetailInsideTab.setTabData(arrayListOf(
                Tab("商品介绍"), Tab("医院特色"), Tab("医生简介")))
        detailDetailInsideTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Every child is removed first, so after the add only the selected fragment
                // occupies the frame.
                setFragments(position)
                childFragmentManager.beginTransaction().add(R.id.detailDetailFrame, fragments[position]).show(fragments[position]).commit()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        detailDetailInsideTab.setIconVisible(false)
        // Banner height equals the screen width, which makes it square.
        detailDetailBanner.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth())
    }

    fun setFragments(index: Int) {
        // Removes every child fragment from the frame in a single transaction.
        val ft = childFragmentManager.beginTransaction()
        for (fragment in fragments) {
            ft.remove(fragment)
        }
        ft.commit()
    }


    /**
     * Both icons point to the same drawable; they are not shown because initFragment turns tab
     * icons off.
     */
    class Tab(var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.cross_cancel
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.cross_cancel
        }
    }
}
