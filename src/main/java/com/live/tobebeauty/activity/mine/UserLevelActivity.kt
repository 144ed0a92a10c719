/*
 * Shows a user's point total, avatar and nickname, and where the points fall on a fixed ladder of
 * level thresholds. initData sets up the screen first: the status bar, a header link to a web
 * page, and a scroll listener that fades in a top strip. It then calls getUserInfo, which requests
 * the user record asynchronously. A result that passes Api.judge is handed to updatyeUI. updatyeUI
 * finds the bracket that contains the points and fills a progress bar and three badge slots: the
 * previous level on the left, the current one in the middle and the next one on the right. The
 * screen's layout depends only on the thresholds v0 through v20 and the matching drawable indices.
 */
package com.live.tobebeauty.activity.mine

import android.graphics.Color
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_user_level.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

/**
 * The activity is built on XActivity with a DPresent presenter. Its layout comes from getLayoutId,
 * and its presenter is created by newP.
 */
class UserLevelActivity: XActivity<DPresent>() {

    /**
     * v0 through v20 are strictly ascending point thresholds, and each adjacent pair bounds one
     * half-open bracket [low, high). updatyeUI depends on this order, because its when takes the
     * first true branch. Changing one value moves the edges of two brackets. The badge drawables
     * used in each branch are numbered to match the threshold indices, so any change must keep
     * them in step.
     */
    var v0 = 0
    var v1 = 50
    var v2 = 100
    var v3 = 500
    var v4 = 1000
    var v5 = 2000
    var v6 = 3000
    var v7 = 5000
    var v8 = 7000
    var v9 = 9000
    var v10 = 12000
    var v11 = 15000
    var v12 = 20000
    var v13 = 25000
    var v14 = 30000
    var v15 = 35000
    var v16 = 45000
    var v17 = 60000
    var v18 = 80000
    var v19 = 100000
    var v20 = 150000

    override fun getLayoutId() = R.layout.activity_user_level

    override fun initData(savedInstanceState: Bundle?) {
        // Applies the status bar treatment before any listeners are attached, with null passed for
        // the view argument.
        StatusBarUtil.setTransparentForImageView(this, null)
        userLevelRightText.setOnClickListener {
            // Only a title extra is passed, so the target page must come from WebViewActivity
            // itself.
            startActivity<WebViewActivity>("title" to "会员级别")
        }
        // The strip starts fully transparent, matching the scrollY <= 0 case of the listener
        // below, so it is invisible before any scroll.
        userLevelOffset.backgroundColor = Color.argb(0, 255, 255, 255)
        // The fade distance is 142dp, converted to pixels once so the fade spans the same physical
        // distance on every screen density.
        val height = ConvertUtils.dp2px(142F).toFloat()
        // Fade in the top bar background while the page scrolls
        userLevelScroll.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY <= 0) {
                // This covers the top of the scroll and any zero or negative offset, and resets to
                // transparent when the user scrolls back up.
                userLevelOffset.backgroundColor = Color.argb(0, 255, 255, 255)
            } else if (scrollY >= height) {
                // Past the fade distance the strip is clamped to fully opaque, so alpha never goes
                // above 255.
                userLevelOffset.backgroundColor = Color.argb(255, 236, 104, 225)
            } else {
                // Alpha grows linearly with the scroll offset. The float multiply comes first so
                // the ratio is not truncated to zero. For example, at 3x density the height is
                // 426px, so scrollY 213 gives 255 * 213 / 426 = 127.5, which becomes 127.
                val alpha = (255F * scrollY / height).toInt()
                userLevelOffset.backgroundColor = Color.argb(alpha, 236, 104, 225)
            }
        }
        // The fetch is started last, so the listeners are already in place when the data arrives.
        getUserInfo()
    }

    /**
     * With null data the method returns early and the views keep their layout defaults. Otherwise
     * it sets the name, avatar and point text, then chooses one threshold bracket.
     */
    fun updatyeUI(data: Entity.DataBean?) {
        if (data == null) return
        userLevelName.text = data.nickname
        ILFactory.getLoader().loadNet(userLevelHead, data.head_img)
        userLevelPoint.text = data.user_points
        // The point text is parsed once here, and this value drives the bracket tests below.
        val points = data.user_points.toInt()
        // when(true) checks the branches top to bottom and runs the first one whose condition
        // holds. For example, 120 points matches v2 <= 120 < v3: the bar max becomes 500 with
        // progress 120, the left slot shows grayno1 at 50, the middle shows goldno2 at 100, and
        // the right shows grayno3 at 500. Negative points, and points of 99999999 or more, fall
        // through to else and change no level views.
        when (true) {
            v0 <= points && v1 > points -> {//0~50

                // The bar's max is the bracket's upper bound and its progress is the absolute
                // point total, not the offset from the lower bound. So 20 points fills 20/50 of
                // the bar.
                userLevelProgress.max = v1
                userLevelProgress.progress = points

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno0, null)
                userLevelMiddlePoint.text = format(v0)

                // The lowest bracket has no previous level, so the left badge, label and image are
                // hidden. INVISIBLE keeps their space, so the middle and right slots do not shift.
                // Visibility is changed only in this branch and the last one and is never
                // restored, so the other branches rely on the layout's initial visibility.
                userLevelLeft.visibility = View.INVISIBLE
                userLevelLeftPoint.visibility = View.INVISIBLE
                userLevelLeftImage.visibility = View.INVISIBLE

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno1, null)
                userLevelRightPoint.text = format(v1)
            }

            // From here on, every branch follows the same pattern for level n: the left slot shows
            // gray badge n-1 with threshold n-1, the middle shows gold badge n with threshold n,
            // and the right shows gray badge n+1 with threshold n+1.
            v1 <= points && v2 > points -> {//50~100

                userLevelProgress.max = v2
                // At the lower edge the bar is already partly full. For example, 50 points shows
                // 50/100, because progress is not offset by v1.
                userLevelProgress.progress = points

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno0, null)
                userLevelLeftPoint.text = format(v0)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno1, null)
                userLevelMiddlePoint.text = format(v1)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno2, null)
                userLevelRightPoint.text = format(v2)
            }

            v2 <= points && v3 > points -> {//100~500

                userLevelProgress.max = v3
                // This re-parses the same text as points, so both values are equal.
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno1, null)
                userLevelLeftPoint.text = format(v1)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno2, null)
                userLevelMiddlePoint.text = format(v2)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno3, null)
                userLevelRightPoint.text = format(v3)
            }

            v3 <= points && v4 > points -> {//500~1000

                userLevelProgress.max = v4
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno2, null)
                userLevelLeftPoint.text = format(v2)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno3, null)
                userLevelMiddlePoint.text = format(v3)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno4, null)
                userLevelRightPoint.text = format(v4)
            }

            v4 <= points && v5 > points -> {//1000~2000

                userLevelProgress.max = v5
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno3, null)
                userLevelLeftPoint.text = format(v3)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno4, null)
                userLevelMiddlePoint.text = format(v4)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno5, null)
                userLevelRightPoint.text = format(v5)
            }

            v5 <= points && v6 > points -> {//2000~3000

                userLevelProgress.max = v6
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno4, null)
                userLevelLeftPoint.text = format(v4)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno5, null)
                userLevelMiddlePoint.text = format(v5)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno6, null)
                userLevelRightPoint.text = format(v6)
            }

            v6 <= points && v7 > points -> {//3000~5000

                userLevelProgress.max = v7
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno5, null)
                userLevelLeftPoint.text = format(v5)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno6, null)
                userLevelMiddlePoint.text = format(v6)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno7, null)
                userLevelRightPoint.text = format(v7)
            }

            v7 <= points && v8 > points -> {//5000~7000

                userLevelProgress.max = v8
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno6, null)
                userLevelLeftPoint.text = format(v6)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno7, null)
                userLevelMiddlePoint.text = format(v7)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno8, null)
                userLevelRightPoint.text = format(v8)
            }

            v8 <= points && v9 > points -> {//7000~9000

                userLevelProgress.max = v9
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno7, null)
                userLevelLeftPoint.text = format(v7)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno8, null)
                userLevelMiddlePoint.text = format(v8)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno9, null)
                userLevelRightPoint.text = format(v9)
            }

            v9 <= points && v10 > points -> {//9000~12000

                userLevelProgress.max = v10
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno8, null)
                userLevelLeftPoint.text = format(v8)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno9, null)
                userLevelMiddlePoint.text = format(v9)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno10, null)
                userLevelRightPoint.text = format(v10)
            }

            v10 <= points && v11 > points -> {//12000~15000

                userLevelProgress.max = v11
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno9, null)
                userLevelLeftPoint.text = format(v9)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno10, null)
                userLevelMiddlePoint.text = format(v10)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno11, null)
                userLevelRightPoint.text = format(v11)
            }

            v11 <= points && v12 > points -> {//15000~20000

                userLevelProgress.max = v12
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno10, null)
                userLevelLeftPoint.text = format(v10)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno11, null)
                userLevelMiddlePoint.text = format(v11)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno12, null)
                userLevelRightPoint.text = format(v12)
            }

            v12 <= points && v13 > points -> {//20000~25000

                userLevelProgress.max = v13
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno11, null)
                userLevelLeftPoint.text = format(v11)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno12, null)
                userLevelMiddlePoint.text = format(v12)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno13, null)
                userLevelRightPoint.text = format(v13)
            }

            v13 <= points && v14 > points -> {//25000-30000

                userLevelProgress.max = v14
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno12, null)
                userLevelLeftPoint.text = format(v12)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno13, null)
                userLevelMiddlePoint.text = format(v13)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno14, null)
                userLevelRightPoint.text = format(v14)
            }

            v14 <= points && v15 > points -> {//30000~35000

                userLevelProgress.max = v15
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno13, null)
                userLevelLeftPoint.text = format(v13)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno14, null)
                userLevelMiddlePoint.text = format(v14)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno15, null)
                userLevelRightPoint.text = format(v15)
            }

            v15 <= points && v16 > points -> {//35000~45000

                userLevelProgress.max = v16
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno14, null)
                userLevelLeftPoint.text = format(v14)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno15, null)
                userLevelMiddlePoint.text = format(v15)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno16, null)
                userLevelRightPoint.text = format(v16)
            }

            v16 <= points && v17 > points -> {//45000~60000

                userLevelProgress.max = v17
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno15, null)
                userLevelLeftPoint.text = format(v15)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno16, null)
                userLevelMiddlePoint.text = format(v16)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno17, null)
                userLevelRightPoint.text = format(v17)
            }

            v17 <= points && v18 > points -> {//60000~80000

                userLevelProgress.max = v18
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno16, null)
                userLevelLeftPoint.text = format(v16)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno17, null)
                userLevelMiddlePoint.text = format(v17)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno18, null)
                userLevelRightPoint.text = format(v18)
            }

            v18 <= points && v19 > points -> {//80000~100000

                userLevelProgress.max = v19
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno17, null)
                userLevelLeftPoint.text = format(v17)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno18, null)
                userLevelMiddlePoint.text = format(v18)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno19, null)
                userLevelRightPoint.text = format(v19)
            }

            v19 <= points && v20 > points -> {//100000~150000

                userLevelProgress.max = v20
                userLevelProgress.progress = data.user_points.toInt()

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno18, null)
                userLevelLeftPoint.text = format(v18)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno19, null)
                userLevelMiddlePoint.text = format(v19)

                ILFactory.getLoader().loadResource(userLevelRight, R.drawable.grayno20, null)
                userLevelRightPoint.text = format(v20)
            }

            // At or above the top threshold there is no next level. The bar is pinned full by
            // setting both max and progress to v20 rather than to the point total. 99999999 is the
            // only upper cap; a total at or above it matches no branch.
            v20 <= points && 99999999 > points -> {//150000~99999999

                userLevelProgress.max = v20
                userLevelProgress.progress = v20

                ILFactory.getLoader().loadResource(userLevelLeft, R.drawable.grayno19, null)
                userLevelLeftPoint.text = format(v19)

                ILFactory.getLoader().loadResource(userLevelMiddle, R.drawable.goldno20, null)
                userLevelMiddlePoint.text = format(v20)

                // The right slot is hidden for the same reason the left one is hidden in the
                // lowest bracket. INVISIBLE keeps the row's layout.
                userLevelRightPoint.visibility = View.INVISIBLE
                userLevelRight.visibility = View.INVISIBLE
                userLevelRightImage.visibility = View.INVISIBLE
            }
            else -> {}
        }
    }

    /**
     * Builds a threshold label by appending the 积分 suffix to the number. For example, format(500)
     * gives "500积分".
     */
    fun format(point: Int) = point.toString() + "积分"

    /**
     * Requests the profile of the user whose ID arrives in the "userID" intent extra, passing the
     * stored Preferences.userID as the second argument. The request is made directly from the
     * activity rather than through the presenter.
     */
    fun getUserInfo() {
        Api.format(this, Api.commonApi.getUserInfo(intent.getStringExtra("userID"), Preferences.userID))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        // The error's exception, or its message, may be absent, so a null value
                        // can reach the toast call.
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: Entity?) {
                        // Api.judge decides whether the response is usable. Only then is the first
                        // element of the data list taken, and the rest of the list is ignored.
                        if (Api.judge(t)) {
                            // Because of the safe calls, a missing data list reaches updatyeUI as
                            // null, which then returns without touching the views.
                            updatyeUI(t?.data?.get(0))
                        }
                    }
                })
    }

    /**
     * A plain DPresent is supplied to satisfy XActivity, since this screen runs its network call
     * from the activity itself.
     */
    override fun newP(): IPresent? = DPresent()
}
