/*
 * Plain mutable data holder implementing the xdroidmvp IModel interface, describing a response
 * made of status text plus one nested article record. DataBean carries the article and its author,
 * an optional linked dynamic post, that post's comments with nested replies, and a goods list.
 * Every scalar is a String that defaults to empty, so reads never see null. The nested objects,
 * and some lists, may be null and must be checked before use.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

class GankDetailEntity : IModel {

    var result: String = ""
    var msg: String = ""
    /**
     * Stays null until assigned, unlike the string fields above, so callers must null-check it
     * before reading any article field.
     */
    var data: DataBean? = null

    class DataBean {

        var admin_article_id: String = ""
        var admin_user_id: String = ""
        var article_title: String = ""
        var nickname: String = ""
        var head_img: String = ""
        var user_level: String = ""
        var article_content: String = ""
        var create_time: String = ""
        var article_read_num: String = ""
        var article_like_num: String = ""
        var article_comment_num: String = ""
        var article_forward_num: String = ""
        var article_cover_img: String = ""
        var admin_article_theme_id: String = ""
        var admin_article_sort_id: String = ""
        /**
         * The is_* flags are Strings, not Booleans, so any test must compare against string
         * values.
         */
        var is_intelligent: String = ""
        var article_brief: String = ""
        var admin_author: String = ""
        var is_delete: String = ""
        var is_publish: String = ""
        var is_show: String = ""
        var is_collect_admin_article: String = ""
        /**
         * A property whose name starts with "is" followed by a non-lowercase character gets JVM
         * accessors named is_like_admin_article and set_like_admin_article. Those names clash with
         * the two explicit functions below. Renaming the JVM getter and setter avoids that
         * platform declaration clash.
         */
        @get:JvmName("isLikeAdminArticleProperty") @set:JvmName("setLikeAdminArticleProperty")
        var is_like_admin_article: String = ""
        /**
         * Exposes the property through plain function names; both functions read and write the
         * same backing field as the property.
         */
        fun is_like_admin_article() = is_like_admin_article
        fun set_like_admin_article(like: String) { is_like_admin_article = like }
        var theme_name: String = ""
        var dynamic_info: DynamicInfoBean? = null
        /**
         * Starts as an empty list, so iterating a fresh instance is fine. The type is still
         * nullable, so an assigned null remains possible and callers need a null-safe access.
         */
        var dynamic_comment_list: List<DynamicCommentListBean>? = ArrayList()
        var goods_list: List<GoodsListBean>? = ArrayList()

        class DynamicInfoBean {

            var dynamic_id: String = ""
            var user_id: String = ""
            var dynamic_content: String = ""
            var is_hot_dynamic: String = ""
            var imgs_url: String = ""
            var video_url: String = ""
            var create_time: String = ""
            var like_num: String = ""
            var comment_num: String = ""
            var forward_num: String = ""
            var is_del: String = ""
            var dynamic_place: String = ""
            var nickname: String = ""
            var head_img: String = ""
            var user_level: String = ""
            var is_attention: String = ""
            var video_cover_img_url: String = ""
            var is_like_dynamic: String = ""
        }

        class DynamicCommentListBean {

            var dynamic_comment_id: String = ""
            var dynamic_id: String = ""
            var user_id: String = ""
            var like_num: String = ""
            var create_time: String = ""
            var dynamic_comment_content: String = ""
            var nickname: String = ""
            var head_img: String = ""
            var user_level: String = ""
            /**
             * Unlike the sibling lists, this defaults to null rather than empty, so every
             * comment's replies must be null-checked before iterating.
             */
            var dynamic_comment_reply: List<DynamicCommentReplyBean>? = null

            class DynamicCommentReplyBean {

                var dynamic_comment_reply_id: String = ""
                var dynamic_comment_id: String = ""
                var from_user_id: String = ""
                var to_user_id: String = ""
                var reply_content: String = ""
                var create_time: String = ""
                var from_user_nickname: String = ""
                var to_user_nickname: String = ""
            }
        }

        /**
         * All prices, counts and seckill or group times are Strings, so they must be parsed before
         * any arithmetic or comparison.
         */
        class GoodsListBean {

            var goods_id: String = ""
            var goods_name: String = ""
            var goods_sn: String = ""
            var city_id: String = ""
            var hospital_id: String = ""
            var is_on_sale: String = ""
            var is_seckill: String = ""
            var is_group: String = ""
            var goods_content: String = ""
            var is_del: String = ""
            var goods_img: String = ""
            var tag_id: String = ""
            var seckill_begin_time: String = ""
            var seckill_end_time: String = ""
            var seckill_goods_num: String = ""
            var seckill_goods_price: String = ""
            var group_begin_time: String = ""
            var group_end_time: String = ""
            var group_goods_num: String = ""
            var group_goods_price: String = ""
            var group_user_num: String = ""
            var doctor_id: String = ""
            var doctor_name: String = ""
            var hospital_name: String = ""
            var spec_name: String = ""
            var spec_price: String = ""
            var online_price: String = ""
            var discount: String = ""
            var hospital_price: String = ""
        }
    }
}
