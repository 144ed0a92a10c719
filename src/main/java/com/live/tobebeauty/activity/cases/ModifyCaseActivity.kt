/*
 * Edits an existing case. It loads a title and three before images and three after images from the
 * launching intent, and lets the user replace any of the six image slots with a picked photo.
 * Tapping the nav bar's right text uploads every slot that is not an http URL and then sends the
 * change. A tap records its slot in currentType, and onActivityResult reads that value to pick the
 * view and list index to update. upload counts pending uploads and calls modify once both counters
 * are zero; modify posts the title, case id and comma-joined image lists, then finishes with
 * RESULT_OK.
 */
package com.live.tobebeauty.activity.cases

import android.Manifest
import android.content.Intent
import android.os.Bundle

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api

import java.io.File

import kotlinx.android.synthetic.main.activity_modify_case.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ModifyCaseActivity : XActivity<DPresent>() {
    /**
     * This is the slot chosen by the last tap. It is set before the picker opens and read when the
     * picker's result returns.
     */
    var currentType: CasePublishActivity.ImageType? = null
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 0x01
    private val REQUEST_CODE_SELECT_IMAGE = 0x05
    /**
     * Indexes 0, 1 and 2 hold the front, quarter and side images, matching the view order in
     * initData and the when branches in onActivityResult. Each entry is either an http URL or a
     * local file path.
     */
    var beforeImages: MutableList<String> = arrayListOf("", "", "")
    var afterImages: MutableList<String> = arrayListOf("", "", "")
    override fun getLayoutId() = R.layout.activity_modify_case

    override fun newP() = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        // These replace the default lists with the ones passed by the caller, in the same front,
        // quarter, side order.
        beforeImages = intent.getStringArrayListExtra("before")
        afterImages = intent.getStringArrayListExtra("after")
        caseModifyTitle.setText(intent.getStringExtra("title"))
        modifyCaseNav.setRightTextClickListener {
            upload()
        }
        // The starting entries are loaded from the network, as the caller passes remote URLs.
        ILFactory.getLoader().loadNet(caseModifyBeforeFront, beforeImages[0])
        ILFactory.getLoader().loadNet(caseModifyBeforeQuarter, beforeImages[1])
        ILFactory.getLoader().loadNet(caseModifyBeforeSide, beforeImages[2])
        ILFactory.getLoader().loadNet(caseModifyAfterFront, afterImages[0])
        ILFactory.getLoader().loadNet(caseModifyAfterQuarter, afterImages[1])
        ILFactory.getLoader().loadNet(caseModifyAfterSide, afterImages[2])
        caseModifyBeforeFront.setOnClickListener {
            currentType = CasePublishActivity.ImageType.BEFORE_FRONT
            choicePhotoWrapper()
        }
        caseModifyBeforeQuarter.setOnClickListener {
            currentType = CasePublishActivity.ImageType.BEFORE_QUARTER
            choicePhotoWrapper()
        }
        caseModifyBeforeSide.setOnClickListener {
            currentType = CasePublishActivity.ImageType.BEFORE_SIDE
            choicePhotoWrapper()
        }
        caseModifyAfterFront.setOnClickListener {
            currentType = CasePublishActivity.ImageType.AFTER_FRONT
            choicePhotoWrapper()
        }
        caseModifyAfterQuarter.setOnClickListener {
            currentType = CasePublishActivity.ImageType.AFTER_QUARTER
            choicePhotoWrapper()
        }
        caseModifyAfterSide.setOnClickListener {
            currentType = CasePublishActivity.ImageType.AFTER_SIDE
            choicePhotoWrapper()
        }
    }

    /**
     * EasyPermissions calls this method again after a grant for request code 1. The request below
     * uses REQUEST_CODE_PERMISSION_PHOTO_PICKER (0x01), which equals 1, so a granted request
     * reopens the picker.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(context, *perms)) {
            // The picker allows at most one image, so onActivityResult reads only the first
            // selected path.
            val photoPickerIntent = BGAPhotoPickerActivity.newIntent(context, null, 1, null, false)
            startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE)
        } else {
            EasyPermissions.requestPermissions(context, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                    REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns null data and is ignored, so the slot keeps its old image.
        if (data != null && requestCode == REQUEST_CODE_SELECT_IMAGE) {
            var path = BGAPhotoPickerActivity.getSelectedImages(data)[0]

            when (currentType) {
                CasePublishActivity.ImageType.BEFORE_FRONT -> {
                    ILFactory.getLoader().loadFile(caseModifyBeforeFront, File(path), null)
                    // Storing a local path here marks the slot for upload, because upload treats
                    // any entry not starting with "http" as local.
                    beforeImages[0] = path
                }
                CasePublishActivity.ImageType.BEFORE_QUARTER -> {
                    ILFactory.getLoader().loadFile(caseModifyBeforeQuarter, File(path), null)
                    beforeImages[1] = path
                }
                CasePublishActivity.ImageType.BEFORE_SIDE -> {
                    ILFactory.getLoader().loadFile(caseModifyBeforeSide, File(path), null)
                    beforeImages[2] = path
                }
                CasePublishActivity.ImageType.AFTER_FRONT -> {
                    ILFactory.getLoader().loadFile(caseModifyAfterFront, File(path), null)
                    afterImages[0] = path
                }
                CasePublishActivity.ImageType.AFTER_QUARTER -> {
                    ILFactory.getLoader().loadFile(caseModifyAfterQuarter, File(path), null)
                    afterImages[1] = path
                }
                CasePublishActivity.ImageType.AFTER_SIDE -> {
                    ILFactory.getLoader().loadFile(caseModifyAfterSide, File(path), null)
                    afterImages[2] = path
                }
                else -> {}
            }
        }
    }

    /**
     * For example, if only beforeImages[1] and afterImages[2] are local, beforeCount and
     * afterCount each become 1. Each callback lowers its counter and writes the returned image
     * into its slot. The callback that sees both counters at zero calls modify. Both lambdas share
     * the same counter variables.
     */
    fun upload() {
        // Local images are uploaded first; the case is submitted once no upload is pending
        var beforeCount = 0
        var afterCount = 0
        // The captured index lets the callback write the uploaded image back into the same slot it
        // came from.
        beforeImages.forEachIndexed { index, it ->
            if (!it.startsWith("http")) {
                beforeCount++
                Api.compress(this, arrayListOf(it), object : Api.OnImageUpload {
                    override fun onNext(image: String) {
                        beforeCount--
                        beforeImages[index] = image
                        if (beforeCount == 0 && afterCount == 0) {
                            modify(beforeImages.joinToString(","), afterImages.joinToString(","))
                        }
                    }
                })
            }
        }
        afterImages.forEachIndexed { index, it ->
            if (!it.startsWith("http")) {
                afterCount++
                Api.compress(this, arrayListOf(it), object : Api.OnImageUpload {
                    override fun onNext(image: String) {
                        afterCount--
                        afterImages[index] = image
                        if (beforeCount == 0 && afterCount == 0) {
                            modify(beforeImages.joinToString(","), afterImages.joinToString(","))
                        }
                    }
                })
            }
        }
        // This covers the case where every slot already holds an http URL, so no upload callback
        // runs to call modify.
        if (beforeCount == 0 && afterCount == 0) {
            modify(beforeImages.joinToString(","), afterImages.joinToString(","))
        }


    }

    /**
     * before and after arrive as comma-joined lists in front, quarter, side order, and the map
     * keeps insertion order for the request.
     */
    fun modify(before: String, after: String) {
        val map = LinkedHashMap<String, String>()
        map["case_title"] = caseModifyTitle.text.toString()
        // The case id is taken from the launching intent under the key "caseId".
        map["case_id"] = intent.getStringExtra("caseId")
        map["before_surgery_img"] = before
        map["after_surgery_img"] = after

        Api.format(this, Api.getCommonApi().modifyCase(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        // The screen closes only on a response that Api.judge accepts; otherwise
                        // it stays open.
                        if (Api.judge(t)) {
                            ToastUtils.showShort("修改成功")
                            // The isModify extra lets the calling screen know the case was
                            // changed.
                            setResult(RESULT_OK, Intent().putExtra("isModify", true))
                            finish()

                        }
                    }

                    override fun onFail(error: NetError) {
                        // Network errors go to Api.judgeError, and the activity stays open so the
                        // user can tap submit again.
                        Api.judgeError(error)
                    }
                })
    }
}
