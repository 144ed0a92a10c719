/*
 * Holds one detail reply: result and msg strings plus a nullable data payload with the dynamic,
 * its comments with nested replies, and a goods list. Every scalar is a String that defaults to
 * "", so counts, flags, times and prices reach callers as text to parse or compare.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

/**
 * Implementing IModel lets this class be used wherever the xdroidmvp net layer expects that type.
 */
class HotFollowDetailEntity : IModel {

    /**
     * Stays null until assigned, so check it before reading dynamic_info or the lists.
     */
    var data: DataBean? = null
    var result: String = ""
    var msg: String = ""

    class DataBean {

        var dynamic_info: DynamicInfoBean? = null
        /**
         * Starts as an empty list, but the type is nullable, so an assigned null replaces that
         * default and iteration needs a null check.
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
            // Counts are text; "".toInt() throws NumberFormatException, so parse with toIntOrNull
            // before incrementing.
            var like_num: String = ""
            var comment_num: String = ""
            var forward_num: String = ""
            var is_del: String = ""
            var dynamic_place: String = ""
            var nickname: String = ""
            var head_img: String = ""
            var user_level: String = ""
            // Flags are strings, not booleans, so callers must compare them against exact text
            // values.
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
            /**
             * Unlike the sibling lists, this one defaults to null, so a comment without replies
             * may hold null rather than an empty list.
             */
            var dynamic_comment_reply: List<DynamicCommentReplyBean>? = null
            var nickname: String = ""
            var head_img: String = ""
            var user_level: String = ""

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
            /**
             * Times, counts and prices for both sale modes are text; an unset value reads as "",
             * never null.
             */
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
            /**
             * Compare these prices only after parsing, since string order puts "100" before "20".
             */
            var spec_price: String = ""
            var online_price: String = ""
            var discount: String = ""
            var hospital_price: String = ""
        }
    }
}
