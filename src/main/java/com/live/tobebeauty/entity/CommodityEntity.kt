/*
 * Holds one commodity record as plain mutable properties. CommodityEntity passes DataBean as the
 * nullable type argument of BaseEntity, and DataBean nests a coupon list and a Groups object,
 * which in turn holds a list of Members. Every scalar property is a String that starts as an empty
 * string, and every collection or nested object starts non-null and empty, so a new instance can
 * be read without null checks. No methods are declared; values are only set and read through the
 * properties.
 */
package com.live.tobebeauty.entity

/**
 * The type argument is DataBean?, so wherever BaseEntity uses it the value may be null, even
 * though DataBean's own properties are non-null.
 */
class CommodityEntity : BaseEntity<CommodityEntity.DataBean?>() {

    class DataBean {

        /**
         * Prices, counts, times and flags below are all Strings, so any arithmetic or comparison
         * needs an explicit parse; an unset value reads as an empty string, and calling toInt() on
         * it throws NumberFormatException.
         */
        var goods_location: String=""
        var goods_location_is_hot: String = ""
        var current_goods_activity_id: String= ""
        var goods_category: String = ""
        var goods_support_secure: String = ""
        var goods_support_installment: String = ""
        var goods_support_ticket: String = ""
        var goods_support_payback: String= ""
        var goods_support_time: String= ""
        var goods_support_group: String = ""
        var is_intelligent: String = ""
        var goods_purchase_notice_id: String = ""
        var is_recommend: String = ""
        var is_very: String= ""
        var is_safe: String = ""
        var is_case_reward: String= ""
        var goods_id: String= ""
        var goods_name: String = ""
        var goods_sn: String= ""
        var city_id: String = ""
        var hospital_id: String= ""
        var is_on_sale: String = ""
        var is_seckill: String= ""
        var is_group: String= ""
        var goods_content: String= ""
        var is_del: String = ""
        var goods_img: String = ""
        var tag_id: String= ""
        var seckill_begin_time: String= ""
        var activity_price: String= ""
        var active_price: String= ""
        var active_user_num: String= ""
        var seckill_end_time: String= ""
        var active_end_time: String= ""
        var saled_rate: String= ""
        var active_begin_time: String= ""
        var seckill_goods_num: String= ""
        var seckill_goods_price: String= ""
        var group_begin_time: String= ""
        var group_end_time: String= ""
        var group_goods_num: String = ""
        var group_goods_price: String= ""
        var group_user_num: String= ""
        var doctor_id: String = ""
        var spec_id: String= ""
        var spec_name: String = ""
        var spec_price: String= ""
        var stock: String= ""
        var online_price: String = ""
        var seled: String= ""
        var sell_num: String= ""
        var hospital_price: String= ""
        var discount: String= ""
        var buying_num: String = ""
        var saled: String= ""
        var hospital_name: String= ""
        var aptitude: String = ""
        var address: String= ""
        var hospital_category: String = ""
        var img_url: String = ""
        var hospital_category_id: String= ""
        var hospital_head_img: String = ""
        var background_img: String= ""
        var order_num: String= ""
        var case_num: String= ""
        var hospital_attestation: String= ""
        var hospital_operate: String = ""
        var hospital_phone: String= ""
        var doctor_name: String= ""
        var ranks: String= ""
        /**
         * This property is separate from hospital_id, so setting one leaves the other unchanged.
         */
        var hostipal_id: String = ""
        var head_img: String= ""
        var attestation: String= ""
        var doctor_operate: String= ""
        var is_like: String= ""
        /**
         * It starts as an empty ArrayList rather than null, so iterating works before anything is
         * assigned, and as a var it can be replaced with a whole new list.
         */
        var coupon_admin_list: ArrayList<CouponAdminListBean> = ArrayList()
        /**
         * It is non-null with a default instance, so reading groups.members on a new DataBean
         * gives an empty list instead of failing.
         */
        var groups: Groups=Groups()

        /**
         * The empty primary constructor means instances are created with no arguments and then
         * filled by setting their properties; Groups and Members follow the same pattern.
         */
        class CouponAdminListBean(
        ) {
            var coupon_admin_id: String= ""
            var coupon_name: String= ""
        }

        class Groups(
        )  {
           var group_id: String= ""
           var goods_activity_id: String= ""
           var create_time: String= ""
           var group_size: String = ""
           var group_currnet_room_size: String= ""
           var group_left_room_size: String= ""
           var group_close_time: String= ""
            /**
             * Because it is typed as a read-only List, Kotlin callers cannot add members to it in
             * place; changing it means assigning a new list.
             */
            var members: List<Members> = ArrayList()

            class Members(
            )  {
                var nickname: String= ""
                var head_img: String = ""
                var user_id: String= ""
                var is_captain: String= ""
            }
        }

    }
}
