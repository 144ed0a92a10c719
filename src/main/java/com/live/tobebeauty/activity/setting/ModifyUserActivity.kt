/*
 * Lets the signed-in user edit their profile, using the stored profile and a server round trip.
 * initData attaches click handlers, fills the views from the stored profile and loads the tag
 * list, either from the cache or from the network. Pickers and dialogs only change the on-screen
 * text. Nothing is sent until the nav bar's right text runs updateInfo, which reads every view
 * into one request and stores the returned profile. The nickname is the exception: it has its own
 * request. The avatar goes through a permission check, the photo picker, a square UCrop crop and
 * Api.compress, which sets headSrc for the next save.
 */
package com.live.tobebeauty.activity.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnLinkageListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.PickerView
import com.live.tobebeauty.view.dialog.NurseDialog
import com.live.tobebeauty.view.dialog.RxDialogEditSureCancel
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_modify_user.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ModifyUserActivity : XActivity<DPresent>(), EasyPermissions.PermissionCallbacks {
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    /**
     * onActivityResult matches this code for the picker result; the crop result is told apart by
     * UCrop.REQUEST_CROP.
     */
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    /**
     * Starts as the stored avatar, so saving without a new photo sends the current one again; only
     * the upload callback replaces it.
     */
    private var headSrc = Preferences.userHeadImg
    /**
     * Index i here is tag position i in modifyTag, so updateInfo can turn selected positions back
     * into tag_id values.
     */
    private var userTags = listOf<TagEntity.DataBean>()

    override fun getLayoutId(): Int = R.layout.activity_modify_user

    override fun newP(): DPresent = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        setListener()
        updateUI()
        // The cached list's first entry is skipped, so a cached list of 5 shows entries 1 to 4 as
        // positions 0 to 3; with no cache, all fetched tags are shown.
        if (Preferences.getTagList().isNotEmpty())
            updateTag(Preferences.getTagList().subList(1, Preferences.getTagList().size))
        else getUserTag()
    }

    fun updateUI() {
        val data = Preferences.getUserProfile()
        // The avatar comes from the stored profile URL, not from headSrc.
        ILFactory.getLoader().loadNet(modifyHead, data.head_img)
        modifyName.text = data.nickname
        modifySex.text = data.sex
        modifyAge.text = data.age
        modifyCity.text = data.live_place
        modifySign.text = data.autograph
    }

    /**
     * Sends only the nickname. On REQUEST_SUCCESS it sets is_changed_name to "1" in the stored
     * profile and disables the row. Because of that flag, setListener does not attach the dialog
     * on the next visit.
     */
    fun changeUserName(nickname: String) {
        Api.format(this, Api.commonApi.changeUserName(Preferences.getUserID(), nickname)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (Api.REQUEST_SUCCESS == t?.result) {
                    ToastUtils.showShort("已修改昵称")
                    modifyName.text = nickname
                    val data = Preferences.getUserProfile()
                    data.is_changed_name = "1"
                    data.nickname = nickname
                    Preferences.setUserProfile(data)
                    modifyNameLinear.isEnabled = false
                } else ToastUtils.showShort(t?.msg)
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    fun setListener() {
        // The rename dialog is attached only when the flag is exactly "0"; any other value leaves
        // the row without a click handler.
        if (Preferences.getUserProfile().is_changed_name == "0")
            modifyNameLinear.setOnClickListener {
                //只能修改一次
                RxDialogEditSureCancel(this)
                        .edit(modifyName.text.toString())
                        .title("修改昵称(只能修改一次)")
                        .click(object : RxDialogEditSureCancel.OnGoClick {
                            override fun onNext(input: String?) {
                                // An empty input shows a toast and sends no request.
                                if (input!!.isEmpty()) ToastUtils.showShort("昵称不能为空")
                                else changeUserName(input)
                            }
                        }).show()
            }
        modifyHeadLinear.setOnClickListener { choicePhotoWrapper() }  //头像
        modifyAgeLinear.setOnClickListener { //年龄
            val ageList = arrayListOf("15-20岁", "20-25岁", "25-30岁", "30-35岁", "35岁以上")
            // The picked item is only written to the view; updateInfo later sends that text as it
            // is.
            PickerView.customPicker(this, ageList, OnItemPickListener<String> { _, item -> modifyAge.text = item })
        }
        modifySexLinear.setOnClickListener { //性别
            val sexList = arrayListOf("女", "男")
            PickerView.customPicker(this, sexList, OnItemPickListener<String> { _, item -> modifySex.text = item })
        }
        modifyCityLinear.setOnClickListener { //所在地
            PickerView.addressPicker(this, OnLinkageListener { province, city, _ ->
                modifyCity.text = "${province.areaName}  ${city.areaName}"
            })
        }
        modifySignLinear.setOnClickListener { //签名
            RxDialogEditSureCancel(this)
                    .edit(modifySign.text.toString())
                    .title("签名")
                    .click(object : RxDialogEditSureCancel.OnGoClick {
                        override fun onNext(input: String?) {
                            // The signature is kept only in the view until save.
                            modifySign.text = input
                        }
                    }).show()
        }
        modifyNav.setRightTextClickListener { //完成
            updateInfo()
        }
    }

    fun updateInfo() {
        // If the nickname check fails, no request is built or sent.
        if (Kits.noEmpty(this, modifyName)) {
            val map = mutableMapOf<String, String>().apply {
                put("user_id", Preferences.getUserID())
                put("sex", modifySex.text.toString())
                put("age", modifyAge.text.toString())
                put("live_place", modifyCity.text.toString())
                // An empty signature is sent as a fixed default text instead of an empty value.
                put("autograph", if (modifySign.text.toString().isEmpty()) "太懒了,什么都没写"
                else modifySign.text.toString())
                put("head_img", headSrc)
                val userTagIds = arrayListOf<String>()
                // Each selected position string is parsed back into an index; for example,
                // positions "0" and "2" with tag_ids "3" and "7" give user_tag_ids "3,7".
                modifyTag.selectPositions.forEach { pos ->
                    userTagIds.add(userTags[pos.toInt()].tag_id)
                }
                put("user_tag_ids", userTagIds.joinToString(","))
            }
            Api.format(this, Api.commonApi.updateUserInfo(map)).subscribe(object : ApiSubscriber<Entity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                    if (Api.judge(t)) {
                        // A level below 2 shows a dialog whose two buttons both close the screen;
                        // otherwise a toast is shown and the screen closes at once. finish does
                        // not end this method, so the profile is still stored below in both cases.
                        if (Preferences.getUserLevel().toInt() < 2) {
                            NurseDialog.Builder(this@ModifyUserActivity)
                                    .setContent("恭喜您升级为VIP2~")
                                    .setCancel("取消", View.OnClickListener { this@ModifyUserActivity.finish() })
                                    .setConfirm("知道啦", View.OnClickListener { this@ModifyUserActivity.finish() })
                                    .create().show()
                        } else {
                            ToastUtils.showShort("修改成功")
                            finish()
                        }
                        // The first entry of the response data becomes the stored profile; missing
                        // data throws here.
                        Preferences.setUserProfile(t?.data?.get(0)!!)
                        CommonUtil.updateUserInfo()
                    }
                }
            })
        }
    }

    /**
     * Builds the tag names and preselects each position whose tag_id matches, as a whole entry,
     * one of the user's comma-separated ids. For example, "2,15" selects tag "15" but not "1".
     */
    fun updateTag(data: List<TagEntity.DataBean>) {
        userTags = data
        val user = Preferences.getUserProfile()
        val tags = arrayListOf<String>()
        data.indices.forEach { pos ->
            tags.add(data[pos].tag_name)
            if (user.user_tag_ids.split(",").contains(data[pos].tag_id))
                modifyTag.selectPositions.add(pos.toString())
        }
        // post defers addTags to the view's message queue, after selectPositions has been filled.
        modifyTag.post { modifyTag.addTags(tags.toTypedArray()) }
    }

    fun getUserTag() {
        Api.format(this, Api.commonApi.getShopTab()).subscribe(object : ApiSubscriber<TagEntity>() {
            override fun onNext(t: TagEntity?) {
                // Fetched tags go to updateTag without dropping the first entry.
                if (Api.judge(t)) updateTag(t?.data!!)
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /*上传头像*/

    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        // If both permissions are held, the picker opens with a limit of one image and cacheDir as
        // its directory; otherwise they are requested with a rationale, and the annotation reruns
        // this method once they are granted.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms))
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, cacheDir, 1, null, false), REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        else EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to EasyPermissions is what triggers the callbacks below and the
        // annotated rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only the photo permission code shows the denial toast.
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER)
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) { //拍照或选图结果回调
            // The picker allows one image, so index 0 is the chosen file.
            val path: java.io.File = java.io.File(BGAPhotoPickerActivity.getSelectedImages(data)[0])
            // The crop is forced square and written to a new cacheDir file named with the current
            // milliseconds.
            UCrop.of(Uri.fromFile(path), Uri.fromFile(java.io.File(cacheDir, "${TimeUtils.getNowMills()}.jpg")))
                    .withAspectRatio(1f, 1f)
                    .start(this)
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            val resultUri = UCrop.getOutput(data) //裁剪结果回调
            // The preview updates at once, but headSrc changes only when the upload's onNext
            // fires, so a save before that still sends the old avatar.
            Glide.with(getContext()).load(resultUri).into(modifyHead)
            // If UCrop returns no output URI, this throws.
            Api.compress(this, listOf(resultUri?.path!!), object : Api.OnImageUpload {
                override fun onNext(image: String) {
                    headSrc = image
                }
            })
        }
    }
}
