/*
 * Models a shopping cart reply whose entries group cart goods by hospital, with a selection flag
 * on each group and on each item. Both bean classes are Serializable, and counts and prices are
 * kept as strings.
 */
package com.live.tobebeauty.entity

import java.io.Serializable

class ShopCarEntity : BaseEntity<ShopCarEntity.DataBean>() {

    class DataBean : Serializable {

        var hospital_id: String = ""
        var hospital_name: String = ""
        /**
         * Kotlin would generate the JVM accessors is_select() and set_select(Boolean) for this
         * property, which would clash with the functions below, so JvmName renames them; the same
         * holds for is_have_full_price.
         */
        @get:JvmName("is_selectProperty") @set:JvmName("set_selectProperty") var is_select: Boolean = false
        fun is_select(): Boolean {
            return is_select
        }

        fun set_select(select: Boolean) {
            is_select = select
        }
        var goods_list = ArrayList<GoodsListBean>()

        class GoodsListBean : Serializable {

            @get:JvmName("is_selectProperty") @set:JvmName("set_selectProperty") var is_select: Boolean = false
            @get:JvmName("is_have_full_priceProperty") @set:JvmName("set_have_full_priceProperty") var is_have_full_price=""
            var cart_id =""
            var goods_num=""
            fun is_select(): Boolean {
                return is_select
            }

            fun set_select(select: Boolean) {
                is_select = select
            }
            fun is_have_full_price(): String {
                return is_have_full_price
            }

            fun set_have_full_price(have_full_price: String) {
                is_have_full_price = have_full_price
            }
            var goods_id=""
            var goods_name=""
            var spec_name=""
            var goods_img=""
            var goods_advance_money=""
            var goods_final_money=""
        }
    }
}
