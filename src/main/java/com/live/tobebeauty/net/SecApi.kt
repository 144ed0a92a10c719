/*
 * Retrofit endpoints that Api.getSecApi resolves against the oss/ base path: a multipart image
 * upload and a fetch of the hot dynamics list, both returned as Flowables.
 */
package com.live.tobebeauty.net

import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.UploadEntity

import io.reactivex.Flowable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface SecApi {
    @Multipart
    @POST("upload")
    fun upload(@Part partList: ArrayList<MultipartBody.Part>): Flowable<UploadEntity>

    @GET("api/home/hotDynamic")
    fun getHot(): Flowable<CircleListEntity>
}
