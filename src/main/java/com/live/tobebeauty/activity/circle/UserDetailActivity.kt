/*
 * Shows a user's profile page with a collapsing header and two tabbed fragments, one for activity
 * posts and one for cases, both given the viewed user's id. initData wires the views, scroll
 * listeners and tabs, then calls getUserInfo, whose response fills the header through updatyeUI.
 * When the viewed id equals the stored login id, tapping the background image starts a permission
 * check, the photo picker, compression, upload and a local redraw. onActivityResult handles both
 * the picker result and a request code 1001 that asks both tabs to refresh.
 */
package com.live.tobebeauty.activity.circle

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.fragment.userdetail.UserActiveFragment
import com.live.tobebeauty.fragment.userdetail.UserCaseFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.util.StatusBarUtil
import com.live.tobebeauty.view.dragPreviewActivity.PhotoBrowseActivity

import kotlinx.android.synthetic.main.activity_user_detail.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class UserDetailActivity : XActivity<DPresent>() {
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    private val REQUEST_CODE_PHOTO_PREVIEW = 2
    // 拍照或者图库选取图片的权限请求码
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    /**
     * Kept as fields so onActivityResult can call refresh on the same instances the pager shows.
     */
    var actFragment = UserActiveFragment()
    var caseFragment = UserCaseFragment()


    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        setListener()
        val bundle = Bundle()
        // The id arrives under the extra key "userID" but is passed to the fragments under
        // "userId"; one Bundle object serves as the arguments of both fragments.
        bundle.putString("userId", intent.getStringExtra("userID"))
        actFragment.arguments = bundle
        caseFragment.arguments = bundle
        val fragments = arrayListOf<XFragment<*>>(actFragment, caseFragment)
        userDetailViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments, arrayOf("动态", "案例"))
        userDetailTab.setViewPager(userDetailViewPager)
        // A true "isCase" extra opens on the second tab, the case list, at index 1.
        if (intent.getBooleanExtra("isCase", false)) {
            userDetailViewPager.currentItem = 1
        }
        // Only on the logged-in user's own page is the follow button hidden and the background
        // made tappable for replacement.
        if (Preferences.getUserID() == intent.getStringExtra("userID")) {
            userDetailFollow.visibility = View.GONE
            userDetailBackground.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AlertDialog.Builder(this@UserDetailActivity)
                            .setTitle("更改背景图片")
                            .setPositiveButton("是", { _, _ ->
                                choicePhotoWrapper()
                            })
                            .setNegativeButton("否", null)
                            .create().show()
                }

            })
        }
        // An offset of 0 means the app bar is fully expanded over the image, so the white arrow is
        // used; any collapse switches to the black one.
        userDetailAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    userDetailBack.setBackgroundResource(R.drawable.arrow_back_white)
                } else {
                    userDetailBack.setBackgroundResource(R.drawable.arrow_back_black)
                }
            }

        })
        getUserInfo()
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_detail
    }

    /**
     * The annotation carries the same code 1 passed to requestPermissions below, so
     * EasyPermissions can call this method again once both permissions are granted.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        // 判断是否缺少权限，缺少则一次性申请
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Opens the picker for at most one image, with the cache directory given for camera
            // shots; the result returns under REQUEST_CODE_CHOOSE_PHOTO_IMAGE.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(context, cacheDir, 1, null, false), REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    private fun setListener() {
        userDetailBackLinear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        // The scroll distance over which the title fades in, taken from the fixed layout heights
        // and computed once when the listener is set.
        val toolHeight = (userDetailAppBar.layoutParams.height - userDetailNav.layoutParams.height).toFloat()
        userDetailAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset runs from 0 (expanded) down to minus the scroll range. For
                // example, with toolHeight 450: offset 0 gives 450, so alpha is 0; offset -350
                // gives 100, so alpha is 1 - 100/225 ≈ 0.56; offset -450 gives 0, so alpha is 1.
                val offset = toolHeight + verticalOffset
                if (offset <= 0) {
                    userDetailTitle.alpha = 1f
                } else if (offset >= toolHeight / 2) {
                    userDetailTitle.alpha = 0f
                } else {
                    userDetailTitle.alpha = 1 - offset / (toolHeight / 2f)
                }

            }

        })
    }

    /**
     * A null profile leaves every view unchanged. Otherwise the title, name, signature, avatar,
     * VIP badge and background are filled, and the follow button gets the target id and current
     * follow state.
     */
    fun updatyeUI(data: Entity.DataBean?) {
        if (data != null) {
            userDetailTitle.text = data.nickname
            ILFactory.getLoader().loadNet(userDetailHead, data.head_img)
            userDetailName.text = data.nickname
            userDetailSign.text = data.autograph
            CommonUtil.judgeVIP(context, data.user_level, userDetailVIP, data.user_id)
            userDetailHead.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping the avatar opens a one-image browser starting at index 0, with the
                    // tapped view passed along as the shared element.
                    PhotoBrowseActivity.startWithElement(context, arrayListOf(data.head_img), 0, view)
                }

            })
            ILFactory.getLoader().loadNet(userDetailBackground, data.background_img)
            userDetailFollow.setToUserID(data.user_id)
            userDetailFollow.isFollowed(data.is_attention)
        }
    }

    /**
     * Sends both the viewed user's id and the logged-in id, so the reply can carry is_attention.
     * Only the first entry of the response data is shown.
     */
    fun getUserInfo() {
        Api.format(
                this,
                Api.commonApi.getUserInfo(intent.getStringExtra("userID"), Preferences.getUserID())
        )
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        ToastUtils.showShort(error.exception?.message)
                    }

                    override fun onNext(t: Entity?) {
                        if (Api.judge(t)) {
                            updatyeUI(t?.data?.get(0))
                        }
                    }

                })
    }

    //上传背景
    fun uploadBackground(image: String) {
        // Saves the new background under the logged-in user's id; the toast shows only when
        // Api.judge accepts the reply.
        Api.format(
                this,
                Api.commonApi.changeBackgroundImg(Preferences.getUserID(), image)
        ).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    ToastUtils.showShort("已更改背景")
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1001 comes from a screen that reports through "isDelete"; when it is true, both
        // tabs reload their lists.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            val isDelete = data?.getBooleanExtra("isDelete", false)
            if (isDelete == null) {
                throw NullPointerException()
            }
            if (isDelete) {
                actFragment.refresh()
                caseFragment.refresh()
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
            // The selected images are compressed first, and each compressed result is then
            // uploaded and drawn.
            Api.compress(this, BGAPhotoPickerActivity.getSelectedImages(data), object : Api.OnImageUpload {
                override fun onNext(image: String) {
                    uploadBackground(image)
                    // The background is redrawn from the compressed image at once, without waiting
                    // for the upload reply.
                    ILFactory.getLoader().loadNet(userDetailBackground, image)
                }
            })
        }
    }
}
