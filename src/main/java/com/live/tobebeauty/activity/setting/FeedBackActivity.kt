/*
 * Collects a feedback text, a contact phone, a type and up to a grid's worth of photos, then
 * submits them. The type is the label of the checked radio button. Tapping add in the photo grid
 * checks storage and camera permissions, then opens a picker limited to the free slots. Tapping a
 * photo opens a preview, and the results of both come back through onActivityResult. Submission
 * validates the fields, compresses the grid images through Api.compress, and passes the resulting
 * image string to addFeedback. addFeedback posts every value as one map and closes the screen once
 * Api.judge accepts the reply.
 */
package com.live.tobebeauty.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.activity_feed_back.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class FeedBackActivity : XActivity<DPresent>() {

    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    private val REQUEST_CODE_PHOTO_PREVIEW = 2
    /**
     * Holds the visible text of the checked radio button, sent as "type". It is first filled by
     * the check call in initData.
     */
    var type = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {
        complainGo.setOnClickListener {
            upload()
        }

        // Ids other than the two listed leave type unchanged.
        complainRG.setOnCheckedChangeListener { radioGroup: RadioGroup, checkId: Int ->
            when (checkId) {
                R.id.complainRT1 -> {
                    type = complainRT1.text.toString()
                }
                R.id.complainRT2 -> {
                    type = complainRT2.text.toString()
                }
            }
        }

        // Checking here fires the listener above, so type is set before any upload.
        complainRG.check(R.id.complainRT1)

        complainBGA.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
            override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {
                // Passes the grid's items as both the full and the selected list, starting at the
                // tapped position. The returned selection replaces the grid data.
                startActivityForResult(
                    BGAPhotoPickerPreviewActivity.newIntent(
                        context, complainBGA.itemCount, models, models, position, false
                    ), REQUEST_CODE_PHOTO_PREVIEW
                )
            }

            override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {
                sortableNinePhotoLayout?.removeItem(position)
            }

            override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: java.util.ArrayList<String>?) {
                choicePhotoWrapper()
            }

        })

        // Prefills the contact field with the stored account. The user can edit it, and upload
        // validates whatever the field holds.
        complainTel.setText(Preferences.userAccount)

    }

    /**
     * EasyPermissions calls this method again when permission request 1 is granted, so the picker
     * opens without another tap.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        var perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The picker allows only the free slots, maxItemCount minus itemCount. For example,
            // with a maximum of 9 and 3 photos present, 6 more can be chosen.
            var photoPickerIntent = BGAPhotoPickerActivity.newIntent(
                context, cacheDir.absoluteFile, complainBGA.maxItemCount - complainBGA.itemCount, null, false
            )
            startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        } else {
            EasyPermissions.requestPermissions(
                this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms
            )
        }
    }

    /**
     * Returns if Kits.noEmpty reports an empty field, and shows a toast for a phone that fails
     * isMobileSimple. Otherwise it compresses the grid images and hands the callback's string to
     * addFeedback.
     */
    fun upload() {
        if (!Kits.noEmpty(this, complainEditText, complainTel)) {
            return
        }
        if (!RegexUtils.isMobileSimple(complainTel.text.toString())) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        Api.compress(this, complainBGA.data, object : Api.OnImageUpload {
            override fun onNext(image: String) {
                addFeedback(image)
            }

        })
    }

    fun addFeedback(imagesURL: String) {
        // Keys are the request field names. desc_img carries the string from Api.compress
        // unchanged.
        val params = mutableMapOf<String, String>()
        params["user_id"] = Preferences.userID
        params["desc_feedback"] = complainEditText.text.toString()
        params["desc_img"] = imagesURL
        params["type"] = type
        params["contact_telephone"] = complainTel.text.toString()
        Api.format(this, Api.commonApi.addFeedback(params))
            .subscribe(object : ApiSubscriber<Entity>() {
                override fun onNext(t: Entity?) {
                    if (Api.judge(t)) {
                        ToastUtils.showShort("您的意见我们已收到, 谢谢您对我们的支持!")
                        finish()
                    }
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }
            })
    }

    /**
     * Non-OK results, such as a cancelled picker, leave the grid as it is. Picker results are
     * appended, and preview results replace the whole list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_CHOOSE_PHOTO_IMAGE -> complainBGA.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
            REQUEST_CODE_PHOTO_PREVIEW -> complainBGA.data = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
        }
    }
}
