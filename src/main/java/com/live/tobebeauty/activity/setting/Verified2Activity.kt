/*
 * Lets the user pick one image for the front and one for the back through a photo picker, then
 * compresses both and submits them with the stored user id. Taps on verifiedFront or verifiedBack
 * go to choicePhotoWrapper, which either opens the picker under REQUEST_FRONT or REQUEST_BACK or
 * asks for storage and camera permissions. onActivityResult stores the picked path in front or
 * back and shows it. verifiedGo then runs uploadImg, then Api.compress, then upload. On an
 * accepted reply, upload updates the stored profile and closes the screen.
 */
package com.live.tobebeauty.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import java.io.File
import kotlinx.android.synthetic.main.activity_verified2.*
import pub.devrel.easypermissions.EasyPermissions

class Verified2Activity : XActivity<DPresent>(), EasyPermissions.PermissionCallbacks {

    override fun initData(savedInstanceState: Bundle?) {
        verifiedFront.setOnClickListener {
            choicePhotoWrapper(REQUEST_FRONT)
        }

        verifiedBack.setOnClickListener {
            choicePhotoWrapper(REQUEST_BACK)
        }

        verifiedGo.setOnClickListener {
            uploadImg()
        }
    }

    /**
     * Local file paths written by onActivityResult. An empty string means no image has been picked
     * yet, and uploadImg refuses to submit in that case.
     */
    var front = ""
    var back = ""

    fun uploadImg() {
        if (front.isNotEmpty() && back.isNotEmpty()) {
            // The list order is front then back, and the callback splits the single returned
            // string on commas and takes parts 0 and 1 in that same order. The string must contain
            // at least two parts.
            Api.compress(this, listOf(front, back), object : Api.OnImageUpload {
                override fun onNext(image: String) {
                    upload(image.split(",")[0], image.split(",")[1])
                }
            })
        } else {
            ToastUtils.showShort("请上传身份证照片!")
        }
    }

    /**
     * The parameters shadow the front and back fields, so inside this method they are the
     * compressed values from the callback, not the picked local paths.
     */
    fun upload(front: String, back: String) {
        val map = linkedMapOf<String, String>()
        map.put("id_front_img", front)
        map.put("id_back_img", back)
        map.put("user_id", Preferences.userID)

        // Network failures go to Api.judgeError. A reply reaches the profile update only when
        // Api.judge accepts it; otherwise this screen stays open and unchanged.
        Api.format(this, Api.commonApi.uploadVerified(map)).subscribe(object : ApiSubscriber<Entity?>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: Entity?) {
                if (Api.judge(t)) {
                    // Read, modify, write: the whole stored profile is loaded, both image fields
                    // are replaced, and it is saved back so later readers of
                    // Preferences.userProfile see the new values.
                    val data = Preferences.userProfile
                    data.id_front_img = front
                    data.id_back_img = back
                    Preferences.userProfile = data

                    ToastUtils.showShort("感谢您的认证")
                    finish()
                }
            }

        })
    }

    /**
     * The permission code and REQUEST_FRONT are both 1, but they arrive through different
     * callbacks (permission results versus activity results), so they are never compared against
     * each other.
     */
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_FRONT = 1
    private val REQUEST_BACK = 2


    private fun choicePhotoWrapper(type: Int) {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The picker is limited to one image and uses cacheDir for camera shots. Any type
            // other than REQUEST_FRONT maps to REQUEST_BACK.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, cacheDir, 1, null, false), if (type == REQUEST_FRONT) REQUEST_FRONT else REQUEST_BACK)
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Empty, so granting permission does not open the picker; the user has to tap the image again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches need RESULT_OK, so a cancelled picker keeps the earlier path. Index 0 is
        // the single image allowed by choicePhotoWrapper.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FRONT) {
            front = BGAPhotoPickerActivity.getSelectedImages(data)[0]
            ILFactory.getLoader().loadFile(verifiedFront, File(front), null)
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BACK) {
            back = BGAPhotoPickerActivity.getSelectedImages(data)[0]
            ILFactory.getLoader().loadFile(verifiedBack, File(back), null)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_verified2
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
