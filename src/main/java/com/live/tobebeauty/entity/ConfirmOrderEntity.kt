/*
 * Holds an order-confirmation result as a tree of mutable beans under a type implementing the
 * xdroidmvp IModel network-model interface. The top level carries an orders summary with per-order
 * details, secure-support and full-price flag blocks with descriptions, e-coin figures, a result
 * and msg pair, goods grouped per hospital with their coupons, and a red-packet list. Every field
 * starts as an empty string, a fresh nested bean or an empty list, so a newly built tree holds no
 * nulls. Amounts, ids and yes/no flags are all strings and need parsing before any arithmetic or
 * comparison.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

import java.io.Serializable

class ConfirmOrderEntity : IModel {
    var orders: OrdersBean = OrdersBean()
    var is_goods_support_secure: IsGoodsSupportSecureBean = IsGoodsSupportSecureBean()
    var is_full_price: IsFullPriceBean = IsFullPriceBean()
    var e_coin_num: ECoinNumBean = ECoinNumBean()
    var result: String = ""
    var msg: String = ""
    var good_list: ArrayList<GoodListBean> = ArrayList()
    var red_pack_list: ArrayList<RedPackListBean> = ArrayList()

    /**
     * OrdersBean and its DetailBean are Serializable, and detail defaults to an ArrayList, so the
     * orders block can be serialized on its own. The sibling flag, e-coin and red-packet beans and
     * the outer entity are not Serializable.
     */
    class OrdersBean : Serializable {
        var detail: List<DetailBean> = ArrayList()
        var pay_temp_sn: String = ""
        var total_money: String = ""

        class DetailBean : Serializable {
            var order_id: String = ""
            var order_sn: String = ""
            var pre_pay_price: String = ""
            var goods_id: String = ""
            var goods_name: String = ""
        }
    }

    class IsGoodsSupportSecureBean {
        var desc: String = ""
        var is_goods_support_secure: String = ""
    }

    class IsFullPriceBean {
        var desc: String = ""
        var is_full_price: String = ""
    }

    class ECoinNumBean {
        var e_coin_num: String = ""
        var e_coin_num_to_amount: String = ""
        var e_coin_num_times: String = ""
    }

    class GoodListBean : Serializable {
        /**
         * Each hospital group holds its own coupon selection state. coupon_id and coupon_amount
         * start as "0" rather than empty, so an untouched group reads as a zero coupon.
         */
        var select_coupon:Boolean=false
        var coupon_id:String="0"
        var coupon_name:String=""
        var coupon_amount:String="0"
        var hospital_id: String = ""
        var hospital_name: String = ""
        var goods_list: ArrayList<GoodsListBean> = ArrayList()
        var user_coupon_list: ArrayList<UserCouponListBean> = ArrayList()

        class GoodsListBean : Serializable {
            // These two Booleans hold the user's on-screen choices. is_goods_support_secure and
            // is_full_price below are "1"/"2"-style string flags that both default to "2".
            var is_pay_whole: Boolean = false//是否选中全款支付
            var is_use_insure: Boolean = false//是否选中安心整形
            var coupon_id: String = "0"
            var is_goods_support_secure: String = "2"//是否支持安心整形(1:是，2：否)
            var safe_name: String = ""
            var safe_id_card: String = ""
            var safe_telephone: String = ""
            var is_full_price: String = "2"//是否选中全款支付
            var full_price_discount: String = ""
            var is_have_full_price: String = ""
            var full_price_desc: String = ""
            var goods_support_secure: String = ""
            var secure_desc: String = ""
            var secure_discount: String = ""
            var cart_id: String = ""
            var spec_id: String = ""
            var goods_id: String = ""
            var goods_num: String = ""
            var goods_name: String = ""
            var case_id: String = ""
            var spec_name: String = ""
            var goods_img: String = ""
            var goods_advance_money: String = ""//定金
            var goods_final_money: String = ""//尾款
        }

        class UserCouponListBean : Serializable {
            var coupon_id: String = ""
            var coupon_name: String = ""
            var amount: String = ""
            var use_amount: String = ""
        }
    }

    class RedPackListBean {
        var red_packet_id: String = ""
        var red_packet_name: String = ""
        var amount: String = ""
    }
}
