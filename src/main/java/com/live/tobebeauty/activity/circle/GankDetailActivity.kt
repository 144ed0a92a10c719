/*
 * Shows one article's detail screen and the comments and likes under it. It loads the article
 * named by the "gankId" extra and renders it into a WebView and header views. Both lists share one
 * adapter. An inner radio-tab group in the scroll content and a sticky outer copy are kept checked
 * in step, and the checked tab sets the adapter's type and which cached list it shows.
 * Pull-to-refresh and load-more send the request for the active type, and each list keeps its own
 * page counter. getGankDetail must succeed before the first comment page is requested, while
 * getLikeShowNum fills the like count separately.
 */
package com.live.tobebeauty.activity.circle

import android.os.Bundle
import android.os.Handler
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.circle.GankDetailCommentLikeAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.GankDetailEntity
import com.live.tobebeauty.entity.HotFollowDetailCommentEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.ReplyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_gank_detail.*

class GankDetailActivity : XActivity<DPresent>() {

    // Zero-based page counters, one per list, so switching tabs keeps each list's paging position.
    // Load-more increments the active one before requesting, and refresh resets it to 0.
    var commentPage = 0
    var likePage = 0

    // Every page loaded so far for each tab. Switching tabs hands the cached list to the adapter
    // instead of refetching, unless the like cache is empty.
    var commentList = mutableListOf<HotFollowDetailCommentEntity.DataBean>()

    var likeList = arrayListOf<HotFollowDetailCommentEntity.DataBean>()

    // Reused buffer for getLocationOnScreen, where index 1 holds the inner tab bar's y position in
    // screen pixels.
    val rootLocation = IntArray(2)
    var gankId=""

    // Assigned at the start of initData, before any listener that reads it is registered.
    private lateinit var adapter: GankDetailCommentLikeAdapter

    override fun initData(savedInstanceState: Bundle?) {
        // This id keys the detail, share and collect requests; the list requests read the extra
        // again themselves.
        gankId=intent.getStringExtra("gankId")
        adapter = GankDetailCommentLikeAdapter(this)
        adapter.detailType=CommonUtil.LIKE.GANKCOMMENT
        adapter.replyView = gankDetailReply
        gankDetailRec.verticalLayoutManager(this)
        gankDetailRec.adapter = XRecyclerAdapter(adapter)
        gankDetailRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The adapter's current type picks the list to page further. A type matching
                // neither branch sends no request.
                when (adapter.type) {
                    adapter.COMMENT -> {
                        commentPage++
                        getComment(commentPage)
                    }
                    adapter.LIKE -> {
                        likePage++
                        getLike(likePage)
                    }
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                when (adapter.type) {
                    adapter.COMMENT -> {
                        // A refresh on either tab also refetches the like count, so both counters
                        // update.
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
        })
        // Must run after the adapter is created, because the tab and reply listeners it registers
        // use the adapter.
        init()
        gankDetailNav.setCollectRightMargin(55)
        getGankDetail()
        getLikeShowNum(0)
        // The page-level empty view stays until updateUI hides it after a successful detail load.
        // A rejected response turns it into a retry button instead.
        gankDetailEmpty.show(true)
    }

    // Inner-tab listener. Checking one button also checks the matching outer button so both groups
    // agree, and the empty image is shown when the chosen cache is empty.
    fun initInside() {
        gankDetailInsideTab.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.gankDetailInsideRB1 -> {
                    gankDetailOutsideTab.check(R.id.gankDetailOutsideRB1)
                    if (commentList.size == 0) gankDetailCommentEmpty.showImage()
                    else gankDetailCommentEmpty.hide()
                    adapter.type = adapter.COMMENT
                    adapter.setData(commentList)
                }
                R.id.gankDetailInsideRB2 -> {
                    gankDetailOutsideTab.check(R.id.gankDetailOutsideRB2)
                    // First visit to the likes tab: likeList has 0 items, so getLike(likePage) is
                    // sent. The adapter is meanwhile given the empty list with the empty image
                    // shown.
                    if (likeList.size == 0) {
                        getLike(likePage)
                        gankDetailCommentEmpty.showImage()
                    }
                    else gankDetailCommentEmpty.hide()
                    adapter.type = adapter.LIKE
                    adapter.setData(likeList)
                }
            }
        }
    }

    fun init() {

        gankDetailReply.setListener(object : ReplyView.OnPublishListener {
            override fun onPublish() {
                // After a reply is published, the view switches to the comments tab and reloads
                // comments from page 0.
                commentPage = 0
                adapter.type = adapter.COMMENT
                gankDetailInsideTab.check(R.id.gankDetailInsideRB1)
                gankDetailOutsideTab.check(R.id.gankDetailOutsideRB1)
                getComment(commentPage)
            }
        })
        gankDetailReply.setFrom(ReplyView.REPLYTYPE.GANK)
        gankDetailReply.setComment(intent.getStringExtra("gankId"))
        initInside()

        // Show the sticky tab bar once the inner tabs scroll under the top area
        gankDetailScroll.setOnScrollChangeListener { _, _, _, _, _ ->

            gankDetailReply.judgeScroll()
            // With a density of 3, 72dp is 216px. Once the inner tab bar's top reaches y ≤ 216 on
            // screen, the outer copy is shown.
            gankDetailInsideTab.getLocationOnScreen(rootLocation)

            if (rootLocation[1] <= ConvertUtils.dp2px(72f)) {

                // The visibility check makes the swap happen once per crossing rather than on
                // every scroll event.
                if (gankDetailOutsideTab.visibility == View.GONE) {
                    gankDetailOutsideTab.visibility = View.VISIBLE

                    // Only one group has a listener at a time. The visible outer group gets one
                    // and the inner listener is removed below. The check() calls that copy the
                    // choice to the other group therefore don't run that group's handler back.
                    gankDetailOutsideTab.setOnCheckedChangeListener { _, i ->
                        when (i) {
                            R.id.gankDetailOutsideRB1 -> {
                                gankDetailInsideTab.check(R.id.gankDetailInsideRB1)
                                if (commentList.size == 0) gankDetailCommentEmpty.showImage()
                                else gankDetailCommentEmpty.hide()
                                adapter.type = adapter.COMMENT
                                adapter.setData(commentList)
                            }
                            R.id.gankDetailOutsideRB2 -> {
                                gankDetailInsideTab.check(R.id.gankDetailInsideRB2)
                                if (likeList.size == 0) {
                                    getLike(likePage)
                                    gankDetailCommentEmpty.showImage()
                                }
                                else gankDetailCommentEmpty.hide()
                                adapter.type = adapter.LIKE
                                adapter.setData(likeList)
                            }
                        }
                    }
                    gankDetailInsideTab.setOnCheckedChangeListener(null)
                }
            } else {
                // Scrolling back past the threshold reverses the swap. The outer bar is hidden,
                // the inner listener is restored and the outer one is removed.
                if (gankDetailOutsideTab.visibility == View.VISIBLE) {
                    gankDetailOutsideTab.visibility = View.GONE
                    initInside()
                    gankDetailOutsideTab.setOnCheckedChangeListener(null)
                }
            }

        }
    }

    // A null detail leaves the screen untouched. Otherwise the header fields, article body, like
    // icons and collect state are filled from it.
    fun updateUI(data: GankDetailEntity.DataBean?) {
        data?.let { item ->
            gankDetailNav.setRightImgClickListener {
                CommonUtil.initSharePop(this, CommonUtil.SHARETYPE.GANK, gankId, data.article_title, data.article_content)
            }
            gankDetailTitle.text = item.article_title
            gankDetailName.text = item.nickname

            ILFactory.getLoader().loadNet(gankDetailHead, item.head_img)

            CommonUtil.judgeVIP(this, item.user_level, gankDetailVIP,item.admin_user_id)
            gankDetailTime.text = CommonUtil.formatTime(item.create_time)

            // The content is wrapped by getHtmlData so images fit the view width; no base URL is
            // given.
            gankDetailWebView.loadDataWithBaseURL(null, getHtmlData(item.article_content), "text/html", "utf-8", null);

            gankLabel.text=item.theme_name

            gankDetailEmpty.hide()

            // Both like icons show the same state, where "1" means liked.
            gankDetailOutsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)
            gankDetailInsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)

            // A click sends the like request, then flips the local flag at once without waiting
            // for the reply and repaints both icons. It passes the new flag and the "position"
            // extra (−1 when absent) to CommonUtil.setLike. When CommonUtil calls back like(), the
            // likes list reloads from page 0.
            gankDetailInsideIsLike.setOnClickListener {
                CommonUtil.likeHotGank(item.admin_article_id,item.admin_user_id,CommonUtil.LIKE.GANK,object :CommonUtil.OnLike{
                    override fun like() {
                        likePage = 0
                        getLike(likePage)
                    }
                })
                item.set_like_admin_article(if (item.is_like_admin_article() == "1") "0" else "1")

                gankDetailOutsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)
                gankDetailInsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)
                CommonUtil.setLike(intent.getIntExtra("position",-1),item.is_like_admin_article(),-1)
            }
            // Same handler as the inner icon, so either icon toggles the one shared item flag.
            gankDetailOutsideIsLike.setOnClickListener {
                CommonUtil.likeHotGank(item.admin_article_id,item.admin_user_id,CommonUtil.LIKE.GANK,object :CommonUtil.OnLike{
                    override fun like() {
                        likePage = 0
                        getLike(likePage)
                    }
                })
                item.set_like_admin_article(if (item.is_like_admin_article() == "1") "0" else "1")

                gankDetailOutsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)
                gankDetailInsideIsLike.setBackgroundResource(if (item.is_like_admin_article() == "1") R.drawable.zan_red else R.drawable.zan)
                CommonUtil.setLike(intent.getIntExtra("position",-1),item.is_like_admin_article(),-1)
            }

            // The saved state is applied before initCollectCheck attaches the listener, so
            // restoring it sends no collect request.
            gankDetailNav.setCollectChecked(item.is_collect_admin_article=="1")
            initCollectCheck()
        }
    }

    //获取干货详情
    fun getGankDetail(){
        // On success the first comment page is requested only after the detail is shown. A
        // rejected result toasts its message and offers a retry that reruns this method. Network
        // failures go to Api.judgeError along with the empty view.
        Api.format (this, Api.commonApi.getGankDetail(gankId,Preferences.getUserID())).subscribe(object :ApiSubscriber<GankDetailEntity>(){
            override fun onNext(t: GankDetailEntity?) {
                if (Api.REQUEST_SUCCESS==t?.result){
                    updateUI(t?.data)
                    getComment(commentPage)
                }
                else {
                    ToastUtils.showShort(t?.msg)
                    gankDetailEmpty.showButton {
                        getGankDetail()
                    }
                }

            }

            override fun onFail(error: NetError) {
                Api.judgeError(error,gankDetailEmpty)
            }
        })
    }

    //初始化收藏按钮
    fun initCollectCheck(){
        // Each request reverts the checkbox when the call fails or the server rejects it, so the
        // checkbox matches the server's collect state. The listener is detached while reverting, so
        // the revert sends no request.
        gankDetailNav.setCollectCheckChangeListener { compoundButton, b ->
            if (b){
                //收藏
                Api.format (this, Api.commonApi.collectGank(Preferences.getUserID(),gankId)).subscribe(object :ApiSubscriber<Entity>(){
                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) ToastUtils.showShort("已收藏")
                        else {
                            gankDetailNav.setCollectCheckChangeListener(null)
                            compoundButton.isChecked=false
                            initCollectCheck()
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                        gankDetailNav.setCollectCheckChangeListener(null)
                        compoundButton.isChecked=false
                        initCollectCheck()
                    }
                })

            }else{
                //取消收藏
                Api.format (this, Api.commonApi.cancelCollectGank(Preferences.getUserID(),gankId)).subscribe(object :ApiSubscriber<Entity>(){
                    // Mirrors the collect branch, except that a failed cancel re-checks the box.
                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) ToastUtils.showShort("已取消收藏")
                        else {
                            gankDetailNav.setCollectCheckChangeListener(null)
                            compoundButton.isChecked=true
                            initCollectCheck()
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                        gankDetailNav.setCollectCheckChangeListener(null)
                        compoundButton.isChecked=true
                        initCollectCheck()
                    }
                })
            }

        }
    }

    // The parameter shadows the field. Api.judgeList uses it to tell a refresh from a load-more
    // and is also given the shared empty view and the refresh layout.
    fun getComment(commentPage: Int) {

        val map = mutableMapOf<String, String>()

        map["admin_article_id"] = intent.getStringExtra("gankId")
        map["page"] = commentPage.toString()
        map["type"] = "0"
        map["user_id"] = Preferences.getUserID()

        Api.format(this, Api.commonApi.getGankDetailComment(map)).subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
            override fun onNext(t: HotFollowDetailCommentEntity?) {

                // A refresh replaces both the adapter data and the cache and updates both comment
                // counts. A load-more appends to both. Any other result changes nothing here.
                when (Api.judgeList(commentPage, gankDetailCommentEmpty, t, gankDetailRefresh)) {
                    Api.CONNECT.REFRESH -> {
                        gankDetailOutsideCommentNum.text = t?.comment_num
                        gankDetailInsideCommentNum.text = t?.comment_num
                        adapter.data = t?.data
                        commentList.clear()
                        commentList.addAll(t?.data!!)
                        // Opened with "isComment" true, every comment refresh scrolls to the tab
                        // bar. Its position is read now, and the scroll runs 350 ms later.
                        if (intent.getBooleanExtra("isComment",false)) {
                            gankDetailInsideTab.getLocationOnScreen(rootLocation)
                            Handler().postDelayed(object : Runnable{
                                override fun run() {
                                    gankDetailScroll.smoothScrollTo(0, rootLocation[1])
                                }
                            },350)
                        }
                    }
                    Api.CONNECT.LOADMORE -> {
                        adapter.addData(t?.data)
                        commentList.addAll(t?.data!!)
                    }
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                // Both are finished because this method serves refresh and load-more alike.
                gankDetailRefresh.finishRefresh()
                gankDetailRefresh.finishLoadmore()
                // The failed page is asked for again by the next load-more.
                if (commentPage > 0) this@GankDetailActivity.commentPage = commentPage - 1
                ToastUtils.showShort(error.exception?.message)
            }
        })
    }

    // Same request as getComment but with type "1", which returns the like list and like_num.
    fun getLike(likePage: Int) {

        val map = mutableMapOf<String, String>()

        map["admin_article_id"] = intent.getStringExtra("gankId")
        map["page"] = likePage.toString()
        map["type"] = "1"
        map["user_id"] = Preferences.getUserID()

        Api.format(this, Api.commonApi.getGankDetailComment(map)).subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
            override fun onNext(t: HotFollowDetailCommentEntity?) {

                when (Api.judgeList(likePage, gankDetailCommentEmpty, t, gankDetailRefresh)) {
                    Api.CONNECT.REFRESH -> {
                        gankDetailOutsideLikeNum.text = t?.like_num
                        gankDetailInsideLikeNum.text = t?.like_num
                        // Results replace the list only while the likes tab is checked. Otherwise
                        // only the counts change, and the shared empty view is set from
                        // commentList so it matches the comments tab on screen.
                        if (gankDetailInsideTab.checkedRadioButtonId == R.id.gankDetailInsideRB2) {
                            adapter.data = t?.data
                            likeList.clear()
                            likeList.addAll(t?.data!!)
                        } else{
                            if (commentList.isEmpty())  gankDetailCommentEmpty.showImage()
                            else gankDetailCommentEmpty.hide()
                        }
                    }
                    // Appends without checking the tab, since load-more asks for likes only while
                    // the adapter type is LIKE.
                    Api.CONNECT.LOADMORE -> {
                        adapter.addData(t?.data)
                        likeList.addAll(t?.data!!)
                    }
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                gankDetailRefresh.finishRefresh()
                gankDetailRefresh.finishLoadmore()
                // As with comments, the failed page is asked for again on the next load-more.
                if (likePage > 0) this@GankDetailActivity.likePage = likePage - 1
                ToastUtils.showShort(error.exception?.message)
            }
        })
    }

    // This is a count-only request. It fetches like_num without touching likeList or the adapter.
    // No refresh layout or empty view is passed, so a success does not end the pull-to-refresh nor
    // change the list's empty image.
    fun getLikeShowNum(likePage: Int) {

        val map = mutableMapOf<String, String>()

        map["admin_article_id"] = intent.getStringExtra("gankId")
        map["page"] = likePage.toString()
        map["type"] = "1"
        map["user_id"] = Preferences.getUserID()

        Api.format(this, Api.commonApi.getGankDetailComment(map)).subscribe(object : ApiSubscriber<HotFollowDetailCommentEntity>() {
            override fun onNext(t: HotFollowDetailCommentEntity?) {

                when (Api.judgeList(likePage, null, t)) {
                    Api.CONNECT.REFRESH -> {
                        gankDetailOutsideLikeNum.text = t?.like_num
                        gankDetailInsideLikeNum.text = t?.like_num
                    }
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                // A failure still ends a pull-to-refresh, because onRefresh calls this alongside
                // the list request.
                gankDetailRefresh.finishRefresh()
                ToastUtils.showShort(error.exception?.message)
            }
        })
    }

    // The body is inserted as is. The style sets every image to 100% of the view width, and height
    // auto keeps its aspect ratio.
    private fun getHtmlData(bodyHTML: String): String {
        val head = "<head><style>img{width:100%; height:auto;}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gank_detail
    }

    // A default presenter. The requests on this screen call Api directly.
    override fun newP(): DPresent? {
        return DPresent()
    }

}
