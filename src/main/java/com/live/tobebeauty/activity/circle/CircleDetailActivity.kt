/*
 * Shows one circle post, chosen by the "hotId" intent extra, with its images or video, author row,
 * like state, one linked product and a paged list below that holds either comments or likes.
 * getDetail loads the post and fills the views through updateUI, then calls getComment for the
 * first comment page; getLikeShowNum only refreshes the like counts. One adapter serves both tabs:
 * adapter.type, commentPage/likePage and the cached commentList/likeList decide what the refresh
 * layout reloads and what a tab switch shows. Two tab bars, one inside the scroll content and a
 * pinned outside copy, are kept checked in step. Deleting the post reports back through an event
 * bus post and an activity result.
 */
package com.live.tobebeauty.activity.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.NestedScrollView
import android.view.View

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyCommodityDetailActivity
import com.live.tobebeauty.adapter.circle.CircleDetailCommentLikeAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.HotFollowDetailCommentEntity
import com.live.tobebeauty.entity.HotFollowDetailEntity
import com.live.tobebeauty.event.RefreshItemEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.ReplyView
import com.live.tobebeauty.view.dialog.NurseDialog
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayerManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import java.util.Random

import kotlinx.android.synthetic.main.activity_circle_detail.*
import org.jetbrains.anko.startActivity

class CircleDetailActivity : XActivity<DPresent>() {
    private lateinit var adapter: CircleDetailCommentLikeAdapter
    /**
     * Zero-based page of comments last asked for; onLoadmore raises it before the request and a
     * failed request lowers it again.
     */
    var commentPage = 0
    var likePage = 0
    /**
     * Cached rows for each tab, so switching tabs can show data without a new request; refreshes
     * replace them and load-mores append to them.
     */
    var commentList = mutableListOf<HotFollowDetailCommentEntity.DataBean>()
    var likeList = arrayListOf<HotFollowDetailCommentEntity.DataBean>()

    override fun getLayoutId(): Int = R.layout.activity_circle_detail

    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        adapter = CircleDetailCommentLikeAdapter(this)
        // The adapter is handed the reply view and the dynamic-comment like type that its rows
        // use.
        adapter.replyView = circleDetailReply
        adapter.detailType = CommonUtil.LIKE.DYNAMICCOMMENT
        circleDetailRec.verticalLayoutManager(this)
        // The adapter is wrapped in an XRecyclerAdapter before it is set on the list.
        circleDetailRec.adapter = XRecyclerAdapter<HotFollowDetailCommentEntity.DataBean>(adapter)
        circleDetailRec.horizontalDivider(R.color.divider, R.dimen.divider)

        circleDetailRefresh.setEnableLoadmore(true)
        circleDetailRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            // A pull-to-refresh reloads the like counts and the first page of the tab that is
            // showing, which adapter.type tells apart.
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                when (adapter.type) {
                    adapter.COMMENT -> {
                        getLikeShowNum(0)
                        commentPage = 0
                        getComment(commentPage)
                    }
                    adapter.LIKE -> {
                        getLikeShowNum(0)
                        likePage = 0
                        getLike(likePage)
                    }
                }
            }

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                when (adapter.type) {
                    // Pre-increment, so with commentPage at 2 the request is for page 3 and the
                    // field already holds 3.
                    adapter.COMMENT -> getComment(++commentPage)
                    adapter.LIKE -> getLike(++likePage)
                }
            }
        })

        // Listeners are wired before any data arrives; the full-screen empty view stays up until
        // getComment hides it after its first refresh.
        init()
        getDetail()
        getLikeShowNum(0)
        circleDetailEmpty.show(true)
    }

    /**
     * Fills the header from the detail response; a null data or dynamic_info leaves the post views
     * as laid out, and a null goods_list leaves the product card as laid out.
     */
    fun updateUI(data: HotFollowDetailEntity.DataBean?) {
        //BGANinePhotoLayout
        data?.dynamic_info?.let {
            // A null or empty imgs_url skips the grid.
            if (it.imgs_url.orEmpty().isNotEmpty()) {
                // imgs_url is a comma-separated list, so "a.jpg,b.jpg" gives a grid of two photos.
                circleDetailBGA.setData(ArrayList(it.imgs_url.split(",")))
                circleDetailBGA.setDelegate(object : BGANinePhotoLayout.Delegate {
                    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?,
                                                      position: Int, model: String?, models: MutableList<String>?) {
                        // A tapped photo opens the browser at its position, with the tapped view
                        // passed along.
                        PhotoBrowseActivity.startWithElement(context, models as ArrayList<String>?, position, view)
                    }
                })
            }
            //NiceVideoPlayer
            if (it.video_url!!.isNotEmpty()) {
                circleDetailVideo.setVisibility(View.VISIBLE)
                CommonUtil.initVideo(this, circleDetailVideo, it.video_url!!, it.video_cover_img_url!!)
            }

            //content
            circleDetailContent.text = it.dynamic_content

            //头像
            ILFactory.getLoader().loadNet(circleDetailHead, it.head_img)

            //发布时间
            circleDetailTime.text = CommonUtil.formatTime(it.create_time)

            //VIP标志
            CommonUtil.judgeVIP(context, it.user_level, circleDetailVIP, it.user_id)

            //昵称
            circleDetailName.text = it.nickname

            //分享
            circleDetailNav.setRightImgClickListener {
                // The share uses the first image URL; index 0 always exists because split returns
                // at least one element.
                CommonUtil.initSharePop(this, CommonUtil.SHARETYPE.CIRCLE, data.dynamic_info?.dynamic_id!!,
                        data.dynamic_info?.nickname!!, data.dynamic_info?.dynamic_content!!, data.dynamic_info?.imgs_url.orEmpty().split(",")[0])
            }

            //删除动态
            if (it.user_id == Preferences.getUserID()) {
                circleDetailNav.setRightTextRightMargin(55)
                circleDetailNav.rightText = "删除"
                circleDetailNav.setRightTextClickListener {
                    NurseDialog.Builder(this)
                            .setTitle("确定要删除动态吗?")
                            .setConfirm("确定") { deleteDynamic() }
                            .setCancel("点错了") {}
                            .create().show()
                }
            }

            //关注
            circleDetailFollow.setToUserID(it.user_id)
            // The follow button is given the author's id and current follow flag.
            circleDetailFollow.isFollowed(it.is_attention)

            //用户主页
            circleDetailUserLinear.setOnClickListener { startActivity<UserDetailActivity>("userID" to data.dynamic_info?.user_id!!) }

            //LIKE
            circleDetailOutsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
            circleDetailInsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
            // The like flag and both heart icons flip at once, before the request answers; when
            // CommonUtil.OnLike.like fires, the first page of likes is reloaded.
            circleDetailInsideIsLikeLinear.setOnClickListener { _ ->
                CommonUtil.likeHotGank(it.dynamic_id, it.user_id, CommonUtil.LIKE.DYNAMIC, object : CommonUtil.OnLike {
                    override fun like() {
                        likePage = 0
                        getLike(likePage)
                    }
                })
                it.is_like_dynamic = if (it.is_like_dynamic == "1") "0" else "1"
                circleDetailInsideLikeNum.text = circleDetailInsideLikeNum.text
                circleDetailOutsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
                circleDetailInsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
                // The new flag is passed on with the caller's "position" and "hotOrFollow" extras,
                // each -1 when absent.
                CommonUtil.setLike(intent.getIntExtra("position", -1), it.is_like_dynamic, intent.getIntExtra("hotOrFollow", -1))
            }
            // Same toggle as the inside button, so a tap on either keeps both hearts showing the
            // same state.
            circleDetailOutsideIsLikeLinear.setOnClickListener { _ ->
                CommonUtil.likeHotGank(it.dynamic_id, it.user_id, CommonUtil.LIKE.DYNAMIC, object : CommonUtil.OnLike {
                    override fun like() {
                        likePage = 0
                        getLike(likePage)
                    }
                })
                it.is_like_dynamic = if (it.is_like_dynamic == "1") "0" else "1"
                circleDetailOutsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
                circleDetailInsideIsLike.setBackgroundResource(if (it.is_like_dynamic == "1") R.drawable.zan_red else R.drawable.zan)
                CommonUtil.setLike(intent.getIntExtra("position", -1), it.is_like_dynamic, intent.getIntExtra("hotOrFollow", -1))
            }
        }

        //商品icon
        data?.goods_list?.let {
            if (it.isNotEmpty()) {
                // A random product is picked on each call: with three goods, nextInt(3) gives an
                // index from 0 to 2.
                val index = Random().nextInt(it.size)
                it[index].let {
                    circleDetailGoodHospital.text = it.hospital_name
                    // goods_img is comma-separated too; only its first URL is shown.
                    ILFactory.getLoader().loadNet(circleDetailGoodImg, it.goods_img?.split(",")?.get(0), null)
                    circleDetailGoodTitle.text = it.goods_name
                    circleDetailGoodPrice.text = "¥" + it.online_price
                    // The hospital price is shown struck through, padded with a space on each
                    // side.
                    circleDetailGoodOriginPrice.text = SpanUtils().append(" ¥" + it.hospital_price + " ").setStrikethrough().create()
                    circleDetailGood.setOnClickListener { _ ->
                        startActivity<BuyCommodityDetailActivity>("commodityId" to it.goods_id!!)
                    }
                }
            } else {
                // An empty goods list hides the product card.
                circleDetailGoodLinear.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Loads the post; on a failure or a non-success result the empty view shows a button that
     * calls getDetail again.
     */
    fun getDetail() {
        Api.format(this, Api.getCommonApi().getHotFollowDetail(intent.getStringExtra("hotId"), Preferences.getUserID()))
                .subscribe(object : ApiSubscriber<HotFollowDetailEntity>() {
                    override fun onFail(error: NetError) {
                        circleDetailRefresh.finishRefresh()
                        ToastUtils.showShort(error.exception?.message)
                        circleDetailEmpty.showButton { getDetail() }
                    }

                    override fun onNext(t: HotFollowDetailEntity?) {
                        circleDetailRefresh.finishRefresh()
                        // The subject and branch are swapped: the first branch matches when
                        // t?.result equals Api.REQUEST_SUCCESS, and a null response falls to else.
                        when (Api.REQUEST_SUCCESS) {
                            t?.result -> {
                                updateUI(t?.data)
                                // Comments are asked for only after the detail has loaded, at the
                                // current commentPage.
                                getComment(commentPage)
                            }
                            else -> {
                                ToastUtils.showShort(t?.msg)
                                circleDetailEmpty.showButton { getDetail() }
                            }
                        }
                    }
                })
    }

    /**
     * Asks the shared detail-comment endpoint with type "0" for comments; getLike sends "1" for
     * likes. The parameter shadows the field, so onFail writes the field through the qualified
     * this.
     */
    fun getComment(commentPage: Int) {
        val map = mutableMapOf<String, String>()
        map.put("dynamic_id", intent.getStringExtra("hotId"))
        map.put("page", commentPage.toString())
        map.put("type", "0")
        map.put("user_id", Preferences.getUserID())
        Api.format(this, Api.getCommonApi().getHotFollowDetailComment(map))
                .subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
                    override fun onFail(error: NetError) {
                        circleDetailRefresh.finishRefresh()
                        circleDetailRefresh.finishLoadmore()
                        // The failed page is asked for again by the next load-more.
                        if (commentPage > 0) this@CircleDetailActivity.commentPage = commentPage - 1
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: HotFollowDetailCommentEntity?) {
                        // The branch is chosen by Api.judgeList from the page number and the
                        // response, which is also given the comment empty view and the refresh
                        // layout.
                        when (Api.judgeList(commentPage, circleDetailCommentEmpty, t, circleDetailRefresh)) {
                            Api.CONNECT.REFRESH -> {
                                circleDetailOutsideCommentNum.text = t?.comment_num
                                circleDetailInsideCommentNum.text = t?.comment_num
                                // A refresh replaces both the shown rows and the cached
                                // commentList.
                                adapter.setData(t?.data)
                                commentList.clear()
                                commentList.addAll(t?.data!!)
                                // With the "isComment" extra set, the view scrolls smoothly to the
                                // inside tab 250 ms later; otherwise it jumps to the top. Either
                                // way the full-screen empty view is hidden then.
                                if (intent.getBooleanExtra("isComment", false)) {
                                    circleDetailInsideTab.getLocationOnScreen(rootLocation)
                                    Handler().postDelayed({
                                        circleDetailEmpty.hide()
                                        circleDetailScroll.smoothScrollTo(0, circleDetailInsideTab.top)
                                    }, 250)
                                } else {
                                    Handler().postDelayed({
                                        circleDetailScroll.scrollTo(0, 0)
                                        circleDetailEmpty.hide()
                                    }, 250)
                                }
                            }
                            Api.CONNECT.LOADMORE -> {
                                // A load-more appends to both the adapter and the cache.
                                adapter.addData(t?.data)
                                commentList.addAll(t?.data!!)
                            }
                            // On ERROR only the full-screen empty view is hidden; the list stays
                            // as it was.
                            Api.CONNECT.ERROR -> circleDetailEmpty.hide()
                        }
                    }
                })
    }

    /**
     * Loads a page of likers. It can be called while the comments tab is showing, as the like
     * button's callback does, so a refresh only replaces the list when the likes tab is checked.
     */
    fun getLike(likePage: Int) {
        val map = mutableMapOf<String, String>()
        map.put("dynamic_id", intent.getStringExtra("hotId"))
        map.put("page", likePage.toString())
        map.put("type", "1")
        map.put("user_id", Preferences.getUserID())
        Api.format(this, Api.getCommonApi().getHotFollowDetailComment(map))
                .subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
                    override fun onFail(error: NetError) {
                        circleDetailRefresh.finishRefresh()
                        circleDetailRefresh.finishLoadmore()
                        // As in getComment, the failed page will be asked for again by the next
                        // load-more.
                        if (likePage > 0) this@CircleDetailActivity.likePage = likePage - 1
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: HotFollowDetailCommentEntity?) {
                        when (Api.judgeList(likePage, circleDetailCommentEmpty, t, circleDetailRefresh)) {
                            Api.CONNECT.REFRESH -> {
                                circleDetailOutsideLikeNum.text = t?.like_num
                                circleDetailInsideLikeNum.text = t?.like_num
                                // RB2 is the inside likes tab; the likes cache is refreshed only
                                // together with the list shown.
                                if (circleDetailInsideTab.checkedRadioButtonId == R.id.circleDetailInsideRB2) {
                                    adapter.setData(t?.data)
                                    likeList.clear()
                                    likeList.addAll(t?.data!!)
                                } else {
                                    // With comments showing, only the comment empty image is set
                                    // again from commentList.
                                    if (commentList.isEmpty()) {
                                        circleDetailCommentEmpty.showImage()
                                    } else {
                                        circleDetailCommentEmpty.hide()
                                    }
                                }
                            }
                            Api.CONNECT.LOADMORE -> {
                                // A load-more appends to the adapter even if the comments tab is
                                // now showing.
                                adapter.addData(t?.data)
                                likeList.addAll(t?.data!!)
                            }
                            else -> {}
                        }
                    }
                })
    }


    /**
     * Each shown call passes 0, so only the first page is asked for, and only its like_num is
     * used.
     */
    fun getLikeShowNum(likePage: Int) {
        val map = mutableMapOf<String, String>()
        map.put("dynamic_id", intent.getStringExtra("hotId"))
        map.put("page", likePage.toString())
        map.put("type", "1")
        map.put("user_id", Preferences.getUserID())
        Api.format(this, Api.getCommonApi().getHotFollowDetailComment(map))
                .subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
                    override fun onFail(error: NetError) {
                        // onRefresh also calls this, so a failure here ends the refresh spinner.
                        circleDetailRefresh.finishRefresh()
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: HotFollowDetailCommentEntity?) {
                        // No refresh layout or empty view is passed here, so this call only updates
                        // the like counts and leaves the refresh state, the list and its empty image
                        // alone.
                        when (Api.judgeList(likePage, null, t)) {
                            Api.CONNECT.REFRESH -> {
                                circleDetailOutsideLikeNum.text = t?.like_num
                                circleDetailInsideLikeNum.text = t?.like_num
                            }
                            else -> {}
                        }
                    }
                })
    }

    /**
     * Inside-tab listener: mirrors the choice onto the outside tab, sets adapter.type and shows
     * the cached rows of that tab.
     */
    fun initInside() {
        circleDetailInsideTab.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.circleDetailInsideRB1 -> {
                    // Checking the other bar does not loop back, because the scroll listener
                    // installs the outside listener only after removing this one and removes it
                    // before installing this one again.
                    circleDetailOutsideTab.check(R.id.circleDetailOutsideRB1)
                    if (commentList.size == 0) {
                        circleDetailCommentEmpty.showImage()
                    } else {
                        circleDetailCommentEmpty.hide()
                    }
                    adapter.type = adapter.COMMENT
                    adapter.setData(commentList)
                }
                R.id.circleDetailInsideRB2 -> {
                    circleDetailOutsideTab.check(R.id.circleDetailOutsideRB2)
                    if (likeList.size == 0) {
                        // An empty likes cache starts a request at the current likePage and shows
                        // the empty image until getLike's refresh replaces it.
                        getLike(likePage)
                        circleDetailCommentEmpty.showImage()
                    } else {
                        circleDetailCommentEmpty.hide()
                    }
                    adapter.type = adapter.LIKE
                    adapter.setData(likeList)
                }
            }
        }
    }

    /**
     * Wires the reply box, the inside tabs and the scroll listener; initData calls it before the
     * first request.
     */
    fun init() {
        circleDetailReply.setListener(object : ReplyView.OnPublishListener {
            // After a reply is published, the view goes back to the comments tab and reloads its
            // first page.
            override fun onPublish() {
                circleDetailRefresh.setEnableLoadmore(true)
                commentPage = 0
                adapter.type = adapter.COMMENT
                circleDetailInsideTab.check(R.id.circleDetailInsideRB1)
                circleDetailOutsideTab.check(R.id.circleDetailOutsideRB1)
                getComment(commentPage)
            }
        })
        circleDetailReply.setFrom(ReplyView.REPLYTYPE.CIRCLE)
        // The reply box is tied to this post's id.
        circleDetailReply.setComment(intent.getStringExtra("hotId"))
        initInside()
        // On each scroll, the inside tab bar's y position on screen is compared with 72 dp in
        // pixels, 216 px at a density of 3. At or above that line the pinned outside bar is shown
        // and takes over the checked-change handling; below it, the bar is hidden and the inside
        // bar handles it again.
        circleDetailScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, i, i1, i2, i3 ->
            circleDetailReply.judgeScroll()
            // The position is written into rootLocation; only index 1, the y value, is read.
            circleDetailInsideTab.getLocationOnScreen(rootLocation)
            if (rootLocation[1] <= ConvertUtils.dp2px(72F)) {
                // The visibility test makes the listener handover run once per crossing, not on
                // every scroll event.
                if (circleDetailOutsideTab.visibility == View.GONE) {
                    circleDetailOutsideTab.visibility = View.VISIBLE
                    circleDetailOutsideTab.setOnCheckedChangeListener { radioGroup, i ->
                        when (i) {
                            R.id.circleDetailOutsideRB1 -> {
                                circleDetailInsideTab.check(R.id.circleDetailInsideRB1)
                                if (commentList.size == 0) {
                                    circleDetailCommentEmpty.showImage()
                                } else {
                                    circleDetailCommentEmpty.hide()
                                }
                                adapter.type = adapter.COMMENT
                                adapter.setData(commentList)
                            }
                            R.id.circleDetailOutsideRB2 -> {
                                circleDetailInsideTab.check(R.id.circleDetailInsideRB2)
                                if (likeList.size == 0) {
                                    getLike(likePage)
                                    circleDetailCommentEmpty.showImage()
                                } else {
                                    circleDetailCommentEmpty.hide()
                                }
                                adapter.type = adapter.LIKE
                                adapter.setData(likeList)
                            }
                        }
                    }
                    circleDetailInsideTab.setOnCheckedChangeListener(null)
                }
            } else {
                if (circleDetailOutsideTab.visibility == View.VISIBLE) {
                    circleDetailOutsideTab.visibility = View.GONE
                    initInside()
                    circleDetailOutsideTab.setOnCheckedChangeListener(null)
                }
            }
        })
    }

    /**
     * Reused buffer for getLocationOnScreen, holding x and y.
     */
    val rootLocation = IntArray(2)

    /**
     * Deletes the post; on success it shows the message, posts a RefreshItemEvent for this hotId,
     * returns RESULT_OK with "isDelete" true and closes. When Api.judge rejects the response, the
     * screen stays open.
     */
    fun deleteDynamic() {
        Api.format(this, Api.getCommonApi().deleteDynamic(intent.getStringExtra("hotId")))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) {
                            ToastUtils.showShort(t?.msg)
                            BusProvider.getBus().post(RefreshItemEvent(intent.getStringExtra("hotId"), RefreshItemEvent.TYPE.CIRCLE))
                            setResult(Activity.RESULT_OK, Intent().putExtra("isDelete", true))
                            finish()
                        }
                    }
                })
    }

    override fun onStop() {
        super.onStop()
        // The video player is released whenever the screen stops.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
    }

    override fun onBackPressed() {
        // The back press goes to the video player manager first; the activity closes only when
        // that returns false.
        if (!NiceVideoPlayerManager.instance().onBackPressd()) {
            super.onBackPressed()
        }
    }
}
