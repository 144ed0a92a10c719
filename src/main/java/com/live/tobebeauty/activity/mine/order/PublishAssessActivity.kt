/*
 * Lets the user review an order by giving five star ratings, writing text and attaching photos. It
 * can also post a follow-up comment on an order that already has a review. On start, isChase asks
 * the server whether the order was already reviewed; if so, updateUI hides the scoring area and
 * moves publishing to the navigation bar's right text. Either path compresses the chosen photos
 * through Api.compress and passes the result string to publish. publish sends the scores only when
 * isChase is false, then opens AssessSuccessActivity and closes this screen. Photos come from
 * BGAPhotoPicker through onActivityResult, once EasyPermissions has granted storage and camera
 * access.
 */
package com.live.tobebeauty.activity.mine.order

import android.Manifest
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
import kotlinx.android.synthetic.main.activity_publish_assess.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class PublishAssessActivity :XActivity<DPresent>(),
        BGASortableNinePhotoLayout.Delegate, EasyPermissions.PermissionCallbacks {
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_CODE_SELECT_IMAGE = 5
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    private val REQUEST_CODE_PHOTO_PREVIEW = 2
    override fun getLayoutId(): Int {
        return R.layout.activity_publish_assess
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun initData(savedInstanceState: Bundle?) {

        ILFactory.getLoader().loadNet(assessImage,intent.getStringExtra("goodsImg"))

        assessGo.setOnClickListener {
            upload()

        }

        assessEditText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against a 300-character limit, e.g. 42 characters gives
                // "42/300字".
                assessContentLength.setText(""+s?.length+"/300字")
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        assessBGA.setDelegate(this)

        isChase()

    }
    /**
     * Stays false until the isChase reply arrives. A publish made before then sends the full set
     * of scores.
     */
    var isChase = false
    /**
     * Opens the picker only when both storage and camera permissions are held. Otherwise it asks
     * for them, and the annotation brings control back here after they are granted.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA) // 图片选择需要读取存储卡和相机权限
        if (EasyPermissions.hasPermissions(getContext(), *perms)) {
            startActivityForResult(BGAPhotoPickerActivity.newIntent(getContext(),
                    null, 3, null, false), REQUEST_CODE_SELECT_IMAGE)
        } else {
            EasyPermissions.requestPermissions(getContext(), "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

        // The photo layout's current item count is passed as the selection limit, and the shown
        // photos are both the selection and the preview set. The returned selection therefore
        // replaces the layout's data.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(getContext(), findViewById<BGASortableNinePhotoLayout>(R.id.assessBGA).getItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW)
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        choicePhotoWrapper()
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        sortableNinePhotoLayout?.removeItem(position)
    }



    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker result is appended to the photos already shown, while a preview result replaces
        // the whole list, so photos deselected in preview are dropped.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_IMAGE) assessBGA.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PHOTO_PREVIEW) assessBGA.data = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
    }

    /**
     * A rating of 0f means that star bar was never set, so all five bars must be non-zero and the
     * text non-empty before photos are compressed and publish is called.
     */
    fun upload(){
        if(assessTotalStar.rating==0f
                ||assessEnvirment.rating==0f
                ||assessProfession.rating==0f
                ||assessService.rating==0f
                ||assessEffect.rating==0f
                ){
            ToastUtils.showShort("别忘记打分哦~")
        }else{

            if(assessEditText.text.toString().length==0){
                ToastUtils.showShort("请填写评论内容")
            }else{

                Api.compress(this,assessBGA.data,object :Api.OnImageUpload{
                    override fun onNext(image: String) {

                        publish(image)

                    }

                })
            }

        }
    }

    /**
     * Order, user and goods ids come from the intent extras, and imgs is the string that
     * Api.compress hands back.
     */
    fun publish(imgs:String){
        val param = LinkedHashMap<String, String>()
        param.put("order_id", intent.getStringExtra("orderId"))
        param.put("user_id", Preferences.getUserID())
        param.put("goods_id", intent.getStringExtra("goodsId"))
        param.put("content", assessEditText.text.toString())
        param.put("imgs", imgs)

        // Scores are sent only for a first review. Each float rating becomes a string, e.g. 4f
        // becomes "4.0". The anonymity flag is sent as "1" or "0".
        if(isChase==false){
            param.put("evaluate_score", assessTotalStar.rating.toString())
            param.put("evaluate_score_envir", assessEnvirment.rating.toString())
            param.put("evaluate_score_major", assessProfession.rating.toString())
            param.put("evaluate_score_service", assessService.rating.toString())
            param.put("evaluate_score_effect", assessEffect.rating.toString())
            param.put("is_anonymous", if(assessAnno.isChecked()) "1" else "0")
        }

        Api.format(this,Api.commonApi.orderAssess(param)).subscribe(object :ApiSubscriber<Entity>(){
            override fun onNext(t: Entity?) {
                if(Api.judge(t)){
                    ToastUtils.showShort("评价成功")
                    // Success is decided by Api.judge on the reply. On failure the user stays on
                    // this screen with their input kept.
                    startActivity<AssessSuccessActivity>()

                    finish()
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }

    /**
     * Switches the screen into follow-up mode. The nav right text checks only that the text is
     * non-empty, because the scoring area is hidden and publish skips the scores when isChase is
     * true.
     */
    fun updateUI(score:String){
        assessScore.visibility = View.GONE
        assessNav.setRightText("发表追评")
        assessNav.setRightTextClickListener(object :View.OnClickListener{
            override fun onClick(it: View?) {
                if(assessEditText.text.toString().length==0){
                    ToastUtils.showShort("请填写评论内容")
                }else{

                    Api.compress(this@PublishAssessActivity,assessBGA.data,object :Api.OnImageUpload{
                        override fun onNext(image: String) {

                            publish(image)

                        }

                    })
                }
            }


        })

        // An empty score leaves the total star bar unchanged. Otherwise the previous score is
        // shown, e.g. "4.5" sets 4.5 stars, and the bar stops responding to clicks.
        if(score.length>0){
            assessTotalStar.rating =score.toFloat()
        }
        assessTotalStar.isClickable = false

    }

    /**
     * Reads only the first element of the reply's data. The order counts as already reviewed only
     * when its is_chase equals "1"; a null value compares as not equal, which leaves the
     * first-review form in place.
     */
    fun isChase(){
        Api.format(this,Api.commonApi.isChase(intent.getStringExtra("orderId"))).subscribe(object :ApiSubscriber<Entity>(){
            override fun onNext(t: Entity?) {
                if(Api.judge(t)){
                    isChase = t?.data?.get(0)?.is_chase.equals("1")

                    if(isChase){
                        updateUI(t?.data?.get(0)?.evaluate_score!!)
                    }

                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

        })
    }
}
