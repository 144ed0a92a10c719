/*
 * Shows a hospital ranking list that can be filtered by city, project tag and sort order, and
 * refreshed or paged. Picking a filter stores its value in a field and triggers a refresh. A
 * refresh or load-more calls locate, which takes one location fix and then calls getHospital. On
 * Android 6.0 and above, locate first checks location, storage and phone-state permissions and may
 * ask for them, and the result comes back through onRequestPermissionsResult. getHospital reads
 * the page, filter and coordinate fields when it runs and sends them as a query map, then replaces
 * or appends the adapter's data depending on what Api.judgeList returns.
 */
package com.live.tobebeauty.activity.buy

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.adapter.buy.BuyHospitalAdapter
import com.live.tobebeauty.entity.HospitalListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.DropDownView
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_drop.*
import kotlinx.android.synthetic.main.view_include_rec.view.*

import org.jetbrains.anko.startActivity

class BuyHospitalActivity : XActivity<DPresent>() {
    lateinit var emptyView: EmptyView
    lateinit var adapter: BuyHospitalAdapter
    lateinit var refreshView: SmartRefreshLayout

    /**
     * Page index starting at 0. A refresh resets it to 0, and a load-more increments it before the
     * request, so the first load-more after a refresh asks for page 1.
     */
    var page: Int = 0

    var city: String = ""

    var sort: String = ""

    /**
     * Both coordinates hold the values of the last successful fix. A failed fix leaves them
     * unchanged, and the request then sends whatever they already hold.
     */
    var lat: String = ""
    var lng: String = ""

    /**
     * Set by the tag filter and sent as tag_id on every request.
     */
    var tagId: String = ""

    // 要申请的权限
    val neededPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    )

    override fun newP(): DPresent = DPresent()

    /**
     * The adapter, the included list view and the refresh listener are all set up before the final
     * autoRefresh. This order makes sure the first refresh reaches onRefresh and loads page 0
     * through locate.
     */
    override fun initData(savedInstanceState: Bundle?) {
        dropNav.setTitleText("医院榜单")

        dropNav.setRightImgClickListener(View.OnClickListener {
            startActivity<SearchActivity>(
                    "type" to "医院"
            )
        })

        adapter = BuyHospitalAdapter(this)

        val includeView = LayoutInflater.from(this).inflate(R.layout.view_include_rec, null)

        emptyView = includeView.findViewById(R.id.viewEmpty) as EmptyView
        refreshView = includeView.findViewById(R.id.viewRefresh) as SmartRefreshLayout

        includeView.viewRec.verticalLayoutManager(this)
        includeView.viewRec.horizontalDivider(R.color.divider, R.dimen.dp5)
        // The cast lets the adapter be wrapped in XRecyclerAdapter, which takes a
        // RecyclerView.Adapter of plain ViewHolders.
        includeView.viewRec.adapter = XRecyclerAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)

        // The two lists are filled in step, so index i of sortList is shown to the user and index
        // i of sortIdList is sent to the server. The !! throws if any sort entry has a null name
        // or id.
        val sortList = arrayListOf<String>()
        var sortIdList = arrayListOf<String>()
        Preferences.filterList.hospital_filter?.hospital_intelligent_sort?.forEach {
            sortList.add(it.hospital_sort_name!!)
            sortIdList.add(it.hospital_sort_id!!)
        }

        dropDownMenu.addDoubleListView("所有城市",
                CommonUtil.addCityWithHotCity(this), object : DropDownView.OnClickTagListener<String> {
            // The clicked city string is sent unchanged as city_name.
            override fun onClickTag(clickedItem: String, position: Int) {
                city = clickedItem
                refreshView.autoRefresh()
            }
        })
                .addDoubleTagListView("全部项目", Preferences.filterList.common_filter?.tag_list, object : DropDownView.OnClickDoubleTagListener<String> {
                    override fun onClickTag(clickedItem: String?, tagId: String) {
                        // The tagId parameter shadows the field, so the field is assigned through
                        // the qualified this.
                        this@BuyHospitalActivity.tagId = tagId
                        refreshView.autoRefresh()
                    }
                })
                .addSingleListView("智能排序", sortList, object : DropDownView.OnClickTagListener<String> {
                    override fun onClickTag(clickedItem: String?, position: Int) {
                        // The position indexes sortIdList because both lists were filled in the same
                        // loop, so their entries line up. If the filter list is null, both lists
                        // stay empty.
                        sort = sortIdList[position]
                        refreshView.autoRefresh()
                    }
                })
                .setContentView(includeView)

        refreshView.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The pre-increment stores the new page in the field before locate receives it.
                // onRequestPermissionsResult reads the field later and so gets the same page.
                locate(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                locate(page)
            }
        })

        // Starts the first load, which runs through onRefresh, so page 0 is requested.
        refreshView.autoRefresh()
    }

    fun getHospital(page: Int) {
        val map: MutableMap<String, String> = mutableMapOf()
        map.put("page", page.toString())
        map.put("hospital_sort_id", sort)
        map.put("tag_id", tagId)
        map.put("city_name", city)
        map.put("lat", lat)
        map.put("lng", lng)

        Api.format(this, Api.commonApi.getHospital(map))
                .subscribe(object : ApiSubscriber<HospitalListEntity>() {
                    override fun onNext(t: HospitalListEntity?) {
                        // judgeList receives the page, the response, the empty view and the
                        // refresh view. Its CONNECT result decides whether the page replaces the
                        // list (REFRESH), is appended (LOADMORE) or changes nothing.
                        val connect = Api.judgeList(page, emptyView, t, refreshView)

                        when (connect) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data ?: null)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                            else -> {}
                        }
                    }

                    override fun onFail(error: NetError) {
                        // The retry click resets the field to page 0 and reloads right away. It
                        // does not take a new location fix, so it reuses the stored coordinates.
                        Api.judgeError(error, emptyView, View.OnClickListener {
                            this@BuyHospitalActivity.page = 0

                            getHospital(0)
                        })
                    }
                })
    }

    /**
     * Each call makes a new client set to high accuracy and a single fix. A non-null result loads
     * the page even if its errorCode is non-zero, and in that case the old coordinates are used. A
     * null result loads nothing.
     */
    fun locate(page: Int) {
        //初始化client
        val mLocationClient = AMapLocationClient(this)

        val option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // 只定位一次
        option.setOnceLocation(true)
        //设置定位参数
        mLocationClient.setLocationOption(option)

        //设置定位监听
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                aMapLocation?.let {
                    if (aMapLocation.errorCode == 0) {
                        lng = aMapLocation.longitude.toString()
                        lat = aMapLocation.latitude.toString()
                    }

                    getHospital(page)
                }
            }
        })

        // Runtime permissions only exist from API 23, so on older versions the fix starts right
        // away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于6.0
            mLocationClient.startLocation()
        } else { // 版本大于等于6.0需要去申请定位权限
            val deniedPermissions = findDeniedPermissions(this, *neededPermissions)
            if (deniedPermissions.isEmpty()) { //已经拥有定位权限了,直接开始定位
                mLocationClient.startLocation()
            } else {
                // Nothing loads until the user answers. The answer arrives in
                // onRequestPermissionsResult, which then locates or loads without a position.
                ActivityCompat.requestPermissions(this, neededPermissions, 2333)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores requestCode. With every permission granted the list loads located; with any
        // denied it loads without a position, so the request is not asked again.
        if (findDeniedPermissions(this, *neededPermissions).isEmpty()) locate(page) else getHospital(page)
    }

    /**
     * Checks each permission in turn and returns the ones not granted, in the order they were
     * passed. An empty list means all were granted.
     */
    private fun findDeniedPermissions(activity: Activity, vararg perms: String): List<String> {
        val deniedPermissions = arrayListOf<String>()
        for (perm in perms) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) { // 判断权限
                deniedPermissions.add(perm)
            }
        }
        return deniedPermissions
    }

    /**
     * This layout holds dropNav and dropDownMenu, which initData uses through synthetic
     * properties.
     */
    override fun getLayoutId(): Int = R.layout.activity_drop
}
