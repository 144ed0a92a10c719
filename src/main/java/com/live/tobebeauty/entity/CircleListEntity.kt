/*
 * Holds a list-style record type: CircleListEntity passes its nested DataBean as the type argument
 * of BaseEntity and adds two count fields of its own. DataBean is one flat record with string
 * fields covering posts, articles, comments, messages, bank cards and red packets, plus one
 * Boolean and one list of ShowCaseTagNamesBean tag pairs. Every field starts as an empty string,
 * false or an empty list rather than null. All three classes declare Serializable, so any field
 * type added here must itself be serializable.
 */
package com.live.tobebeauty.entity

import java.io.Serializable

class CircleListEntity : BaseEntity<CircleListEntity.DataBean>(), Serializable {

    /**
     * Both counts are kept as strings, so a caller turning them into numbers must handle the empty
     * default, which does not parse as an integer.
     */
    var similar_case_list_total_count: String = ""
    var case_size: String = ""


     class DataBean : Serializable {


        /**
         * This is the only Boolean in DataBean; the other yes/no style fields, such as is_like,
         * is_del and is_used, are strings.
         */
        var is_all_content: Boolean = false

        var user_id: String = ""
        var nickname: String = ""
        var head_img: String = ""
        var user_level: String = ""
        var id: String = ""
        var case_id: String = ""
        var content: String = ""
        var imgs_url: String = ""
        var video_url: String = ""
        var create_time: String = ""
        var surgery_time: String = ""
        var like_num: String = ""
        var comment_num: String = ""
        var forward_num: String = ""
        /**
         * Yes/no style fields are strings here, so callers compare text values rather than test a
         * Boolean.
         */
        var is_del: String = ""
        var article_id: String = ""
        var tag_name: String = ""
        var tag_id: String = ""
        var title: String = ""
        var author_id: String = ""
        var cover_img: String = ""
        var search_num: String = ""
        var keywords: String = ""
        var dynamic_id: String = ""
        var comment_id: String = ""
        var content_text: String = ""
        var dynamic_place: String = ""
        var before_surgery_img: String = ""
        var after_surgery_img: String = ""
        var is_like: String = ""
        var latest_dynamic_content: String = ""
        var latest_dynamic_id: String = ""
        var is_attention: String = ""
        var level: String = ""
        var pid: String = ""
        var dynamic_content: String = ""
        var video_cover_img_url: String = ""
        var article_content: String = ""
        var article_like_num: String = ""
        var article_comment_num: String = ""
        var article_cover_img: String = ""
        var article_forward_num: String = ""
        var article_title: String = ""
        var admin_article_theme_id: String = ""
        var admin_article_sort_id: String = ""
        var admin_article_id: String = ""
        var theme_name: String = ""
        var admin_user_id: String = ""
        var message_content: String = ""
        var reply_content: String = ""
        var dynamic_comment_content: String = ""
        var dynamic_comment_reply_id: String = ""
        var dynamic_comment_id: String = ""
        var from_admin_id: String = ""
        var from_user_id: String = ""
        var message_id: String = ""
        var user_bank_name: String = ""
        var bank_name: String = ""
        var card_type: String = ""
        var bank_card_no: String = ""
        var bank_logo: String = ""

        var overdue_time: String = ""
        var amount: String = ""
        var packet_id: String = ""
        var use_time: String = ""
        var is_overdue: String = ""
        var packet_name: String = ""
        var is_used: String = ""
        var reach_price: String = ""
        var profit: String = ""
        var type: String = ""
        var type_prefix: String = ""
        var type_name: String = ""
        /**
         * Declared as a read-only List and started as an empty ArrayList, so it can be iterated
         * without a null check until something assigns it.
         */
        var show_case_tag_names: List<ShowCaseTagNamesBean> = ArrayList()
        var case_title: String = ""
        var red_packet_id: String = ""
        var use_amount: String = ""
        var hospital_id: String = ""
        var begin_time: String = ""
        var red_packet_name: String = ""



         /**
          * Holds one name and id pair, mirroring the tag_name and tag_id fields that DataBean also
          * carries directly.
          */
         class ShowCaseTagNamesBean :Serializable {


            var tag_name: String = ""
            var tag_id: String = ""
        }
    }
}
