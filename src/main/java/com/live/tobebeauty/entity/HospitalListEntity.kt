/*
 * Describes one hospital entry of a list response, passed as DataBean to BaseEntity, with its tags
 * and goods nested as child beans; all numbers and flags are strings, and lists default to empty.
 */
package com.live.tobebeauty.entity

class HospitalListEntity : BaseEntity<HospitalListEntity.DataBean>() {
    class DataBean {
        var hospital_id: String = ""
        var hospital_name: String = ""
        var hospital_head_img: String = ""
        var hospital_attestation: String = ""
        var aptitude: String = ""
        var address: String = ""
        var hospital_score: String = ""
        var hospital_order_num: String = ""
        var hospital_case_num: String = ""
        var goods_total: String = ""
        var hospital_category: String = ""
        var tag_list: List<TagListBean> = ArrayList()
        /**
         * Each goods entry carries only id, name and price.
         */
        var goods_list: List<GoodsListBean> = ArrayList()

        class TagListBean {
            var goods_id = ""
            var tag_name = ""
            var order_num = ""
        }

        class GoodsListBean {
            var goods_id = ""
            var goods_name = ""
            var online_price = ""
        }
    }
}
