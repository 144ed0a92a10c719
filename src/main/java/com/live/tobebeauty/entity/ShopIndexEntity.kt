/*
 * Holds the data of a shop index response as plain mutable fields: a cart count, a result and
 * message, and four lists of nested bean types. Every String defaults to empty and every list to
 * an empty mutable list, so a field the data leaves out reads as "" or an empty list rather than
 * null. AppAdPageListBean reuses UserLikeListBean for its nested list, and UserLikeListBean in
 * turn nests coupon entries.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

class ShopIndexEntity : IModel {
    var cart_num: String = ""
    var result: String = ""
    var msg: String = ""
    var app_ad_page_list: MutableList<AppAdPageListBean> = mutableListOf()
    var seckill_list: MutableList<SeckillListBean> = mutableListOf()
    var group_list: MutableList<GroupListBean> = mutableListOf()
    var user_like_list: MutableList<UserLikeListBean> = mutableListOf()

    /**
     * Both this class and the UserLikeListBean items in its list are Serializable, so an instance
     * can be serialized together with its nested items; SeckillListBean and GroupListBean are not
     * Serializable.
     */
    class AppAdPageListBean : Serializable { 
        var id: String=""
        var ad_web_content: String=""
        var img_url: String=""
        var jump_url: String=""
        var tag_id: String=""
        var user_id: String=""
        var create_time: String=""
        var nickname: String=""
        var head_img: String=""
        var user_level: String=""
        var title: String=""
        var list: MutableList<UserLikeListBean> = mutableListOf()
        var tag_name: String=""
    }

    /**
     * Seckill and group items carry the same fields except hospital_price, which only this class
     * has; prices and discounts are strings, so any arithmetic needs parsing first.
     */
    class SeckillListBean{ 
        var goods_activity_id: String=""
        var goods_id: String =""
        var spec_id: String=""
        var goods_name: String=""
        var goods_img: String=""
        var hospital_name: String=""
        var active_discount: String=""
        var online_price: String=""
        var activity_price: String=""
        var active_price: String=""
        var hospital_price: String=""
        var goods_short_name: String=""
    }

    class GroupListBean{
        var goods_activity_id: String=""
        var goods_id: String=""
        var spec_id: String     = ""
        var goods_name: String = ""
        var goods_img: String = ""
        var hospital_name: String = ""
        var active_discount: String = ""
        var active_price: String = ""
        var online_price: String = ""
        var activity_price: String = ""
        var goods_short_name: String = ""
    }

    class UserLikeListBean: Serializable {
        var goods_id: String=""
        var spec_id: String=""
        var goods_name: String=""
        var goods_img: String=""
        var hospital_name: String=""
        var doctor_name: String=""
        var online_price: String=""
        var hospital_price: String=""
        var order_num: String=""
        /**
         * CouponAdminListBean is Serializable as well, so serializing a UserLikeListBean also
         * carries its coupon entries.
         */
        var coupon_admin_list: MutableList<CouponAdminListBean> = mutableListOf()

        class CouponAdminListBean: Serializable{
            var coupon_admin_id: String=""
            var coupon_name: String=""
        }
    }
}
