/*
 * Binds a list of case-diary entries, one card per entry, with a photo grid, a date and a text
 * field. Edits write straight back into each bound PublishCaseCacheEntity. Photo taps open a
 * camera, gallery or preview screen through the host Activity. Just before each launch, the
 * OnSelectImage callback gets the grid and its entry, so the host can route the result to that
 * card.
 */
package com.live.tobebeauty.adapter.cases

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.CameraActivity
import com.live.tobebeauty.entity.PublishCaseCacheEntity
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.BaseDialog

import java.util.Calendar

import kotlinx.android.synthetic.main.dialog_publish_inside_bottom.view.*
import kotlinx.android.synthetic.main.item_case_publish.view.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * The context must be an Activity, because every launch and permission request casts it to one.
 */
class CasePublishAdapter(context: Context) : SimpleRecAdapter<PublishCaseCacheEntity, CasePublishAdapter.ViewHolder>(context),EasyPermissions.PermissionCallbacks {
    private var textWatcher: MyWatcher? = null

    /**
     * onPermissionsDenied checks for this code to show the denial toast.
     */
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1

    /**
     * Must be set through OnSelectImage before the user taps any photo or picker option, or the
     * lateinit access throws.
     */
    lateinit private var onselect: OnSelectImage

     /**
      * Request code used when launching the photo preview screen.
      */
     internal val REQUEST_CODE_PHOTO_PREVIEW: Int = 2

    /**
     * Request code used when launching CameraActivity.
     */
    private val TAKEPICTURE: Int = 6


    /**
     * Every bind fills the card from data[position] and attaches listeners that write edits back
     * into that same entry.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Keeps this holder out of recycling, so the watcher and listeners attached below stay
        // with this row's entry.
        holder.setIsRecyclable(false)
        with(holder.itemView) {

            //第几次日记
            itemCasePublishIndex.text = "第${position + 1}次日记"
            //用户id
            data[position].user_id = Preferences.userID

            // The cast requires images to be an ArrayList, or it throws ClassCastException.
            itemCasePublishBGA.setData(data[position].images as ArrayList<String>)
            itemCasePublishBGA.setDelegate(object : BGASortableNinePhotoLayout.Delegate {

                override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position_: Int, model: String?, models: ArrayList<String>?) {
                    // Reports the grid and entry before opening the preview so the host can match
                    // the returned result.
                    onselect.select(itemCasePublishBGA, data[position])
                    (this@with.context as Activity).startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this@with.context, itemCasePublishBGA.itemCount, models, models, position_, false), REQUEST_CODE_PHOTO_PREVIEW)
                }

                override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View?, index: Int, models: ArrayList<String>?) {
                    // Passes the adapter position of the card, not the index of the tapped photo.
                    initDialog(sortableNinePhotoLayout,position)
                }

                override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

                    sortableNinePhotoLayout?.removeItem(position)
                }

            })

            // Today's date is both the default for a new entry and the date the picker opens on.
            val cal: Calendar = Calendar.getInstance()
            val year: Int = cal[Calendar.YEAR]
            val month: Int = cal[Calendar.MONTH]
            val day: Int = cal[Calendar.DAY_OF_MONTH]


            //create_time没初始化的时候
            if (data[position].create_time.isEmpty()) {
                // Calendar months start at 0, so month index 2 is shown and stored as 3. The
                // stored form is year-month-day without zero padding.
                itemCasePublishDate.text = "$year" + "年" + (month+1) + "月" + day + "日"
                data[position].create_time = "$year" + "-" + (month+1) + "-" + day
            } else {
                // Expects at least three dash-separated parts, or the indexing below throws.
                val time = data[position].create_time.split("-")
                itemCasePublishDate.text = time[0] + "年" + time[1] + "月" + time[2] + "日"

            }

            /**
             * 日期选择器
             */
            itemCasePublishDate.setOnClickListener {
                //日期数据选择器
                val picker = DatePickerDialog(this@with.context, 0, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                    itemCasePublishDate.text = "$year" + "年" + (month + 1) + "月" + day + "日"

                    // Writing back into the entry keeps the picked date when the card is rebound.
                    data[position].create_time = "$year" + "-" + (month + 1) + "-" + day
                }, year, month, day)

                picker.show()
            }

            itemCasePublishContent.isFocusableInTouchMode=true
            itemCasePublishContent.isFocusable=true
            // The watcher copies every edit into this entry's dynamic_content.
            itemCasePublishContent.addTextChangedListener(MyWatcher(data[position]))

            itemCasePublishContent.clearFocus()
            // The watcher is already attached here, so setting the text writes the same value back
            // into the entry.
            itemCasePublishContent.setText(data[position].dynamic_content)
            // Puts the cursor after the last character.
            itemCasePublishContent.setSelection(itemCasePublishContent.text.length)


        }

    }

    /**
     * Shows a bottom dialog offering camera, gallery or cancel for the given grid and card
     * position, and closes it after any choice.
     */
    internal fun initDialog(nicePick: BGASortableNinePhotoLayout,position: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_publish_inside_bottom, null)
        val dialog = BaseDialog(context, view)

        dialog.show()

        view.run {

            publishDialogCamera.setOnClickListener {

                takepictureWrapper(nicePick,position)
                dialog.dismiss()
            }

            publishDialogLocalPhoto.setOnClickListener {
                choicePhotoWrapper(nicePick,position)
                dialog.dismiss()
            }


            publishDialogCancel.setOnClickListener { dialog.dismiss() }
        }
    }

    /**
     * 显示多张选择图片界面
     */
    private fun choicePhotoWrapper(nicePick: BGASortableNinePhotoLayout,position: Int) {
        // Gallery picking also requires both storage and camera permission.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The picker limit is the grid's free slots; for example, a maximum of 9 with 4 photos
        // shown allows 5.
        if (EasyPermissions.hasPermissions(context, *perms)) {


            (context as Activity).startActivityForResult(BGAPhotoPickerActivity.newIntent(context, null, nicePick.maxItemCount - nicePick.itemCount, null, false), REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
            onselect.select(nicePick,data[position])
        } else {
            // The adapter gets no system callback itself, so the outcome reaches it only if the
            // host forwards it to onRequestPermissionsResult.
            EasyPermissions.requestPermissions(context as Activity, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    /*
    * 调用摄像头
    * */
    private fun takepictureWrapper(nicePick: BGASortableNinePhotoLayout,position: Int) {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(context as Activity, *perms)) {
            val intent = Intent(context as Activity, CameraActivity::class.java)

            intent.putExtra("needJump", false)
            // The extras tell CameraActivity not to jump elsewhere and which capture type to use.
            intent.putExtra("currentType", 1 shl 8 or 1)

            (context as Activity).startActivityForResult(intent, TAKEPICTURE)
           // Reports the grid and entry so the host can attach the captured photo to this card.
           onselect.select(nicePick,data[position])
        } else {
            EasyPermissions.requestPermissions(context as Activity, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this adapter.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Granting starts nothing, so the user must tap the option again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {

            Toast.makeText(context, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Bound to one entry for its whole life, copying the full text after each change.
     */
    inner class MyWatcher(var bean: PublishCaseCacheEntity) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            bean.dynamic_content = s.toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun newViewHolder(itemView: View): ViewHolder {
        return CasePublishAdapter.ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_case_publish
    }
    /**
     * The host registers its photo-routing callback here.
     */
    fun OnSelectImage(selectImage: OnSelectImage){
        onselect=selectImage
    }


    /**
     * The callback receives the grid and its entry just before a preview, gallery or camera screen
     * starts.
     */
    interface OnSelectImage{
        fun select(nicePick: BGASortableNinePhotoLayout,data:PublishCaseCacheEntity)
    }

}
