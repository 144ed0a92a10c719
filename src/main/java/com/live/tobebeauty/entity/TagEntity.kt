/*
 * Models a three-level tag tree from a response. Each top-level DataBean holds its second-level
 * tags in tag_2, and each of those holds third-level tags in tag_3. Every level has the same
 * string fields, which default to empty strings, and all classes implement Serializable.
 */
package com.live.tobebeauty.entity

import java.io.Serializable

class TagEntity:BaseEntity<TagEntity.DataBean>(),Serializable {

    class DataBean:Serializable {
        var tag_id: String = ""
        var tag_name:String=""
        var pid: String = ""
        var level: String = ""
        var cover_img:String=""
        var is_show_in_shop: String=""
        var background_img:String=""
        /**
         * Defaults to an empty list, so a tag built without children iterates over nothing.
         */
        var tag_2:List<Tag2Bean> = ArrayList()

        class Tag2Bean :Serializable{
            var tag_id: String = ""
            var tag_name:String=""
            var pid: String = ""
            var level: String = ""
            var cover_img:String=""
            var is_show_in_shop: String=""
            var background_img:String=""
            var tag_3:List<Tag3Bean> = ArrayList()

            class Tag3Bean:Serializable{
                var tag_id: String = ""
                var tag_name:String=""
                var pid: String = ""
                var level: String = ""
                var cover_img:String=""
                var background_img:String=""
                var is_show_in_shop: String=""
            }
        }
    }
}
