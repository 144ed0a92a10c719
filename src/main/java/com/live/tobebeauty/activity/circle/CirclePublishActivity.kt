/*
 * Collects the post text and either a photo grid or a video cover, plus an optional case and goods
 * chosen in child activities. It then uploads the media and posts all fields to publishHot.
 * initData fixes the mode by whether the "video" extra is present, and upload() reads the same
 * field again. Picker results return through onActivityResult, keyed by the request-code fields,
 * and are kept in caseId and goodsIds. After a response that Api.judge accepts, it posts a circle
 * RefreshItemEvent, sets RESULT_OK and finishes.
 */
package com.live.tobebeauty.activity.circle

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.event.RefreshItemEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.io.File

import kotlinx.android.synthetic.main.activity_circle_publish.*

import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Publishes a circle post: text with up to 9 photos (extra "images"), or with one video (extras
 * "video" and its cover "firstFrame"), optionally linked to a case and to goods.
 */
class CirclePublishActivity : XActivity<DPresent>() {

    /**
     * Request codes for the photo picker and the two child pickers; onActivityResult dispatches on
     * them.
     */
    private val CHOOSE_PHOTO = 1
    private val ADD_CASE = 2
    private val ADD_GOODS = 3
    private var video: String? = null
    /**
     * An empty string means nothing has been chosen, and publish sends these values as they stand.
     */
    private var firstFrame = ""
    private var caseId = ""
    private var goodsIds = ""

    override fun getLayoutId(): Int = R.layout.activity_circle_publish

    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        video = intent.getStringExtra("video")
        if (video != null) {
            // In video mode the cover is a local file path. It is shown here at once, and upload()
            // sends it before the video.
            firstFrame = intent.getStringExtra("firstFrame")
            circlePublishBGA.visibility = View.GONE
            circlePublishCover.visibility = View.VISIBLE
            ILFactory.getLoader().loadFile(circlePublishCover, File(firstFrame), null)
        } else {
            // Without an "images" extra the grid starts empty.
            circlePublishBGA.setData(intent.getStringArrayListExtra("images") ?: arrayListOf())
            circlePublishBGA.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
                override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
                    choicePhotoWrapper()
                }

                override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                    // Removes the tapped photo from the grid, so the next upload leaves it out.
                    sortableNinePhotoLayout?.removeItem(position)
                }

                override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                }
            })
        }
        circlePublishAddCase.setOnClickListener { startActivityForResult<AddCasesActivity>(ADD_CASE) }
        circlePublishAddGoods.setOnClickListener { startActivityForResult<AddGoodsActivity>(ADD_GOODS) }
        circlePublishNav.setRightTextClickListener { upload() }
    }

    /**
     * EasyPermissions calls this method again once request 1 is granted, and that second call
     * opens the picker.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The picker may return no more than the free slots. If the grid allows 9 and holds 4,
            // the picker allows 5.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(this, null, circlePublishBGA.maxItemCount - circlePublishBGA.itemCount, null, false), CHOOSE_PHOTO)
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", 1, *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the results to EasyPermissions is what re-runs the method annotated for request
        // code 1.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result leaves the current choices unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // New picks are appended to the grid rather than replacing it.
            CHOOSE_PHOTO -> circlePublishBGA.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
            ADD_CASE -> {
                val case = data.getSerializableExtra("caseData") as CircleListEntity.DataBean
                caseId = case.case_id
                circlePublishCase.text = case.latest_dynamic_content
            }
            ADD_GOODS -> {
                val goods = data.getStringArrayListExtra("goods")
                // Ids are sent joined by commas, so [3, 7] becomes "3,7"; an empty list clears
                // both goodsIds and the label.
                goodsIds = goods.joinToString(",")
                circlePublishGoods.text = if (goods.isEmpty()) "" else "已添加${goods.size}个商品"
            }
        }
    }

    /**
     * Photos go through compress+upload; a video uploads its cover, then the file itself.
     */
    fun upload() {
        // Publishing stops when the content field fails the Kits.noEmpty check.
        if (!Kits.noEmpty(this, circlePublishContent)) return
        // The local copy lets the null check smart-cast, so the callbacks below see a non-null
        // path.
        val video = video
        if (video == null) {
            // Photo mode passes the grid's paths to Api.compress, and the string its callback
            // returns is published as imgs_url.
            Api.compress(this, circlePublishBGA.data, object : Api.OnImageUpload {
                override fun onNext(image: String) = publish(image, "", "")
            })
        } else {
            DialogMaker.showProgressDialog(this)
            // The cover uploads first. Its returned URL is held as cover before the video upload
            // starts, so publish receives the video URL together with that cover.
            Api.uploadImages(arrayListOf(File(firstFrame)), object : Api.OnImageUpload {
                override fun onNext(image: String) {
                    val cover = image
                    // The progress dialog is shown again for the second upload.
                    DialogMaker.showProgressDialog(this@CirclePublishActivity)
                    Api.uploadImages(arrayListOf(File(video)), object : Api.OnImageUpload {
                        override fun onNext(image: String) = publish("", image, cover)
                    })
                }
            })
        }
    }

    /**
     * Every field is sent even when empty. Photo mode sends blank video and cover, and video mode
     * sends blank images.
     */
    fun publish(images: String, videoUrl: String, cover: String) {
        val map = mutableMapOf<String, String>()
        map["user_id"] = Preferences.getUserID()
        map["dynamic_content"] = circlePublishContent.text.toString()
        map["imgs_url"] = images
        map["video_url"] = videoUrl
        map["video_cover_img_url"] = cover
        map["dynamic_place"] = Preferences.city
        map["case_id"] = caseId
        map["goods_ids"] = goodsIds
        Api.format(this, Api.commonApi.publishHot(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        // The screen closes only on a response that Api.judge accepts; otherwise
                        // it stays open, with its inputs, for another try.
                        if (Api.judge(t)) {
                            ToastUtils.showShort(t?.msg)
                            BusProvider.getBus().post(RefreshItemEvent("", RefreshItemEvent.TYPE.CIRCLE))
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                })
    }
}
