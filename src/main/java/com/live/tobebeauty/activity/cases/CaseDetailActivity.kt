/*
 * Shows one case with its before-and-after photos, author, a linked product, a list of related
 * diary posts and a footer of similar cases. initData builds the list with an inflated header and
 * footer, then starts getDetail and getSimilar, which run independently of each other. getDetail
 * passes a successful response to updateUI, which fills the header, footer and list and wires the
 * click handlers. The author of the case gets a popup menu to share, delete or modify, while other
 * users get a share icon and a collect toggle handled by initCollectCheck. Modifying opens
 * ModifyCaseActivity with request code 123, and onActivityResult reloads the detail when that code
 * comes back.
 */
package com.live.tobebeauty.activity.cases

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.activity.circle.UserDetailActivity
import com.live.tobebeauty.adapter.cases.CaseDetailAdapter
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CaseInfoEntity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.OtherEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.EmptyView
import com.live.tobebeauty.view.FollowTextView
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.RoundImageView
import com.live.tobebeauty.view.dialog.NurseDialog
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity

import java.util.Random

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 案例详情
 */
class CaseDetailActivity : XActivity<DPresent>() {

    /**
     * Holds the related diary posts shown as the main list's rows; filled by updateUI and
     * reordered by the sort toggle in the header.
     */
    lateinit var adapter: CaseDetailAdapter
    /**
     * Feeds the similar-case list inside the footer; filled by getSimilar.
     */
    lateinit var footAdapter: CaseListAdapter

    /**
     * Header and footer are inflated once in initData and kept, so updateUI can fill their views
     * each time the detail loads.
     */
    lateinit var head: View
    lateinit var foot: View

    /**
     * Read from the "caseId" intent extra in initData; used for sharing and for the collect and
     * similar-case requests.
     */
    var caseId: String = ""
    /**
     * Set from the loaded case info in updateUI.
     */
    var tagId: String = ""

    override fun initData(savedInstanceState: Bundle?) {

        // The extra is expected to be present, since the value goes into a non-null property.
        caseId = intent.getStringExtra("caseId")

        adapter = CaseDetailAdapter(this)
        footAdapter = CaseListAdapter(this)

        // The main list is vertical; its header and footer are attached below, after both views
        // are inflated.
        find<XRecyclerView>(R.id.caseDetailRec).verticalLayoutManager(this)
        find<XRecyclerView>(R.id.caseDetailRec).setAdapter(XRecyclerAdapter(adapter))
        head = LayoutInflater.from(this).inflate(R.layout.head_case_detail, null)
        foot = LayoutInflater.from(this).inflate(R.layout.foot_case_detail, null)
        // The footer holds its own vertical list of similar cases with a divider between rows,
        // nested inside the main list's footer.
        foot.find<XRecyclerView>(R.id.caseDetailOtherCaseRec).verticalLayoutManager(this)
        foot.find<XRecyclerView>(R.id.caseDetailOtherCaseRec).horizontalDivider(R.color.divider, R.dimen.divider)
        foot.find<XRecyclerView>(R.id.caseDetailOtherCaseRec).setAdapter(XRecyclerAdapter(footAdapter))

        find<XRecyclerView>(R.id.caseDetailRec).addHeaderView(head)
        find<XRecyclerView>(R.id.caseDetailRec).addFooterView(foot)

        // Covers the list until the delayed block in updateUI hides it, or getDetail hides it when
        // the request fails or the result is not a success.
        find<EmptyView>(R.id.caseDetailEmpty).show(true)

        find<NavigationBar>(R.id.caseDetailNav).setCollectRightMargin(55)
        // Both requests start at once and may complete in either order; the header and footer are
        // already attached, so either callback can fill its part.
        getDetail()
        getSimilar()
    }

    override fun newP(): IPresent? = DPresent()
    override fun getLayoutId(): Int = R.layout.activity_case_detail

    /**
     * getDetail calls this only when the response reports success. A null argument skips all
     * filling, but the delayed block at the end still runs.
     */
    fun updateUI(data: CaseInfoEntity?) {
        if (data != null) {
            tagId = data.case_info.tag_id
            // Comparing the case author with the stored user ID picks the branch: the author gets
            // the overflow menu, and anyone else gets share and collect on the navigation bar.
            if (data.case_info.user_id == Preferences.getUserID()) {
                find<ImageView>(R.id.caseDetailMenu).visibility = View.VISIBLE
                find<ImageView>(R.id.caseDetailMenu).setOnClickListener {
                    val view = LayoutInflater.from(this).inflate(R.layout.view_circle_case_detail, null)
                    // The popup is rebuilt on each tap of the menu icon. Outside touches and focus
                    // let it close when the user taps elsewhere.
                    val pop = PopupWindow(view, ConvertUtils.dp2px(100.0f), ConvertUtils.dp2px(120.0f))
                    pop.isOutsideTouchable = true
                    pop.isFocusable = true
                    pop.setBackgroundDrawable(ColorDrawable(Color.WHITE))

                    view.findViewById<TextView>(R.id.itemMenuShare).setOnClickListener {
                        val title = data.case_info.case_title
                        // The share text is the first related post's content, or empty when there
                        // are no posts. The share image is the first entry of the comma-separated
                        // before list.
                        val detail = if (data.related_diary_dynamic_list.isEmpty()) "" else data.related_diary_dynamic_list[0].dynamic_content
                        CommonUtil.initSharePop(this, CommonUtil.SHARETYPE.CASE, caseId, title, detail, data.case_info.before_surgery_img.split(",")[0])
                        pop.dismiss()
                    }
                    view.find<TextView>(R.id.itemMenuDelete).setOnClickListener {
                        // Confirming runs deleteCase. The popup is dismissed right away, whether
                        // or not the user confirms.
                        NurseDialog.Builder(this)
                                .setTitle("要删除这条案例吗?")
                                .setCancel("取消", null)
                                .setConfirm("确定", View.OnClickListener {
                                    deleteCase()
                                })
                                .create().show()
                        pop.dismiss()
                    }
                    view.find<TextView>(R.id.itemMenuModify).setOnClickListener {
                        // onActivityResult matches request code 123 to reload the detail after
                        // editing. The image strings are passed split into lists, so "a,b,c"
                        // arrives as three entries.
                        startActivityForResult<ModifyCaseActivity>(123,
                                "title" to data.case_info.case_title,
                                "before" to data.case_info.before_surgery_img.split(","),
                                "after" to data.case_info.after_surgery_img.split(","),
                                "caseId" to data.case_info.case_id)
                        pop.dismiss()
                    }
                    pop.showAsDropDown(find<ImageView>(R.id.caseDetailMenu),
                            -ConvertUtils.dp2px(70.0f),
                            -ConvertUtils.dp2px(30.0f), Gravity.CENTER)
                }
            } else {
                find<NavigationBar>(R.id.caseDetailNav).setRightImageView(R.drawable.share)
                find<NavigationBar>(R.id.caseDetailNav).setRightImgClickListener {
                    val title = data.case_info.case_title
                    val detail = if (data.related_diary_dynamic_list.isEmpty()) "" else data.related_diary_dynamic_list[0].dynamic_content
                    CommonUtil.initSharePop(this, CommonUtil.SHARETYPE.CASE, caseId, title, detail, data.case_info.before_surgery_img.split(",")[0])
                }
                find<NavigationBar>(R.id.caseDetailNav).setCollectResource(R.drawable.select_star)
                // The string "1" marks the case as already collected. The star is set here, before
                // initCollectCheck attaches its listener on the line after.
                if (data.case_info.is_collect_case == "1") {
                    find<NavigationBar>(R.id.caseDetailNav).setCollectChecked(true)
                }
                initCollectCheck()
            }

            adapter.setData(data.related_diary_dynamic_list)

            head.find<TextView>(R.id.caseDetailContent).text = data.case_info.case_title
            // Both image fields are comma-separated. The first three entries are loaded only when
            // there are at least three, so for "a,b" no before image is loaded.
            val beforeimgs = data.case_info.before_surgery_img.split(",")
            val afterimgs = data.case_info.after_surgery_img.split(",")
            if (beforeimgs.size >= 3) {
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailBefore1), beforeimgs[0])
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailBefore2), beforeimgs[1])
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailBefore3), beforeimgs[2])
            }
            if (afterimgs.size >= 3) {
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailAfter1), afterimgs[0])
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailAfter2), afterimgs[1])
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailAfter3), afterimgs[2])
            }

            val before1 = head.find<ImageView>(R.id.caseDetailBefore11)
            val before2 = head.find<ImageView>(R.id.caseDetailBefore22)
            val before3 = head.find<ImageView>(R.id.caseDetailBefore33)
            val after1 = head.find<ImageView>(R.id.caseDetailAfter11)
            val after2 = head.find<ImageView>(R.id.caseDetailAfter22)
            val after3 = head.find<ImageView>(R.id.caseDetailAfter33)
            // all holds the before entries followed by the after entries, and the six taps open it
            // at fixed indices 0 to 5. With before "a,b,c" and after "d,e,f", all is
            // [a,b,c,d,e,f], and tapping the second after image opens index 4, which is e.
            val all = ArrayList<String>()
            all.addAll(beforeimgs)
            all.addAll(afterimgs)
            before1.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 0, it)
            }
            before2.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 1, it)
            }
            before3.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 2, it)
            }
            after1.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 3, it)
            }
            after2.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 4, it)
            }
            after3.setOnClickListener {
                PhotoBrowseActivity.startWithElement(head.context as Activity, all, 5, it)
            }

            ILFactory.getLoader().loadNet(head.find<RoundImageView>(R.id.caseDetailHead), data.case_info.head_img)
            head.find<TextView>(R.id.caseDetailName).text = data.case_info.nickname
            CommonUtil.judgeVIP(head.context, data.case_info.user_level, head.find<ImageView>(R.id.caseDetailVIP),data.case_info.user_id)
            head.find<TextView>(R.id.caseDetailTime).text = CommonUtil.formatTime(data.case_info.create_time)
            head.find<FollowTextView>(R.id.caseDetailFollow).setToUserID(data.case_info.user_id)
            head.find<FollowTextView>(R.id.caseDetailFollow).isFollowed(data.case_info.is_attention)
            head.find<LinearLayout>(R.id.caseDetailUser).setOnClickListener {
                // The author's user_id is passed with a non-null assertion, so a null ID throws
                // when the user taps.
                startActivity<UserDetailActivity>("userID" to data.case_info.user_id!!)
            }

            if (data.case_goods_list.isNotEmpty()) {
                // One product is picked at random. nextInt(size) returns 0 to size-1, so a list of
                // 3 yields index 0, 1 or 2, and a reload may show a different product.
                val good = data.case_goods_list[Random().nextInt(data.case_goods_list.size)]
                ILFactory.getLoader().loadNet(head.find<ImageView>(R.id.caseDetailGoodImg), good.goods_img)
                head.find<TextView>(R.id.caseDetailGoodTitle).text = good.goods_name
                head.find<TextView>(R.id.caseDetailGoodHospital).text = good.hospital_name
                head.find<TextView>(R.id.caseDetailGoodOriginPrice).text = SpanUtils().append("¥" + good.hospital_price).setStrikethrough().create()
                head.find<TextView>(R.id.caseDetailGoodPrice).text = "¥" + good.online_price

                head.find<LinearLayout>(R.id.caseDetailGood).setOnClickListener {
                    // The product page also receives the case ID, read again from the intent
                    // extra.
                    startActivity<BuyCommodityDetailActivity>("commodityId" to good.goods_id!!,"caseId" to intent.getStringExtra("caseId"))
                }
            }else{
                // With no products, both the section label and the product block are hidden.
                head.find<TextView>(R.id.caseDetailGoodText).visibility = View.GONE
                head.find<LinearLayout>(R.id.caseDetailGood).visibility = View.GONE
            }

            head.find<TextView>(R.id.caseDetailIndex).setOnClickListener {
                // The label text drives the toggle: if it reads descending, it switches to
                // ascending, and the other way round. Both branches reverse the current list,
                // because each tap only flips the order shown.
                if (head.find<TextView>(R.id.caseDetailIndex).text.contains("倒序")) {
                    head.find<TextView>(R.id.caseDetailIndex).text = "时间正序 ↑"
                    adapter.setData(adapter.getDataSource().asReversed())
                } else {
                    head.find<TextView>(R.id.caseDetailIndex).text = "时间倒序 ↓"
                    adapter.setData(adapter.getDataSource().asReversed())
                }
            }

            // The footer product uses the same random pick as the header product, but opening it
            // passes no case ID.
            if (data.extend_goods_list.isNotEmpty()) {
                val good = data.extend_goods_list[Random().nextInt(data.extend_goods_list.size)]
                ILFactory.getLoader().loadNet(foot.find<ImageView>(R.id.caseDetailExtendGoodImg), good.goods_img)
                foot.find<TextView>(R.id.caseDetailExtendGoodTitle).text = good.goods_name
                foot.find<TextView>(R.id.caseDetailExtendGoodHospital).text = good.hospital_name
                foot.find<TextView>(R.id.caseDetailExtendGoodOriginPrice).text = SpanUtils().append("¥" + good.hospital_price).setStrikethrough().create()
                foot.find<TextView>(R.id.caseDetailExtendGoodPrice).text = "¥" + good.online_price

                foot.find<LinearLayout>(R.id.caseDetailExtendGood).setOnClickListener {
                    startActivity<BuyCommodityDetailActivity>("commodityId" to good.goods_id!!)
                }
            }else{
                foot.find<TextView>(R.id.caseDetailExtendGoodText).visibility = View.GONE
                foot.find<LinearLayout>(R.id.caseDetailExtendGood).visibility = View.GONE
            }

            // The view-all link loads the filter data first. getFilter then opens CaseAllActivity
            // with this case's tag preselected.
            foot.find<TextView>(R.id.caseDetailOtherAll).setOnClickListener {
                getFilter(data.case_info.tag_id)
            }
        }

        // After 200 ms the list jumps back to the top and the cover is removed. This runs on every
        // call, including when data is null.
        Handler().postDelayed({
            find<XRecyclerView>(R.id.caseDetailRec).scrollToPosition(0)
            find<EmptyView>(R.id.caseDetailEmpty).hide()
        },200)
    }

    //案例详情
    fun getDetail() {
        // The case ID comes from the intent rather than from caseId, so a reload from
        // onActivityResult requests the same case.
        Api.format(this, Api.getCommonApi().getCaseDetail(Preferences.getUserID(), intent.getStringExtra("caseId")))
            .subscribe(object : ApiSubscriber<CaseInfoEntity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                    find<EmptyView>(R.id.caseDetailEmpty).hide()
                }

                override fun onNext(t: CaseInfoEntity?) {
                    // Success means REQUEST_SUCCESS matches the result field. A null response or
                    // any other result only removes the cover, and the list keeps its current
                    // content.
                    if (Api.REQUEST_SUCCESS == t?.result) {
                        updateUI(t)
                    } else {
                        find<EmptyView>(R.id.caseDetailEmpty).hide()
                    }
                }
            })
    }

    //删除案例
    fun deleteCase() {
        Api.format(this, Api.getCommonApi().deleteCase(intent.getStringExtra("caseId")))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        // On success the caller receives RESULT_OK with isDelete set to true, and
                        // this screen closes. A rejected response leaves the screen open with
                        // nothing changed.
                        if (Api.judge(t)) {
                            ToastUtils.showShort("已删除案例")
                            setResult(Activity.RESULT_OK,Intent().putExtra("isDelete",true))
                            finish()
                        }
                    }
                })
    }


    //收藏/取消
    fun initCollectCheck() {
        // Each toggle sends a collect or cancel request. On a network failure or a rejected
        // response, the box is set back to its previous state with the listener off, so the
        // revert sends no request.
        find<NavigationBar>(R.id.caseDetailNav).setCollectCheckChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // Both the collect and the cancel request send the stored user ID with this
                // screen's caseId.
                Api.format(this, Api.getCommonApi().collectCase(Preferences.getUserID(), caseId))
                    .subscribe(object : ApiSubscriber<Entity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                            compoundButton.setOnCheckedChangeListener(null)
                            compoundButton.isChecked = false
                            initCollectCheck()
                        }

                        override fun onNext(t: Entity?) {
                            if (Api.judge(t)) {
                                ToastUtils.showShort("已收藏")
                            } else {
                                compoundButton.setOnCheckedChangeListener(null)
                                compoundButton.isChecked = false
                                initCollectCheck()
                            }
                        }
                    })
            } else {
                Api.format(this, Api.getCommonApi().cancelCollectCase(Preferences.getUserID(), caseId))
                    .subscribe(object : ApiSubscriber<Entity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                            compoundButton.setOnCheckedChangeListener(null)
                            compoundButton.isChecked = true
                            initCollectCheck()
                        }

                        override fun onNext(t: Entity?) {
                            if (Api.judge(t)) {
                                ToastUtils.showShort("已取消收藏")
                            } else {
                                compoundButton.setOnCheckedChangeListener(null)
                                compoundButton.isChecked = true
                                initCollectCheck()
                            }
                        }
                    })
            }
        }
    }

    /**
     * 相似案例
     */
    fun getSimilar() {
        Api.format(this, Api.getCommonApi().getSimilarCase(Preferences.getUserID(), caseId))
            .subscribe(object : ApiSubscriber<CircleListEntity>() {
                override fun onNext(t: CircleListEntity?) {
                    footAdapter.setData(t?.data)
                    // The count arrives as a string, and "0" hides the view-all link. Its text is
                    // still set on the next line.
                    if (t?.case_size == "0"){
                        foot.find<TextView>(R.id.caseDetailOtherAll).visibility = View.GONE
                    }
                    foot.find<TextView>(R.id.caseDetailOtherAll).text = "查看全部${t?.case_size}个案例"
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }
            })
    }

    //获取全部案例的筛选条件
    fun getFilter(tagId: String) {
        // A progress dialog covers the wait, and onNext dismisses it before checking the result.
        DialogMaker.showProgressDialog(this)
        Api.format(this, Api.getCommonApi().getCaseFliterData())
            .subscribe(object : ApiSubscriber<OtherEntity>() {
                override fun onNext(t: OtherEntity?) {
                    DialogMaker.dismissProgressDialog()
                    if (Api.REQUEST_SUCCESS == t?.result) {
                        val intent = Intent()
                        intent.setClass(this@CaseDetailActivity,CaseAllActivity::class.java)
                        val bundle = Bundle()
                        // The whole filter response travels as a Serializable extra under "data",
                        // and the tag to preselect goes under "selectTag".
                        bundle.putSerializable("data",t)
                        intent.putExtras(bundle)
                        intent.putExtra("selectTag",tagId)
                        startActivity(intent)
                    }
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any result for request code 123 reloads the detail,
        // including a cancel. The reload runs updateUI again, which reassigns the click listeners
        // and refills the list.
        if (requestCode == 123) {
            getDetail()
        }
    }
}
