/*
 * Collects an application to become a broker (name, phone, sex, place of residence, birthday, a
 * résumé and at least one life photo) and sends it in one request. initData wires each field to
 * its picker, dialog or counter. upload checks the fields and photos and hands the photos to
 * Api.compress, whose image string feeds becomeBroker, which posts the form and closes the screen
 * on success. Photos live in a nine-photo grid whose delegate callbacks start the picker or
 * preview activities, and their results come back through onActivityResult. Both the navigation
 * bar's back button and the system back button ask for confirmation before leaving.
 */
package com.live.tobebeauty.activity.mine.broker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.County
import cn.addapp.pickers.entity.Province
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnLinkageListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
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
import com.live.tobebeauty.view.NavigationBar
import com.live.tobebeauty.view.PickerView
import com.live.tobebeauty.view.dialog.NurseDialog

import java.util.Calendar
import java.util.LinkedHashMap

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the photo grid's delegate and as the EasyPermissions callback target, so the grid and
 * permission results route straight back into this activity.
 */
class NewBrokerActivity : XActivity<DPresent>(), EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.newBrokerGo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                upload()
            }
        })

        // Routes the grid's add, click and delete events to the three onClick…NinePhotoItem
        // methods below.
        findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).setDelegate(this)

        findViewById<LinearLayout>(R.id.newBrokerLiveLinear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PickerView.addressPicker(this@NewBrokerActivity, object : OnLinkageListener {
                    override fun onAddressPicked(province: Province, city: City, county: County) {
                        // Only province and city are shown, joined by two spaces, and the county
                        // is dropped. This exact text is later sent as live_place.
                        findViewById<TextView>(R.id.newBrokerLive).text = province.areaName + "  " + city.areaName
                    }
                })
            }
        })

        findViewById<LinearLayout>(R.id.newBrokerSexLinear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The picked label is written into the sex view and sent to the server unchanged.
                val sexList = arrayListOf("女", "男")
                PickerView.customPicker(this@NewBrokerActivity, sexList, object : OnItemPickListener<String> {
                    override fun onItemPicked(index: Int, item: String) {
                        findViewById<TextView>(R.id.newBrokerSex).text = item
                    }
                })
            }
        })

        findViewById<TextView>(R.id.newBrokerBirthday).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dialog opens on the current date.
                val ca = Calendar.getInstance()
                DatePickerDialog(this@NewBrokerActivity,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {

                                // The picker's month is zero-based, hence the +1, and no parts are
                                // zero-padded. For example, year 1990, month index 0 and day 5
                                // become "1990-1-5", the string later sent as birth_time.
                                findViewById<TextView>(R.id.newBrokerBirthday).text = year.toString() + "-" + (month + 1).toString() + "-" + dayOfMonth.toString()
                            }
                        },
                        ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        findViewById<EditText>(R.id.newBrokerEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Rewrites the counter after every edit. For example, 12 typed characters show
                // "12/1000字".
                findViewById<TextView>(R.id.newBrokerLength).setText("${s?.length}/1000字")
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        findViewById<NavigationBar>(R.id.newBrokerNav).setBackClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // super@NewBrokerActivity calls Activity.onBackPressed directly, which skips the
                // override below. Going through the override would just open this same dialog
                // again instead of leaving.
                NurseDialog.Builder(this@NewBrokerActivity).setTitle("放弃申请经纪人吗?").setConfirm("下次再说", object : View.OnClickListener {
                    override fun onClick(view: View) {
                        super@NewBrokerActivity.onBackPressed()
                    }
                }).setCancel("留下来", object : View.OnClickListener {
                    override fun onClick(view: View) {

                    }
                }).create().show()
            }
        })


    }


    /**
     * Validates the six text views with Kits.noEmpty and proceeds only when it returns true. The
     * photo count is checked after that, so a missing photo is reported only once the fields pass.
     */
    fun upload() {
        val nameText = findViewById<EditText>(R.id.newBrokerName)
        val phoneText = findViewById<EditText>(R.id.newBrokerPhone)
        val sexView = findViewById<TextView>(R.id.newBrokerSex)
        val liveView = findViewById<TextView>(R.id.newBrokerLive)
        val editText = findViewById<EditText>(R.id.newBrokerEditText)
        val birthdayView = findViewById<TextView>(R.id.newBrokerBirthday)
        val list = arrayOf(nameText, phoneText, sexView, liveView, editText, birthdayView)

        if (Kits.noEmpty(this, *list)) {
            if (findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).data.size == 0) {
                ToastUtils.showShort("请至少上传1张个人生活照")
            } else {
                val datas = findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).data
                // Every grid photo path goes to Api.compress, and whatever image string its
                // callback delivers is what becomeBroker sends as life_img.
                Api.compress(this, datas, object : Api.OnImageUpload {
                    override fun onNext(image: String) {
                        becomeBroker(image)
                    }

                })
            }
        }
    }

    /**
     * Builds the request body from the current view texts at call time, in LinkedHashMap insertion
     * order. user_id comes from Preferences and apply_type is always "2".
     */
    fun becomeBroker(imgUrl: String) {
        val map = LinkedHashMap<String, String>()
        map.put("user_id", Preferences.getUserID())
        map.put("id_name", findViewById<EditText>(R.id.newBrokerName).text.toString())
        map.put("telephone", findViewById<EditText>(R.id.newBrokerPhone).text.toString())
        map.put("live_place", findViewById<TextView>(R.id.newBrokerLive).text.toString())
        map.put("sex", findViewById<TextView>(R.id.newBrokerSex).text.toString())
        map.put("life_img", imgUrl)
        map.put("resume", findViewById<EditText>(R.id.newBrokerEditText).text.toString())
        map.put("apply_type", "2")
        map.put("birth_time", findViewById<TextView>(R.id.newBrokerBirthday).text.toString())
        Api.format(this, Api.commonApi.becomeBroker(map))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        // Api.judge decides whether the response counts as success. Only then does
                        // the confirmation dialog appear, and its button finishes the activity.
                        // When judge is false, nothing further happens in this method.
                        if (Api.judge(t)) {

                            NurseDialog.Builder(this@NewBrokerActivity)
                                    .isShowNurse(false)
                                    .setTitle("您已申请成为经纪人!")
                                    .setConfirm("确定", object : View.OnClickListener{
                                        override fun onClick(view: View) {
                                            finish()
                                        }

                                    })
                                    .create()
                                    .show()
                        }
                    }

                    // Network failures are passed to Api.judgeError, and the form stays open for
                    // another attempt.
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                })
    }


    /**
     * 调用拍照或图库选取图片
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        // The literal 1 in @AfterPermissionGranted matches REQUEST_CODE_PERMISSION_PHOTO_PICKER.
        // With it, EasyPermissions calls this method again once both permissions are granted,
        // which is why onPermissionsGranted can stay empty.
        val perms = Array<String>(2, { "" })
        perms[0] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        perms[1] = android.Manifest.permission.CAMERA
        // The picker opens only when both permissions are held. Otherwise they are requested,
        // and a denial shows the toast in onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, *perms)) {

            // The picker may choose only as many photos as the grid has free slots. For example, a
            // grid with a maximum of 9 that already shows 3 allows 6 more. The app's cache
            // directory is passed as the picker's directory argument.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(getContext(), cacheDir.absoluteFile, findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).itemCount,
                    null, false),
                    REQUEST_CODE_CHOOSE_PHOTO_IMAGE)
        } else {
            // The rationale text lists the two needed permissions, and the request uses the same
            // code that the annotation and onPermissionsDenied check.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    /**
     * Only denials for the photo-picker request produce this toast. Other request codes are
     * ignored.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PICKER) {
            Toast.makeText(this, "您拒绝了「图片选择」所需要的相关权限!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

        // Opens the preview on the tapped photo, passing the grid's full list as both the photos
        // and the selected set, with the current item count as the limit.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(getContext(), findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).itemCount, models, models, position,
                false), REQUEST_CODE_PHOTO_PREVIEW)
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        choicePhotoWrapper()
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Deletion acts on the grid directly by position, and no confirmation is asked.
        findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).removeItem(position)
    }

    /**
     * Intercepts the system back button so that leaving always goes through the same confirmation
     * dialog as the navigation bar. Only the "下次再说" button actually finishes the screen.
     */
    override fun onBackPressed() {
        NurseDialog.Builder(this).setTitle("放弃申请经纪人吗?").setConfirm("下次再说", object : View.OnClickListener {
            override fun onClick(view: View) {
                super@NewBrokerActivity.onBackPressed()
            }
        }).setCancel("留下来", object : View.OnClickListener {
            override fun onClick(view: View) {
            }
        }).create().show()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick result adds photos, and a preview result keeps those left selected
        // there. A cancelled pick or preview changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
            findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).addMoreData(BGAPhotoPickerActivity.getSelectedImages(data))
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA).data = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
        }
    }

    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    private val REQUEST_CODE_PHOTO_PREVIEW = 2

    /**
     * Supplies the layout whose view ids every findViewById call in this class relies on.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_new_broker
    }

    /**
     * Returns a plain DPresent, and none of this activity's shown methods call into it.
     */
    override fun newP(): IPresent? {
        return DPresent()
    }
}
