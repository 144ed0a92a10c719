/*
 * Collects an after-sale request for one order: a kind picked from two radio buttons, a message, a
 * phone number, a contact name and photos held in a sortable nine-photo grid. The submit button
 * checks the three text fields, passes the grid's image paths to Api.compress, and sends its
 * resulting string with the other fields through afterMarket. The grid's delegate callbacks drive
 * the photos: adding opens the picker behind a permission check, tapping opens a preview, and
 * deleting removes the item. onActivityResult writes picker and preview results back into the
 * grid. On a successful submit the screen opens the detail page and closes.
 */
package com.live.tobebeauty.activity.mine.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_aftermarket.*
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class AftermarketActivity : XActivity<DPresent?>() ,BGASortableNinePhotoLayout.Delegate{
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER: Int = 1
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE: Int = 1
    private val REQUEST_CODE_PHOTO_PREVIEW: Int = 2
    /**
     * Holds the label text of the checked radio button, which is sent as aftermarket_type; it
     * stays empty until a button is checked.
     */
    var type = ""
    override fun initData(savedInstanceState: Bundle?) {
        aftermarketRG.setOnCheckedChangeListener { radioGroup, i ->
            when(i){
                R.id.aftermarketRT1->{
                    type = aftermarketRT1.text.toString()
                }

                R.id.aftermarketRT2->{
                    type = aftermarketRT2.text.toString()
                }
            }
        }
        // Checking the first button after the listener is set fires the listener, so type already
        // holds the first button's text before any submit.
        aftermarketRG.check(R.id.aftermarketRT1)
        aftermarketBGA.setDelegate(this)
        aftermarketGo.setOnClickListener {
            // The upload and request start only when Kits.noEmpty passes for the message, phone
            // and name fields.
            if(Kits.noEmpty(this,aftermarketEditText,aftermarketTel,aftermarketName)){
                // Api.compress receives the grid's current paths, and its single onNext string
                // becomes aftermarket_img in the request.
                Api.compress(this,aftermarketBGA.getData(),object :Api.OnImageUpload{
                    override fun onNext(image: String) {
                        afterMarket(image)
                    }
                })

            }
        }
        // The order number shown here comes from the "orderSn" extra, while the request itself
        // uses the separate "orderId" extra.
        refoundNo.text = "订单号: "+intent.getStringExtra("orderSn")
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        // The preview opens at the tapped position and passes the grid's list as both the full set
        // and the selected set, with the current item count as its limit; its result replaces the
        // grid data.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(
            context,
            aftermarketBGA.getItemCount(),
            models,
            models,
            position,
            false
        ), REQUEST_CODE_PHOTO_PREVIEW)
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<String>?
    ) {
        choicePhotoWrapper()
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: ArrayList<String>?
    ) {
        // The photo is removed from the grid only; nothing else keeps a copy, so it is simply left
        // out of the next upload.
        sortableNinePhotoLayout?.removeItem(position)
    }

    /**
     * When the user grants the permissions for request code 1, EasyPermissions calls this method
     * again, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // The picker may return only the remaining free slots; for example, a grid maximum of
            // 9 with 3 photos already added lets 6 be chosen.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(context, cacheDir.absoluteFile, aftermarketBGA.maxItemCount - aftermarketBGA.itemCount, null, false), REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        } else {
            // Without both permissions, the method shows a rationale that lists photo access and
            // the camera, then asks for them.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    /**
     * Builds the form in insertion order from the stored user id, the "orderId" extra, the chosen
     * type, the three text fields and the image string returned by compress.
     */
    fun afterMarket(image:String){
        var map = LinkedHashMap<String,String>()
        map.put("user_id",Preferences.getUserID())
        map.put("order_id",intent.getStringExtra("orderId"))
        map.put("aftermarket_type",type)
        map.put("aftermarket_message",aftermarketEditText.text.toString())
        map.put("aftermarket_img",image)
        map.put("tel",aftermarketTel.text.toString())
        map.put("contact",aftermarketName.text.toString())
        Api.format(this,Api.getCommonApi().aftermarket(map)).subscribe(object : ApiSubscriber<Entity>(){
            override fun onNext(t: Entity?) {
                // The server message is shown as a toast whether the request succeeded or not.
                ToastUtils.showShort(t?.msg)
                if( Api.REQUEST_SUCCESS == t?.result){
                    // Result code 101 tells the calling screen that a request was filed; the
                    // detail page then opens with type 2 for this order, and this form finishes so
                    // it is not returned to.
                    setResult(101)
                    startActivityForResult<RefoundAftermarketDetailActivity>(103,"type" to 2,"orderId" to intent.getStringExtra("orderId"))
                    finish()
                }
            }

            override fun onFail(error: NetError) {
                // Network and server failures go to Api.judgeError, and the form stays open so it
                // can be sent again.
                Api.judgeError(error)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picker or preview results are ignored. Request code 1 adds the chosen images
        // to the grid; the preview's result replaces them with those left selected there.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
                aftermarketBGA.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                aftermarketBGA.data = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_aftermarket

    override fun newP(): DPresent {
        return DPresent()
    }

}
