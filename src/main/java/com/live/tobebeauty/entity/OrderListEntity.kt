/*
 * Models one order as a tree of beans: OrderListEntity passes DataBean to BaseEntity, and DataBean
 * carries the order, payment, refund and after-sale fields plus nested price lists and a group
 * detail. Every scalar field is a String that starts as "", and every collection starts as an
 * empty ArrayList, so a newly built bean holds no nulls. Amounts such as pay_price or refund_price
 * are kept as text, so any code that does arithmetic on them must parse them first.
 */
package com.live.tobebeauty.entity

import java.io.Serializable

class OrderListEntity : BaseEntity<OrderListEntity.DataBean>() {
    /**
     * DataBean, GroupDetail, Users and Price all implement Serializable because Java serialization
     * of a DataBean walks every nested object it holds; a new field of a type that is not
     * Serializable would make that serialization throw NotSerializableException.
     */
    class DataBean : Serializable {

        var amount: String = ""
        var create_time: String = ""
        var goods_id: String = ""
        var goods_img: String = ""
        var goods_name: String = ""
        var hospital_id: String = ""
        var hospital_name: String = ""
        var is_have_full_price: String = ""
        var order_id: String = ""
        var order_sn: String = ""
        var order_status: String = ""
        var spec_id: String = ""
        var contact_name: String = ""
        var contact_phone: String = ""
        var evaluate: String = ""
        var rights_evidence: String = ""
        var pay_price: String = ""
        var aftermarket_status: String = ""
        var refund_act_price: String = ""
        var refund_reason: String = ""
        var refund_message: String = ""
        var refund_img: String = ""
        var refund_price: String = ""
        var refund_status: String = ""
        var aftermarket_type: String = ""
        var aftermarket_message: String = ""

        var pre_pay_price: String = ""
        var insurance_price: String = ""

        var goods_price: String = ""
        var coupon_price: String = ""
        var redpacket_price: String = ""
        var e_coin_price: String = ""
        var e_coin_num: String = ""
        var final_price: String = ""
        var online_price: String = ""
        var insurance_person: String = ""
        var payment_method: String = ""
        var full_price_discount_price: String = ""
        var is_full_price: String = ""
        var order_code: String = ""

        /**
         * cost_price and discount_price hold lists of name and price pairs rather than one amount,
         * and an order with no entries keeps an empty list.
         */
        var cost_price: List<Price> = ArrayList()

        var group_detail: GroupDetail = GroupDetail()
        var discount_price: List<Price> = ArrayList()

        class GroupDetail : Serializable {
            var group_id: String = ""
            var group_close_time: String = ""
            var group_left_room_size: String = ""
            var users: List<Users> = ArrayList()

            class Users : Serializable {
                var head_img: String = ""

            }
        }

        class Price : Serializable {
            var price_name: String = ""
            var price: String = ""
        }

    }


}
