/*
 * Shows a full-width two-level province and city picker under an anchor view, sized to reach the
 * bottom of the screen, and reports the tapped city name through a listener before closing itself.
 * init builds the list data with a current-city group placed first, links the left list to the
 * right list, and must run before the popup is shown. locate can call init with a one-shot AMap
 * location fix once the needed permissions are granted. The nested LeftAdapter and RightAdapter
 * drive a separate tag picker: the left one keeps a single highlighted row and hands that row's
 * second-level tags to a listener, and the right one opens BuyAllActivity with the tapped tag.
 */
package com.live.tobebeauty.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow

import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.Province
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import co.lujun.androidtagview.TagView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.adapter.dropdown.DoubleLeftListAdapter
import com.live.tobebeauty.adapter.dropdown.DoubleRightListAdapter
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.util.CommonUtil

import kotlinx.android.synthetic.main.item_circle_add_good_list.view.*
import kotlinx.android.synthetic.main.popupwindow_tag_right_item.view.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class CityPopupWindow : PopupWindow() {
    /**
     * Must be assigned before a city in the right list is tapped, because the click handler reads
     * it and a lateinit property that was never set throws.
     */
    lateinit var onClickCityListener: OnClickCityListener
    fun init(context: Context, currentCity: String) {
        val data=CommonUtil.addCityWithHotCity(context)
        // Builds a synthetic group holding only the given city and inserts it at index 0, so every
        // other group moves down one and a left-list index i maps straight to data[i].
        val locate=Province()
        locate.areaName="当前城市"
        val city = City()
        city.areaName=currentCity
        locate.cities.add(city)
        data.add(0, locate)
        val view=LayoutInflater.from(context).inflate(R.layout.view_dropdown_doublelist,null)
        val leftListView = view.findViewById(R.id.leftListView) as ListView
        val rightListView = view.findViewById(R.id.rightListView) as ListView
        val leftAdapter = DoubleLeftListAdapter(context, data)
        val rightAdapter = DoubleRightListAdapter(context)
        leftListView.adapter=leftAdapter
        // Tapping left row i loads data[i].cities into the right adapter and passes i with them,
        // so the right adapter knows which group it is showing.
        leftListView.setOnItemClickListener { adapterView, view, i, l ->
            rightAdapter.setData(data[i].cities, i)
        }
        // The right list starts on the current-city group, which matches left index 0.
        rightAdapter.setData(data[0].cities, 0)
        rightListView.adapter=rightAdapter
        rightListView.setOnItemClickListener { adapterView, view, i, l ->
            if(onClickCityListener!=null){
                // Finds the group through rightAdapter.getPosition(), not through the left list,
                // then takes row i of that group's cities; the popup closes only after the
                // listener has been called.
                onClickCityListener?.onClick(data[rightAdapter.getPosition()].cities[i].areaName)
                dismiss()
            }
        }
        setContentView(view)
        // Only the width is fixed here; the height is worked out in showAsDropDown.
        width=ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Height is the screen height minus the anchor's visible bottom edge. For example, with a 1920
     * px screen and an anchor ending at 300 px, the height is 1620, which fills everything below
     * the anchor.
     */
    override fun showAsDropDown(anchor: View) {
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        super.showAsDropDown(anchor)
    }
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        super.showAsDropDown(anchor, xoff, yoff)
    }

    /**
     * All five permissions are checked together in locate, and if any one of them is missing, all
     * five are requested.
     */
    val neededPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    fun locate(context: Context) {
        val mLocationClient: AMapLocationClient
        val mLocationOption: AMapLocationClientOption

        //初始化定位
        mLocationClient = AMapLocationClient(context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        // Hight_Accuracy is the constant name used by the location library.
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否单次定位
        mLocationOption.isOnceLocation = true
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //定位监听
        val mLocationListener = AMapLocationListener { aMapLocation ->
            if (null != aMapLocation) {
                // An errorCode of 0 is the library's success code. Any other result is dropped
                // without a message, so init is not called with a located city.
                if (aMapLocation.errorCode == 0) {
                    //定位成功回调信息，设置相关消息
                    val city = aMapLocation.city
                    // Each successful fix calls init again, which replaces the popup's content
                    // view with new lists.
                    init(context,city)
                }
            }
        }
        mLocationClient.setLocationListener(mLocationListener)
        //启动定位
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mLocationClient.startLocation()
        }else {
            // On M and later the context is cast to Activity, so a context that is not an Activity
            // throws here.
            val deniedPermissions = findDeniedPermissions(context as Activity, *neededPermissions)
            if (deniedPermissions.isNotEmpty()) {//拒绝
                // Location does not start on this path; it starts only when locate runs again
                // after the permissions are granted.
                ActivityCompat.requestPermissions(context, neededPermissions, 2333)

            } else {//允许
                mLocationClient.startLocation()
            }
        }
    }

    /**
     * Returns the permissions that are not granted, in the order given; an empty list means all of
     * them are granted.
     */
    private fun findDeniedPermissions(activity: Activity, vararg permissions: String): List<String> {
        val denyPermissions = ArrayList<String>()
        for (value in permissions) {
            if (ActivityCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value)
            }
        }
        return denyPermissions
    }

    interface OnClickCityListener{
        fun onClick(city: String)
    }
    lateinit var leftAdapter: LeftAdapter
    lateinit var rightAdapter: RightAdapter

    class LeftAdapter(context: Context): SimpleRecAdapter<TagEntity.DataBean, LeftAdapter.ViewHolder>(context){
        /**
         * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
         * tap.
         */
        private var select:Int=0
        var onClickTagListener: OnClickLeftTag?=null
        override fun getLayoutId(): Int  = R.layout.item_circle_add_good_list

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = holder.itemView

            // Row 0 always shows a fixed label instead of its tag_name, but a click on it still
            // passes data[0] and its tag_2 to the listener, the same as other rows.
            if(position==0){
                item.itemAddSelectCat.text="全部项目"
                item.itemAddSelectCat.setOnClickListener {
                    // Tapping the row that is already selected does nothing, so the listener fires
                    // only when the selection changes.
                    if(select!=position){
                        select=position
                        if(onClickTagListener!=null){
                            onClickTagListener?.OnClick(data[position].tag_2,data[position])
                        }
                        // Rebinds every row so the row that was highlighted before is redrawn with
                        // the plain style.
                        notifyDataSetChanged()
                    }
                }
            }else{
                item.itemAddSelectCat.text=data[position].tag_name
                item.itemAddSelectCat.setOnClickListener {
                    if(select!=position){
                        select=position
                        if(onClickTagListener!=null){
                            onClickTagListener?.OnClick(data[position].tag_2,data[position])
                        }
                        notifyDataSetChanged()
                    }
                }
            }
            // Both the background and the text color are set on every bind, because recycled views
            // would otherwise keep the selected style from an earlier row.
            if(select==position){
                item.itemAddSelectCat.backgroundResource = R.drawable.bg_add_select_list
                item.itemAddSelectCat.textColor = item.context.resources.getColor(R.color.defaultColor)
            }else{
                item.itemAddSelectCat.backgroundColor = Color.WHITE
                item.itemAddSelectCat.textColor = item.context.resources.getColor(R.color.primary_text)
            }
        }

        override fun newViewHolder(itemView: View): ViewHolder  = ViewHolder(itemView)
        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)


        interface OnClickLeftTag{
            fun OnClick(data: List<TagEntity.DataBean.Tag2Bean>,currentTag: TagEntity.DataBean)
        }
    }

    class RightAdapter(context: Context):
            SimpleRecAdapter<TagEntity.DataBean.Tag2Bean, RightAdapter.ViewHolder>(context){
        var onClickTagListener:OnClickRightTag?=null
        /**
         * Must be set before the "all" button on row 0 is tapped, because the click handler
         * unwraps it with !!.
         */
        var currentTag: TagEntity.DataBean?=null
        override fun getLayoutId(): Int  = R.layout.popupwindow_tag_right_item

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = holder.itemView
            // Only the first row shows the "all" button, and it opens BuyAllActivity with the
            // whole currentTag rather than a single second-level tag.
            if (position==0){
                item.itemCaseAddTagsTitleAll.visibility=View.VISIBLE
                item.itemCaseAddTagsTitleAll.setOnClickListener {
                    item.context.startActivity<BuyAllActivity>( "tagData" to currentTag!!)
                    if(onClickTagListener!=null){
                        onClickTagListener?.OnClick()
                    }
                }
            }else{
                item.itemCaseAddTagsTitleAll.visibility=View.GONE
            }
            // A second-level tag with an empty name has its title hidden, but its third-level tags
            // are still shown.
            if(data[position].tag_name.isEmpty()){
                item.itemCaseAddTagsTitle.visibility=View.GONE
            }else{
                item.itemCaseAddTagsTitle.visibility=View.VISIBLE
            }
            item.itemCaseAddTagsTitle.text=data[position].tag_name
            item.itemCaseAddTagsTitle.setOnClickListener {
                item.context.startActivity<BuyAllActivity>( "tagData" to data[position])
                if(onClickTagListener!=null){
                    onClickTagListener?.OnClick()
                }
            }

            // Clears the tags left over from an earlier bind of this recycled holder before the
            // new list is set.
            item.itemCaseAddTagsFlow.removeAllTags()
            val list = ArrayList<String>()
            // The tag labels are added in the same order as tag_3, so a tag's click index is also
            // its index in tag_3.
            data[position].tag_3.map { list.add(it.tag_name) }
            item.itemCaseAddTagsFlow.tags = list

            item.itemCaseAddTagsFlow.setOnTagClickListener(object : TagView.OnTagClickListener {
                override fun onTagLongClick(position: Int, text: String?) {}
                // p is the tag's index within this row, while position, taken from
                // onBindViewHolder, is the row. For example, in row 2 with tags [a, b, c], tapping
                // b opens data[2].tag_3[1].
                override fun onTagClick(p: Int, text: String?) {
                    (item.context).startActivity<BuyAllActivity>( "tagData" to data[position].tag_3[p])
                    if(onClickTagListener!=null){
                        onClickTagListener?.OnClick()
                    }
                }
                override fun onTagCrossClick(position: Int) {}
            })
        }

        override fun newViewHolder(itemView: View): ViewHolder  = ViewHolder(itemView)
        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        interface OnClickRightTag{
            fun OnClick()
        }
    }
}
