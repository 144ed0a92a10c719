/*
 * Hosts a three-page swipeable feed and routes the user into publishing a post from the camera,
 * from picked photos or from a picked video. initData builds the pages, links the tab strip and
 * sets up the login prompt and click handlers. The publish button opens a bottom dialog, and its
 * choices lead either straight to an activity or back through onActivityResult. Picked photos and
 * accepted videos go to CirclePublishActivity under PUBLISH_SUCCESS, and a successful publish
 * brings the user to the second page. Login state is read from Preferences on each check rather
 * than kept in the fragment.
 */
package com.live.tobebeauty.fragment.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.circle.CameraActivity
import com.live.tobebeauty.activity.circle.CirclePublishActivity
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.fragment.circle.GankFragment
import com.live.tobebeauty.fragment.circle.HotFollowFragment
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.BaseDialog
import com.live.tobebeauty.view.dialog.NurseDialog

import java.io.File

import kotlinx.android.synthetic.main.dialog_publish_bottom.view.*
import kotlinx.android.synthetic.main.fragment_circle.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Also receives the EasyPermissions callbacks for the storage and camera request started by
 * choicePhotoWrapper.
 */
class CircleFragment : XFragment<DPresent>(), EasyPermissions.PermissionCallbacks {
    /**
     * Filled once in initData in page order 0, 1, 2, and kept so refresh can reach the child
     * pages.
     */
    private lateinit var fragments: MutableList<Fragment>
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    /**
     * Request code for CirclePublishActivity, used by both the photo path and the video path; a
     * RESULT_OK under it switches to page 1.
     */
    private val PUBLISH_SUCCESS = 5
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    /**
     * Request code for the system video picker opened from the publish dialog.
     */
    private val REQUEST_CODE_CHOOSE_VIDEO = 2
    private val SELECT_CITY = 3
    override fun initData(savedInstanceState: Bundle?) {
        fragments = ArrayList()
        // The two HotFollowFragment pages differ only by their "type" argument: i = 0 and 1 give
        // types 2 and 3 for pages 0 and 1.
        for (i in 0..1) {
            fragments.add(HotFollowFragment().apply {
                this.arguments = Bundle().apply {
                    this.putInt("type", i+2)
                }
            })
        }
        // The third page is a GankFragment, which refresh skips.
        fragments.add(GankFragment())
        // The three titles are listed in the same order as the pages added above.
        circleViewPager.adapter = XFragmentAdapter(childFragmentManager, fragments, arrayOf("热门", "关注", "干货"))
        // With three pages, a limit of 3 keeps every page's fragment alive instead of letting the
        // farthest one be destroyed while swiping.
        circleViewPager.offscreenPageLimit = 3
        circleTab.setViewPager(circleViewPager)
        circleViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting page 1 while logged out opens a prompt; confirming opens LoginActivity,
            // and cancelling moves the tab back to page 0.
            override fun onPageSelected(position: Int) {
                if (position == 1 && !Preferences.isLogin) {
                    NurseDialog
                        .Builder(getContext())
                        .setTitle("查看关注请先登录!")
                        .setConfirm("去登录", View.OnClickListener {
                            startActivity<LoginActivity>()
                        }).setCancel("取消", View.OnClickListener {
                            circleTab.currentTab = 0
                        }).create().show()
                }
            }

        })
        // Publishing requires login; a logged-out tap opens LoginActivity instead of the dialog,
        // so the picker results below are only requested after this check passed.
        circlePublish.setOnClickListener({
            if (Preferences.isLogin) {
                initDialog()
            } else {
                startActivity<LoginActivity>()
            }
        })
        // Removes every 市 character from the stored city name before showing it.
        circleCity.text = Preferences.getCity().replace("市", "")
        setListener()
    }

    /**
     * Must not run before initData, because fragments is lateinit and reading it earlier throws;
     * the activity check skips the work when the fragment is detached.
     */
    fun refresh() {
        if (activity != null) {
            for (it in fragments){
                if (it is HotFollowFragment) {
                    it.refresh()
                }
            }
        }
    }

    /**
     * Builds a new dialog on every tap; each option starts its action and then dismisses the
     * dialog, while cancel only dismisses it.
     */
    private fun initDialog() {
        val dialog: BaseDialog
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_publish_bottom, null)
        dialog = BaseDialog(context, view)
        dialog.show()

        view.publishDialogCamera.setOnClickListener {
            startActivity<CameraActivity>("currentType" to 259)
            dialog.dismiss()
        }
        view.publishDialogLocalPhoto.setOnClickListener {
            // Goes through the permission wrapper, so the picker opens at once if permissions are
            // held, or after they are granted.
            choicePhotoWrapper()
            dialog.dismiss()
        }
        view.publishDialogLocalVideo.setOnClickListener {
            // ACTION_PICK on the external video collection returns the chosen item's content URI,
            // handled under REQUEST_CODE_CHOOSE_VIDEO in onActivityResult.
            val i = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, REQUEST_CODE_CHOOSE_VIDEO)
            dialog.dismiss()
        }
        view.publishDialogCancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun setListener() {
        circleSearch.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
            // Pages 0 and 1 send the same search type and page 2 a different one; any other index
            // adds no extra.
            when (circleViewPager.currentItem) {
                0 -> intent.putExtra("type", "动态")
                1 -> intent.putExtra("type", "动态")
                2 -> intent.putExtra("type", "干货")
            }
            // The search view is shared with the new screen under the transition name "search", so
            // the animation only connects if the target view uses that name.
            val option = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                Pair<View, String>(circleSearch, "search")
            )
            startActivity(intent,option.toBundle())
        }

        // The cast requires this fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        circleCity.setOnClickListener {
            (activity as MainActivity).showCityPop(it)
        }
    }

    /**
     * Shows the name exactly as given, without the 市 removal applied in initData.
     */
    fun setCity(city: String) {
        circleCity.text = city
    }

    /**
     * The annotation's code must match REQUEST_CODE_PERMISSION_PHOTO_PICKER (1), so that
     * EasyPermissions calls this method again once both permissions are granted. Permission
     * request codes and activity request codes come back through separate callbacks, so sharing
     * the value 1 with REQUEST_CODE_CHOOSE_PHOTO_IMAGE does not clash.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // Both permissions must be held; if either is missing, both are requested together with
        // the rationale text.
        if (EasyPermissions.hasPermissions(getContext(), *perms)) {
            val photoPickerIntent = BGAPhotoPickerActivity.newIntent(context, null, 9, null, false)
            startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        } else {
            EasyPermissions.requestPermissions(
                this,
                "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what drives onPermissionsDenied and the repeat call of
        // choicePhotoWrapper; without it, neither runs.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Only the photo-picker request shows a toast on denial; the user has to tap the option again
     * to retry.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            ToastUtils.showShort("您拒绝了「图片选择」所需要的相关权限!")
        }
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled picker or a cancelled publish does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
            // A photo result without data is dropped without a message.
            if (data != null)
                startActivityForResult<CirclePublishActivity>(
                    PUBLISH_SUCCESS,
                    "images" to BGAPhotoPickerActivity.getSelectedImages(data)
                )
        } else if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            // A video is accepted only if it passes three checks in this order: its path contains
            // neither .jpg nor .png, its duration is at most 15000 ms, and its size is at most 5
            // MB; each failure shows its own toast.
            val uri = data?.data
            val cursor = activity.contentResolver.query(uri, null, null, null, null)
            // A null or empty cursor skips all checks and shows no message.
            if (cursor != null && cursor.moveToFirst()) {
                val filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                if (filePath.contains(".jpg") or filePath.contains(".png")) {
                    ToastUtils.showShort("文件格式错误")
                } else {
                    val duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                    if (duration <= 15000) {
                        val fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
                        // fileSize / 1024 is integer division to whole KB, then / 1024.0 gives MB
                        // as a Double; for example 5,500,000 bytes gives 5371 KB, about 5.245 MB,
                        // which fails the check.
                        val size = fileSize / 1024 / 1024.0
                        if (size <= 5) {
                            val path = cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                            )//视频存储地址
                            val id =
                                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                            val thumb =
                                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)
                            // The thumbnail is written as a JPEG into the app cache, named by the
                            // thread's CPU time in milliseconds, and its absolute path is sent to
                            // the publish screen together with the video path.
                            val firstFrame = File(activity.cacheDir.path + "/" + SystemClock.currentThreadTimeMillis() + ".jpg")
                            // If saving fails, the publish screen does not open and no message is
                            // shown.
                            if (ImageUtils.save(thumb, firstFrame, Bitmap.CompressFormat.JPEG, true)) {
                                startActivityForResult<CirclePublishActivity>(
                                    PUBLISH_SUCCESS,
                                    "video" to filePath,
                                    "firstFrame" to firstFrame.absolutePath
                                )
                            }
                        } else {
                            ToastUtils.showShort("视频太大")
                        }
                    } else {
                        ToastUtils.showShort("视频太长")
                    }
                }
            }
            // Closes the cursor after every outcome of the video branch, including rejections.
            cursor?.close()
        } else if (Activity.RESULT_OK == resultCode && requestCode == PUBLISH_SUCCESS) {
            // After a successful publish, the pager moves to page 1.
            circleTab.setCurrentTab(1, true)
        }
    }

    /**
     * The layout supplies circleViewPager, circleTab and the header views that are reached through
     * synthetic properties.
     */
    override fun getLayoutId(): Int = R.layout.fragment_circle

    /**
     * A plain DPresent is used because this fragment makes no presenter calls.
     */
    override fun newP(): DPresent? = DPresent()
}
