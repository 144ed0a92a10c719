/*
 * Holds the fields of a server result: Entity carries a top-level code and img_url, and through
 * its BaseEntity type argument it is tied to a nested DataBean of user, account and profile
 * values. Implementing IModel lets the xdroidmvp network layer take Entity as a model type. Both
 * classes implement Serializable so their instances can be written to streams. Every property is a
 * mutable String that starts as an empty string, so a newly built object has no null fields.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

/**
 * DataBean is passed as the type argument of BaseEntity, which binds this result type to the
 * nested bean.
 */
class Entity : BaseEntity<Entity.DataBean>(), IModel, Serializable {


    var code: String = ""
    var img_url: String = ""

    /**
     * Kept Serializable because a non-serializable value held inside a serialized Entity would
     * make serialization fail.
     */
    class DataBean : Serializable {
        var account: String = ""
        var phone: String = ""
        var avatar: String = ""
        var name: String = ""
        var cart_num: String = ""
        var position: String = ""
        var title: String = ""
        var age: String = ""
        var profit: String = ""
        var live_place: String = ""
        var department: String = ""
        var images: String = ""
        var today_num: String = ""
        var month_num: String = ""
        var hisotry_id: String = ""
        /**
         * Separate from the outer Entity.code, and the two are set and read independently.
         */
        var code: String = ""
        var exist: String = ""
        var reason: String = ""
        var insert_id: String = ""
        var e_coin: String = ""
        var is_ident: String = ""
        var head_img: String = ""
        var adviser_id: String = ""
        var sex: String = ""
        var telephone: String = ""
        var type: String = ""
        var token: String = ""
        var password: String = ""
        /**
         * Counts, amounts and flags such as this one are stored as text, so callers must parse
         * them before doing arithmetic or numeric comparisons.
         */
        var account_money_num: String = ""
        var user_id: String = ""
        var nickname: String = ""
        var user_points: String = ""
        var is_changed_name: String = ""
        var user_level: String = ""
        var e_coin_num: String = ""
        var coin_num: String = ""
        var autograph: String = ""
        var dynamic_count: String = ""
        var follower_count: String = ""
        var follow_count: String = ""
        var job: String = ""
        var introduction: String = ""
        var declaration: String = ""
        var interest: String = ""
        var reservation: String = ""
        var background_img: String = ""
        var is_attention: String = ""
        var user_tag_id: String = ""
        var is_chase: String = ""
        var evaluate_score: String = ""
        var user_tag_name: String = ""
        var user_tag_ids: String = ""
        var id_front_img: String = ""
        var id_back_img: String = ""
        var id_card: String = ""
        var id_name: String = ""
        var cumulative_revenue: String = ""
        var cumulative_consumption: String = ""
        var coupon_num: String = ""
        var redpack_num: String = ""
        var bankcard_num: String = ""
        var money: String = ""
        var pay_passwd: String = ""
        var status: String = ""
        var login_type: String = ""
        var create_time: String = ""
        var create_date: String = ""
        var telephone_prefix: String = ""
        var user_invitation_code: String = ""
        var last_login_time: String = ""
        var is_illegal: String = ""
        var not_through_reason: String = ""
        var is_delete: String = ""
        /**
         * New properties added here should keep the empty-string default so that no field starts
         * out null.
         */
        var user_identity: String = ""

    }
}
