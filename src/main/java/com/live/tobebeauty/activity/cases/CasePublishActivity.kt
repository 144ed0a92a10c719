/*
 * Builds a surgery case post from six fixed before and after photos, a surgery date, a title, up
 * to ten diary entries held by CasePublishAdapter, and tags and goods picked on other screens.
 * Each picker or sub-screen reports back through onActivityResult by request code. currentType
 * routes a single picked photo to its slot, while checkData, set by the adapter callback, receives
 * diary photos. Form state goes into the Bundle in onSaveInstanceState and is read back at the end
 * of initData. Publishing runs uploadimg, which validates, uploads diary photos, then before
 * photos, then after photos, and finally calls publish to post the map.
 */
package com.live.tobebeauty.activity.cases

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.addapp.pickers.picker.DatePicker
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import co.lujun.androidtagview.TagContainerLayout

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.cases.CasePublishAdapter
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.PublishCaseCacheEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.NavigationBar

import java.io.File
import java.net.URLEncoder
import java.util.Calendar

import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class CasePublishActivity : XActivity<DPresent>() {

    /**
     * Filled in initData from the footer view and rewritten when the tag screen returns; its tags
     * are also passed back out when that screen is opened again.
     */
    lateinit var selectTagsFlow: TagContainerLayout
    /**
     * Shows images of the goods picked on the order screen; replaced from the goodsImgs extra when
     * that screen returns.
     */
    lateinit var selectBGA: BGANinePhotoLayout

    /**
     * Saves photo paths, both date forms, diary entries, title and selected ids so initData can
     * rebuild the form after recreation. The casts require beforeImages and afterImages to be
     * ArrayLists and the adapter's entries to be Parcelable, otherwise saving throws.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            outState.putStringArrayList("before", beforeImages as ArrayList<String>)
            outState.putStringArrayList("after", afterImages as ArrayList<String>)
            outState.putString("dateText", findViewById<TextView>(R.id.casePublishSurgeryDate).text.toString())
            outState.putString("surgeryDate", surgeryDate)
            outState.putParcelableArrayList("adapterData", adapter.dataSource as ArrayList<out Parcelable>)
            outState.putString("caseTitle", findViewById<EditText>(R.id.casePublishTitle).text.toString())
            outState.putString("goodsID", map["goods_ids"])
            outState.putString("tagID", map["tag_ids"])
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Wires the header, list and footer and adds the first empty diary entry. Then, if a Bundle is
     * given, it overwrites that default state with the saved one.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Empty defaults keep the !! lookups in the tag and order click handlers from throwing
        // before anything is picked, and let uploadimg treat an empty tag_ids as nothing selected.
        map["tag_ids"] = ""
        map["goods_ids"] = ""

        adapter = CasePublishAdapter(this)
        // The adapter reports which entry's photo layout and data asked for photos, so
        // onActivityResult knows where to write the picked images.
        adapter.OnSelectImage(object : CasePublishAdapter.OnSelectImage {
            override fun select(nicePick: BGASortableNinePhotoLayout, data: PublishCaseCacheEntity) {
                ninePick = nicePick
                checkData = data
            }
        })

        // Back in the navigation bar goes through the same confirm dialog as the hardware back
        // key.
        findViewById<NavigationBar>(R.id.casePublishNav).setBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAlert()
            }

        })

        findViewById<XRecyclerView>(R.id.casePublishRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.casePublishRec).adapter = XRecyclerAdapter<CasePublishAdapter.ViewHolder>(adapter)

        val head = LayoutInflater.from(this).inflate(R.layout.head_case_publish, null)

        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DATE)
        // Calendar.MONTH is zero based, so one is added: a month index of 2 is stored as 3.
        // surgeryDate holds the year-month-day form sent to the server, while the header shows the
        // Chinese form; neither pads single digits.
        surgeryDate = "$year-${month + 1}-$day"
        head.findViewById<TextView>(R.id.casePublishSurgeryDate)
                .text = "${year}年${month + 1}月$day" + "日"
        head.findViewById<LinearLayout>(R.id.casePublishSurgeryDateModify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker spans from the start of 2016 to today and opens on today; its months
                // are one based, so the current month gets the same plus one.
                val picker: DatePicker = DatePicker(this@CasePublishActivity, 0)
                picker.setCanLoop(false)
                picker.setWheelModeEnable(true)
                picker.setRangeStart(2016, 1, 1)
                picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1,
                        Calendar.getInstance().get(Calendar.DATE))
                picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH) + 1,
                        Calendar.getInstance().get(Calendar.DATE))
                picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
                    // Replaces both the shown text and surgeryDate with the picked strings,
                    // keeping the two in step.
                    override fun onDatePicked(year: String?, month: String?, day: String?) {
                        head.findViewById<TextView>(R.id.casePublishSurgeryDate).text = year.toString() + "年" + month + "月" + day + "日"
                        surgeryDate = year.toString() + "-" + month + "-" + day
                    }

                })
                picker.show()
            }

        })

        // Each of the six photo slots records its ImageType before opening the picker, because
        // onActivityResult relies on currentType to know which view and list entry to fill.
        head.findViewById<ImageView>(R.id.casePublishBeforeFront).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.BEFORE_FRONT
                choicePhotoWrapper()
            }

        })

        head.findViewById<ImageView>(R.id.casePublishBeforeQuarter).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.BEFORE_QUARTER
                choicePhotoWrapper()
            }

        })

        head.findViewById<ImageView>(R.id.casePublishBeforeSide).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.BEFORE_SIDE
                choicePhotoWrapper()
            }

        })

        head.findViewById<ImageView>(R.id.casePublishAfterFront).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.AFTER_FRONT
                choicePhotoWrapper()
            }

        })

        head.findViewById<ImageView>(R.id.casePublishAfterQuarter).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.AFTER_QUARTER
                choicePhotoWrapper()
            }

        })

        head.findViewById<ImageView>(R.id.casePublishAfterSide).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                currentType = ImageType.AFTER_SIDE
                choicePhotoWrapper()
            }

        })

        val foot = LayoutInflater.from(this).inflate(R.layout.foot_case_publish, null)
        selectTagsFlow = foot.findViewById<TagContainerLayout>(R.id.casePublishTags)
        selectBGA = foot.findViewById<BGANinePhotoLayout>(R.id.casePublishBGA)
        foot.findViewById<TextView>(R.id.casePublishAddCircle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Caps the diary at ten entries; a tap beyond that only shows a toast.
                if (adapter.dataSource.size < 10) {
                    adapter.addData(arrayListOf(PublishCaseCacheEntity()))
                } else {
                    ToastUtils.showShort("最多添加10条日记")
                }
            }

        })
        foot.findViewById<LinearLayout>(R.id.casePublishAddTag).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the current comma-joined ids and shown tags so the tag screen starts from
                // the present selection; the result arrives under ADDTAGS.
                startActivityForResult<CaseAddTagsActivity>(ADDTAGS, "tagIds" to map["tag_ids"]!!, "tags" to selectTagsFlow.tags)
            }

        })
        foot.findViewById<LinearLayout>(R.id.casePublishAddOrder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the current goods ids and images the same way; the result arrives under
                // ADDORDERS.
                startActivityForResult<CaseAddOrdersActivity>(ADDORDERS, "goodsIds" to map["goods_ids"]!!, "goodsImgs" to foot.findViewById<BGANinePhotoLayout>(R.id.casePublishBGA).data)
            }

        })

        // Header and footer must be attached before the restore below, since it looks up their
        // views through the activity's findViewById.
        findViewById<LinearLayout>(R.id.casePublishHead).addView(head)
        findViewById<LinearLayout>(R.id.casePublishFoot).addView(foot)

        // Starts the diary list with one empty entry; a restored Bundle replaces the whole list.
        adapter.addData(arrayListOf(PublishCaseCacheEntity()))

        // The navigation bar's right text starts validation and upload.
        findViewById<NavigationBar>(R.id.casePublishNav).setRightTextClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uploadimg()
            }

        })

        // Restoring reads indices 0 to 2, which holds because the saved lists come from
        // three-element lists that are only written by index. An empty path means that slot was
        // never filled, so its view is left alone.
        if (savedInstanceState != null) {
            beforeImages = savedInstanceState.getStringArrayList("before")
            afterImages = savedInstanceState.getStringArrayList("after")
            if (beforeImages[0].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeFront), File(beforeImages[0]), null)
            }
            if (beforeImages[1].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeQuarter), File(beforeImages[1]), null)
            }
            if (beforeImages[2].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeSide), File(beforeImages[2]), null)
            }
            if (afterImages[0].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterFront), File(afterImages[0]), null)
            }
            if (afterImages[1].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterQuarter), File(afterImages[1]), null)
            }
            if (afterImages[2].isNotEmpty()) {
                ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterSide), File(afterImages[2]), null)
            }
            findViewById<TextView>(R.id.casePublishSurgeryDate).text = savedInstanceState.getString("dateText")
            surgeryDate = savedInstanceState.getString("surgeryDate")
            adapter.setData(savedInstanceState.getParcelableArrayList("adapterData"))
            findViewById<EditText>(R.id.casePublishTitle).setText(savedInstanceState.getString("caseTitle"))
            map["goods_ids"] = savedInstanceState.getString("goodsID")
            map["tag_ids"] = savedInstanceState.getString("tagID")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_case_publish

    override fun newP(): DPresent? = DPresent()

    /**
     * These are set by the adapter callback when an entry asks for photos or previews them. Picks
     * for that entry are appended to checkData, a preview's result replaces its photos, and if no
     * entry has asked yet, nothing is changed.
     */
    var ninePick: BGASortableNinePhotoLayout? = null
    lateinit var adapter: CasePublishAdapter
    var checkData: PublishCaseCacheEntity? = null
    private val REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1
    private val REQUEST_CODE_SELECT_IMAGE = 5
    private val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
    private val REQUEST_CODE_PHOTO_PREVIEW = 2
    private val TAKEPICTURE = 6

    private val ADDTAGS = 3
    internal val ADDORDERS = 4
    /**
     * Collects the request parameters for publishCase. tag_ids and goods_ids are filled as the
     * user picks, and publish adds the remaining keys just before posting.
     */
    var map: MutableMap<String, String> = mutableMapOf()


    /**
     * Slot order is front, quarter, side; an empty string marks a slot without a photo, which
     * uploadimg rejects.
     */
    var beforeImages: MutableList<String> = mutableListOf("", "", "")
    var afterImages: MutableList<String> = mutableListOf("", "", "")
    /**
     * Set by the header slot clicks before the single-photo picker opens; while null, a picked
     * photo is not stored anywhere.
     */
    var currentType: ImageType? = null
    var surgeryDate = ""


    // 1 = REQUEST_CODE_PERMISSION_PHOTO_PICKER
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        // Needs both storage and camera permission. If they are missing, EasyPermissions asks with
        // request code 1, and the AfterPermissionGranted annotation calls this method again once
        // they are granted, so the picker then opens without another tap.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(context, *perms)) {
            // Passes 1 as the choose count; the result comes back under REQUEST_CODE_SELECT_IMAGE.
            startActivityForResult(BGAPhotoPickerActivity.newIntent(context, null, 1, null, false), REQUEST_CODE_SELECT_IMAGE)
        } else {
            EasyPermissions.requestPermissions(context, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", REQUEST_CODE_PERMISSION_PHOTO_PICKER, *perms)
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or sub-screen leaves all state
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
                (checkData?.images as ArrayList<String>?)?.addAll(BGAPhotoPickerActivity.getSelectedImages(data))
                adapter.notifyDataSetChanged()
            } else if (requestCode == TAKEPICTURE) {
                (checkData?.images as ArrayList<String>?)?.addAll(data?.getStringArrayListExtra("images")!!)
                adapter.notifyDataSetChanged()
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                checkData?.images = BGAPhotoPickerPreviewActivity.getSelectedImages(data)
                adapter.notifyDataSetChanged()
            } else if (requestCode == ADDTAGS) {
                var tagIds = data?.getStringArrayListExtra("tagIds")
                // A returned list such as ["3", "7"] becomes "3,7". Missing data or a missing list
                // clears the ids to an empty string, which uploadimg then rejects.
                map["tag_ids"] = if (data != null && tagIds != null) tagIds.joinToString(",") else ""
                selectTagsFlow.tags = data?.getStringArrayListExtra("tags")
            } else if (requestCode == ADDORDERS) {
                var goodsIds = data?.getStringArrayListExtra("goodsIds")
                // Goods ids are joined the same way, but unlike tags an empty value does not stop
                // publishing.
                map["goods_ids"] = if (data != null && goodsIds != null) goodsIds.joinToString(",") else ""
                selectBGA.data = data?.getStringArrayListExtra("goodsImgs")

            } else if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
                // Only the first selected path is used; the when below shows it in the slot named
                // by currentType and stores it at the matching index.
                val path = BGAPhotoPickerActivity.getSelectedImages(data)[0]
                when (currentType) {
                    CasePublishActivity.ImageType.BEFORE_FRONT -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeFront), File(path), null)
                        beforeImages[0] = path
                    }
                    CasePublishActivity.ImageType.BEFORE_QUARTER -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeQuarter), File(path), null)
                        beforeImages[1] = path
                    }
                    CasePublishActivity.ImageType.BEFORE_SIDE -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishBeforeSide), File(path), null)
                        beforeImages[2] = path
                    }
                    CasePublishActivity.ImageType.AFTER_FRONT -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterFront), File(path), null)
                        afterImages[0] = path
                    }
                    CasePublishActivity.ImageType.AFTER_QUARTER -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterQuarter), File(path), null)
                        afterImages[1] = path
                    }
                    CasePublishActivity.ImageType.AFTER_SIDE -> {
                        ILFactory.getLoader().loadFile(findViewById<ImageView>(R.id.casePublishAfterSide), File(path), null)
                        afterImages[2] = path
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Names the six header photo slots: BEFORE values write beforeImages and AFTER values write
     * afterImages, at index 0, 1 or 2.
     */
    enum class ImageType {
        BEFORE_FRONT,
        BEFORE_QUARTER,
        BEFORE_SIDE,
        AFTER_FRONT,
        AFTER_QUARTER,
        AFTER_SIDE
    }

    /**
     * 校验内容后上传图片并发布
     */
    fun uploadimg() {
        // Kits.noEmpty checks the title field; when it fails, publishing stops here.
        if (!Kits.noEmpty(this, findViewById<EditText>(R.id.casePublishTitle))) {
            return
        }
        // map is inline, so the return inside it leaves uploadimg at the first empty slot, after
        // one toast.
        beforeImages.map {
            if (it.isEmpty()) {
                ToastUtils.showShort("请补充术前图片")
                return
            }
        }
        afterImages.map {
            if (it.isEmpty()) {
                ToastUtils.showShort("请补充术后图片")
                return
            }
        }
        // Tags are required; an empty or missing tag_ids stops publishing.
        if (map["tag_ids"].isNullOrEmpty()) {
            ToastUtils.showShort("请选择相关标签")
            return
        }
        // Every diary entry needs at least one photo and some text; the first entry missing either
        // stops publishing.
        adapter.dataSource.map {
            if (it.images.size == 0) {
                ToastUtils.showShort("请补充日记照片")
                return
            }
            if (it.dynamic_content.isEmpty()) {
                ToastUtils.showShort("请补充日记内容")
                return
            }
        }

        // count is the number of entries with photos, which after the checks above equals the
        // number of entries. Each onNext stores its result in that entry's imgs_url and bumps
        // finishCount. With three entries, the third result makes finishCount equal 3 and starts
        // the before upload.
        var count = 0
        var finishCount = 0

        adapter.dataSource.map { item ->
            if (item.images.size > 0) {
                count += 1
            }
            Api.compress(this, item.images, object : Api.OnImageUpload {
                override fun onNext(image: String) {
                    item.imgs_url = image
                    finishCount += 1
                    if (finishCount == count) {
                        // Before and after uploads are nested so that publish runs only once both
                        // results are in hand.
                        Api.compress(this@CasePublishActivity, beforeImages, object : Api.OnImageUpload {
                            override fun onNext(image: String) {
                                var before = image
                                Api.compress(this@CasePublishActivity, afterImages, object : Api.OnImageUpload {
                                    override fun onNext(image: String) {
                                        publish(before, image)
                                    }
                                })
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Completes the request map with the user, title, surgery date, uploaded photo results and
     * city, then posts it.
     */
    fun publish(before: String, after: String) {
        map["user_id"] = Preferences.getUserID()
        map["case_title"] = findViewById<EditText>(R.id.casePublishTitle).text.toString()
        map["surgery_time"] = surgeryDate
        map["before_surgery_img"] = before
        map["after_surgery_img"] = after
        map["case_place"] = Preferences.city
        val gson = Gson()
        // Diary entries, with imgs_url set by uploadimg, go out as JSON that is URL-encoded with
        // the platform default charset.
        val dynamic = URLEncoder.encode(gson.toJson(adapter.dataSource))
        map["dynamic_data"] = dynamic

        Api.format(this, Api.commonApi.publishCase(map))
                .subscribe(
                        object : ApiSubscriber<Entity>() {
                            // Network failures are handed to Api.judgeError, and the form stays
                            // open.
                            override fun onFail(error: NetError) {
                                Api.judgeError(error)
                            }

                            override fun onNext(t: Entity?) {
                                // Only a result equal to Api.REQUEST_SUCCESS shows the server
                                // message and closes the screen; any other result keeps the form
                                // open with no message.
                                if (Api.REQUEST_SUCCESS == t?.result) {
                                    ToastUtils.showShort(t?.msg)
                                    finish()
                                }
                            }
                        }
                )
    }

    /**
     * Confirms before leaving, since nothing on this screen is stored. The positive button
     * finishes the activity and the negative one only closes the dialog.
     */
    fun showAlert() {
        AlertDialog.Builder(this@CasePublishActivity).setMessage("返回后未保存的内容将会丢失, 要返回吗?")
                .setPositiveButton("返回", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        finish()
                    }

                })
                .setNegativeButton("取消", null)
                .create()
                .show()
    }

    /**
     * Back is routed to the dialog, so the hardware key never closes the screen directly.
     */
    override fun onBackPressed() {
        showAlert()
    }

}
