/*
 * Holds a cached case post as six strings plus an image list, and passes it between Android
 * components through Parcel. CREATOR rebuilds instances by reading the six strings in the order
 * writeToParcel wrote them. The images list is never written, so a rebuilt object starts with an
 * empty list.
 */
package com.live.tobebeauty.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * Description: 存储案例动态的Entity
 */
class PublishCaseCacheEntity() : Parcelable {

    var user_id = ""
    var dynamic_content = ""
    var imgs_url = ""
    var video_url = ""
    var video_cover_img_url = ""
    var create_time = ""
    /**
     * 图片列表
     */
    var images: List<String> = ArrayList()

    /**
     * Reads must follow the order used in writeToParcel, because Parcel values carry no names;
     * swapping two lines would, for example, put the video URL into imgs_url.
     */
    constructor(parcel: Parcel) : this() {
        user_id = parcel.readString()
        dynamic_content = parcel.readString()
        imgs_url = parcel.readString()
        video_url = parcel.readString()
        video_cover_img_url = parcel.readString()
        create_time = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(dynamic_content)
        parcel.writeString(imgs_url)
        parcel.writeString(video_url)
        parcel.writeString(video_cover_img_url)
        parcel.writeString(create_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PublishCaseCacheEntity> {
        override fun createFromParcel(parcel: Parcel): PublishCaseCacheEntity {
            return PublishCaseCacheEntity(parcel)
        }

        override fun newArray(size: Int): Array<PublishCaseCacheEntity?> {
            return arrayOfNulls(size)
        }
    }


}
