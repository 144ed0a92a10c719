/*
 * Presenter for MainActivity that loads shared data from the server, offers a first-order red
 * packet, and sets the city used by three fragments. getFilter and getFirstRedPack each make one
 * request through Api.format and handle the reply in an ApiSubscriber, with failures sent to
 * Api.judgeError. A red-packet reply whose exist flag is "1" leads on to showRedPack, which makes
 * a second request when the user takes the packet. locate checks permissions, then gets one
 * location fix and shares the stored Preferences.city with circleFragment, caseFragment and
 * buyFragment.
 */
package com.live.tobebeauty.present

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.XPresent
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.entity.FirstRedPackEntity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.dialog.RedPackDialog
import org.jetbrains.anko.startActivity

class MainPresent:XPresent<MainActivity>() {

    fun getFilter(){
        Api.format(v,Api.commonApi.getBuyGuide2Filter())
            .subscribe(object :ApiSubscriber<FilterEntity>(){
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                // An "all projects" entry, with one matching sub-tag of the same name, goes in at
                // index 0 so it comes before the server's tags. The list comes from this reply, so
                // repeated calls do not stack copies.
                override fun onNext(t: FilterEntity?) {
                    val tagBean = FilterEntity.CommonFilterBean.TagListBean()
                    val tag2Bean = FilterEntity.CommonFilterBean.TagListBean.Tag2Bean()
                    tag2Bean.tag_name = "全部项目"
                    tag2Bean.tag_id = ""
                    tagBean.tag_name = "全部项目"
                    tagBean.tag_id = ""
                    val list = ArrayList<FilterEntity.CommonFilterBean.TagListBean.Tag2Bean>()
                    list.add(tag2Bean)
                    tagBean.tag_2=list
                    t?.common_filter?.tag_list?.add(0,tagBean)
                    // The whole reply, including the added entry, is cached in Preferences for
                    // other screens to read.
                    Preferences.filterList = t!!
                }

            })
    }

    fun getFirstRedPack(){
        Api.format(v, Api.commonApi.getFirstRedpack(Preferences.userID))
            .subscribe(object :ApiSubscriber<FirstRedPackEntity>(){
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: FirstRedPackEntity?) {
                    // Only an exist value of exactly "1" opens the dialog; any other value or a
                    // missing data object does nothing.
                    if (t?.data?.exist == "1"){
                        showRedPack(t?.data?.info!!.title,t?.data?.info!!.subtitle,
                            t?.data?.info!!.red_packet_name,t?.data?.info!!.red_packet_admin_id)
                    }
                }
            })
    }

    /**
     * Builds the dialog from dialog_red_pack and fills it in; id is the packet's admin id and is
     * sent back when the packet is taken.
     */
    fun showRedPack(title:String,subTitle:String,name:String,id:String){
        val view = LayoutInflater.from(v).inflate(R.layout.dialog_red_pack,null)
        val dialog = RedPackDialog(v,view)
        view.findViewById<TextView>(R.id.redPackTitle).text = title
        view.findViewById<TextView>(R.id.redPackTag).text = name
        view.findViewById<TextView>(R.id.redPackContent).text = subTitle
        // A logged-in user claims the packet on the server, and the dialog stays open unless the
        // result equals Api.REQUEST_SUCCESS. A guest is sent to LoginActivity and the dialog
        // closes at once.
        view.findViewById<TextView>(R.id.redPackTake).setOnClickListener {
            if (Preferences.isLogin){
                Api.format(v, Api.commonApi.receiveFirstRedpack(Preferences.userID,id))
                    .subscribe(object :ApiSubscriber<ObjectEntity>(){
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ObjectEntity?) {
                            if (t?.result == Api.REQUEST_SUCCESS){
                                ToastUtils.showShort("您已领取红包~")
                                dialog.dismiss()
                            }
                        }
                    })
            }else{
                v.startActivity<LoginActivity>()
                dialog.dismiss()
            }
        }
        view.findViewById<ImageView>(R.id.redPackDismiss).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun locate(){
        // Set up for a single high-accuracy fix, so the listener is expected to fire once per call
        // to locate.
        val mLocationClient = AMapLocationClient(v)
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocation = true
        mLocationClient.setLocationOption(option)
        mLocationClient.setLocationListener(object:AMapLocationListener{
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                if (aMapLocation != null) {
                    // An errorCode of 0 means the fix succeeded; a city that differs from the
                    // stored one triggers a confirm dialog.
                    if (aMapLocation.errorCode == 0) {
                        val city = aMapLocation.city
                        if (Preferences.city != city){
                            AlertDialog.Builder(v)
                                .setMessage("检测到您当前所在城市为$city,是否将所在城市切换为$city?")
                                .setPositiveButton("确定"){_,_->
                                    Preferences.city = city
                                    // On confirm, the new city is saved and then passed to all
                                    // three fragments with "市" removed; for example, "杭州市" becomes
                                    // "杭州".
                                    v.circleFragment.setCity(Preferences.city.replace("市",""))
                                    v.caseFragment.setCity(Preferences.city.replace("市",""))
                                    v.buyFragment.setCity(Preferences.city.replace("市",""))
                                }
                                .setNegativeButton("取消",null)
                                .create()
                                .show()
                        }
                    }
                    // Runs for every non-null fix, even a failed one, so the fragments get the
                    // stored city at once, before any answer to the dialog.
                    v.circleFragment.setCity(Preferences.city.replace("市",""))
                    v.caseFragment.setCity(Preferences.city.replace("市",""))
                    v.buyFragment.setCity(Preferences.city.replace("市",""))
                }
            }
        })
        // From Android M on, location starts only if every listed permission is already granted.
        // Otherwise a request goes out with code 2333, and this call does not start location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 如果没有授予权限，就去提示用户请求
            if (findDeniedPermissions(v, *neededPermissions).isNotEmpty()) {
                ActivityCompat.requestPermissions(v, neededPermissions, 2333)
            } else {
                mLocationClient.startLocation()
            }
        } else {
            mLocationClient.startLocation()
        }
    }

    /**
     * Besides the two location permissions, the check also covers external storage read and write
     * and phone state, so a missing one of these also blocks the start.
     */
    val neededPermissions=arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
        ,Manifest.permission.ACCESS_COARSE_LOCATION
        ,Manifest.permission.WRITE_EXTERNAL_STORAGE
        ,Manifest.permission.READ_EXTERNAL_STORAGE
        ,Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Returns the permissions that are not granted, in the order given; an empty list means all
     * are granted.
     */
    private fun findDeniedPermissions(activity: Activity, vararg permissions: String): List<String> {
        val denyPermissions = ArrayList<String>()
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(it)
            }
        }
        return denyPermissions
    }
}
