/*
 * Gives the app its backend services and its response handling. Each Retrofit service is built
 * once per base path. Flowables get XApi's transformer and scheduler, plus an optional lifecycle
 * binding. A response counts as good only when its result field equals "success". Image upload
 * runs compress, which shows a progress dialog and shrinks the files with Luban, then
 * uploadImages, which posts them through SecApi and closes the dialog.
 */
package com.live.tobebeauty.net

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.IModel
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xdroidmvp.net.XApi

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.App
import com.live.tobebeauty.entity.BaseEntity
import com.live.tobebeauty.entity.UploadEntity
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

import io.reactivex.Flowable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object Api {

    private var commonApiInstance: CommonApi? = null
    private var secApiInstance: SecApi? = null

    // The backend's address is a setting: the system property tobebeauty.api, else the given address.
    private val API_HOST = System.getProperty("tobebeauty.api", "http://api.backend.example:8080/yimei_web/")
    /**
     * CommonApi requests resolve against the general/ path and SecApi requests against oss/, both
     * under the same host.
     */
    val API_BASE_URL = API_HOST + "general/"
    private val API_SEC_URL = API_HOST + "oss/"
    val FAILURE = "failure"
    val REQUEST_SUCCESS = "success"

    /**
     * Outcome returned by judgeList: REFRESH for a first page, LOADMORE for a later page, and
     * ERROR when the result is not success.
     */
    enum class CONNECT {
        REFRESH, LOADMORE, ERROR
    }

    /**
     * context 不为空时绑定其生命周期
     */
    fun <T : IModel> format(context: RxAppCompatActivity? = null, flow: Flowable<T>): Flowable<T> {
       // The lifecycle binding is composed last, after the shared transformer and scheduler. A
       // null context gives the same chain as the one-argument overload.
       return when (context) {
            null -> flow
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
            else -> flow
                            .compose(XApi.getApiTransformer())
                            .compose(XApi.getScheduler())
                            .compose(context.bindToLifecycle<T>())
        }
    }

    /**
     * context 不为空时绑定其生命周期
     */
    fun <T : IModel> format(context: RxFragment? = null, flow: Flowable<T>): Flowable<T> {
        return when (context) {
            null -> flow
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
            else -> flow
                    .compose(XApi.getApiTransformer())
                    .compose(XApi.getScheduler())
                    .compose(context.bindToLifecycle<T>())
        }

    }

    /**
     * 不绑定生命周期
     */
    fun<T : IModel> format(flow: Flowable<T>): Flowable<T> {
        return flow.compose(XApi.getApiTransformer())
                .compose(XApi.getScheduler())
    }


    /**
     * The JVM name is changed because the property's default getter would also be getCommonApi,
     * which would clash with the function below.
     */
    @get:JvmName("commonApiProperty")
    val commonApi: CommonApi get() = getCommonApi()

    fun getCommonApi(): CommonApi {
        // Double-checked creation: the second null test inside the lock keeps two threads that
        // both saw null from building two instances.
        if (commonApiInstance == null) {
            synchronized(Api::class.java) {
                if (commonApiInstance == null) {
                    commonApiInstance = XApi.getInstance().getRetrofit(API_BASE_URL, true).create(CommonApi::class.java)
                }
            }
        }
        return commonApiInstance!!
    }

    fun getSecApi(): SecApi {
        if (secApiInstance == null) {
            synchronized(Api::class.java) {
                if (secApiInstance == null) {
                    secApiInstance = XApi.getInstance().getRetrofit(API_SEC_URL, true).create(SecApi::class.java)
                }
            }
        }
        return secApiInstance!!
    }

    fun compress(context: Context, images: List<String>, callback: OnImageUpload) {
        // With no images, nothing is compressed and no dialog is shown; the callback receives an
        // empty string right away.
        if (images.isNotEmpty()) {
            DialogMaker.showProgressDialog(context)
            val filelist = arrayListOf<File>()
            XLog.a(images.toString())
            // Compressed copies go into the app cache directory. ignoreBy(100) sets the KB
            // threshold under which Luban leaves an image uncompressed.
            Luban.with(App.instance)
                    .load(images) //传人要压缩的图片列表
                    .ignoreBy(100)
                    .setTargetDir(context.cacheDir.absolutePath)
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {

                        }

                        // Each result is collected, and the upload starts only when the count
                        // matches the input; for example, three images start it on the third
                        // success.
                        override fun onSuccess(file: File) {
                            filelist.add(file)
                            if (filelist.size == images.size) {
                                uploadImages(filelist, callback)
                            }
                        }

                        // A compression failure only closes the progress dialog; the callback is
                        // not called and no upload starts.
                        override fun onError(e: Throwable?) {

                            DialogMaker.dismissProgressDialog()
                        }

                    }).launch()

        }else{
            callback.onNext("")
        }
    }

    fun uploadImages(fileList: ArrayList<File>, callback: OnImageUpload) {
        val parts = arrayListOf<MultipartBody.Part>()
        fileList.map {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), it)
            // The form field name is the file name without .jpg, so photo.jpg is sent in field
            // photo with file name photo.jpg.
            val picturePart = MultipartBody.Part.createFormData(it.name.replace(".jpg",""), it.name, requestFile)
            parts.add(picturePart)
        }
        format(getSecApi().upload(parts)).subscribe(object : ApiSubscriber<UploadEntity>() {
            override fun onNext(t: UploadEntity?) {
                DialogMaker.dismissProgressDialog()
                if (REQUEST_SUCCESS == t?.result) {
                    // Returned entries are joined with commas, so [a, b] becomes "a,b"; missing
                    // data gives an empty string.
                    callback.onNext(t?.data?.joinToString(",") ?: "")
                } else {
                    ToastUtils.showShort(t?.msg)
                }
            }

            override fun onFail(error: NetError) {

                DialogMaker.dismissProgressDialog()
                ToastUtils.showShort(error.exception?.message)
            }
        })

    }

    /**
     * Returns true only when result equals success. A null response or any other result shows the
     * empty view's button wired to callback and a toast with the message.
     */
    fun <T> judge(data: BaseEntity<T>?, emptyView: EmptyView? = null, callback: View.OnClickListener = View.OnClickListener { }): Boolean {
        DialogMaker.dismissProgressDialog()
        if (REQUEST_SUCCESS == data?.result) {
            return true
        } else {
            emptyView?.showButton(callback)
            ToastUtils.showShort(data?.msg)
            return false
        }
    }

    fun <T> judgeList(page: Int, emptyView: EmptyView? = null, data: BaseEntity<T>?, refresh: SmartRefreshLayout? = null): Api.CONNECT {
        refresh?.finishLoadmore()
        refresh?.finishRefresh()
        if (REQUEST_SUCCESS == data?.result) {
            emptyView?.hide()
            // A page with fewer than 10 items turns load-more off.
            if (data.data!!.size < 10 && refresh != null) refresh.setEnableLoadmore(false)
            // An empty first page shows the empty image and is still reported as REFRESH.
            if (page == 0 && data.data!!.isEmpty()) {
                emptyView?.showImage()
                return Api.CONNECT.REFRESH
            }
            return when (page) {
                0 -> {
                    // A non-empty first page switches load-more back on.
                    refresh?.setEnableLoadmore(true)
                    Api.CONNECT.REFRESH
                }
                else -> Api.CONNECT.LOADMORE
            }
        } else {
            emptyView?.showImage()
            ToastUtils.showShort(data?.msg)
            return Api.CONNECT.ERROR
        }
    }


    /**
     * Logs and toasts the exception message, closes any open dialog and shows the empty view's
     * button with callback.
     */
    fun judgeError(error: NetError, emptyView: EmptyView? = null, callback: View.OnClickListener = View.OnClickListener { }) {
        XLog.a(error.exception?.message ?: "")
        DialogMaker.dismissProgressDialog()
        ToastUtils.showShort(error.exception?.message ?: "")
        emptyView?.showButton(callback)
    }

    /**
     * Receives the comma-joined upload result, or an empty string when there was nothing to
     * upload.
     */
    interface OnImageUpload {
        fun onNext(image: String)
    }

    interface OnLoadFinish {
        fun onRefresh()
        fun onLoadMore()
    }

}
