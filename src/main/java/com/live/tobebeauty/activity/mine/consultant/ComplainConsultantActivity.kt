/*
 * Lets the user file a complaint against a consultant, showing the consultant's picture, name and
 * job from intent extras and collecting text, contact details and photos. The photo grid runs its
 * own flow through the delegate callbacks: adding checks storage and camera permission and opens
 * the picker, tapping opens a preview, and both screens report back through onActivityResult,
 * where their request codes tell them apart. Submitting first checks the three text fields, then
 * has Api.compress process the grid's photos, and only when it reports a string does addComplain
 * post that string with the other fields.
 */
package com.live.tobebeauty.activity.mine.consultant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.kits.Kits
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

import kotlinx.android.synthetic.main.activity_complain_consultant.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 投诉顾问
 */
class ComplainConsultantActivity:XActivity<DPresent>(), BGASortableNinePhotoLayout.Delegate,
    EasyPermissions.PermissionCallbacks{

    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1

    /**
     * Kept distinct from REQUEST_CODE_PHOTO_PREVIEW so onActivityResult can tell picker results,
     * which are appended, from preview results.
     */
    private val REQUEST_CODE_SELECT_IMAGE = 5

    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1

    /**
     * The preview screen gives back the photos left selected there, which replace the grid's.
     */
    private val REQUEST_CODE_PHOTO_PREVIEW = 2

    override fun getLayoutId(): Int = R.layout.activity_complain_consultant

    override fun newP(): IPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        //获取顾问头像
        ILFactory.getLoader().loadNet(complainImage,intent.getStringExtra("head"))
        //获取顾问名称/职位
        complainName.text = intent.getStringExtra("name")
        complainPosition.text = intent.getStringExtra("job")
        //编辑框输入
        complainEditText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Updates the counter after each edit, e.g. 12 characters shows as 12/300字.
                complainEditLength.text = "${s?.length}/300字"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        //图片点击事件
        complainBGA.setDelegate(this)
        //提交
        complainGo.setOnClickListener {
            upload()
        }
    }

    /**
     * 上传信息
     */
    fun upload(){
        // Description, contact name and phone must all be filled before any photo work starts.
        val notNullArray = arrayOf(complainEditText,complainContact,complainTel)
        if (Kits.noEmpty(this,*notNullArray)){
            //压缩并上传图片，再提交投诉信息
            Api.compress(this,complainBGA.data,object :Api.OnImageUpload{
                override fun onNext(image: String) {
                    addComplain(image)
                }
            })
        }
    }

    fun addComplain(imgUrl:String){
        // A fresh map per submission, so no field carries over from an earlier attempt.
        val map = mutableMapOf<String,String>()
        map["user_id"] = Preferences.userID
        map["adviser_id"] = intent.getStringExtra("consultantId")
        map["content"] = complainEditText.text.toString()
        // Holds whatever single string Api.compress reported for the grid's photos.
        map["desc_img"] = imgUrl
        map["contact_name"] = complainContact.text.toString()
        map["contact_phone"] = complainTel.text.toString()
        Api.format(this, Api.commonApi.addConsultantComplain(map))
            .subscribe(object :ApiSubscriber<Entity>(){
                override fun onNext(t: Entity?) {
                    ToastUtils.showShort(t?.msg)
                    // The message is toasted in every case, but the screen closes only when
                    // Api.judge accepts the response.
                    if (Api.judge(t)) finish()
                }

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

            })
    }

    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        if (EasyPermissions.hasPermissions(getContext(), *perms)) {
            // Passes 3 as the most photos the picker allows, with none preselected; the result
            // returns under REQUEST_CODE_SELECT_IMAGE.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(context, null, 3, null, false), REQUEST_CODE_SELECT_IMAGE)
        } else {
            // The rationale names both needs; if the user refuses, onPermissionsDenied shows a
            // toast for this request code.
            EasyPermissions.requestPermissions(context, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Opens the preview at the tapped position with the grid's current photos as both shown
        // and selected, and the grid's item count as the limit.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(context, complainBGA.itemCount, models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW)
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        choicePhotoWrapper()
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Deleting only edits the grid; nothing is sent until submission.
        sortableNinePhotoLayout?.removeItem(position)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results and other request codes fall through untouched; picker results go through
        // addMoreData, so photos already in the grid stay and new picks are appended.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_IMAGE) {
            complainBGA.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            complainBGA.data = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
        }
    }
}
