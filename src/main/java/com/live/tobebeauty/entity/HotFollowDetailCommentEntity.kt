/*
 * Models a comment list: BaseEntity typed by DataBean, plus overall comment and like counts. Each
 * DataBean holds one comment's fields and its nested replies. Every field starts as an empty
 * string or empty list.
 */
package com.live.tobebeauty.entity

import java.util.ArrayList

//评论列表
class HotFollowDetailCommentEntity : BaseEntity<HotFollowDetailCommentEntity.DataBean>() {
    var comment_num = ""
    var like_num = ""

    class DataBean {
        var dynamic_comment_id = ""
        var dynamic_id = ""
        var user_id = ""
        var like_num = ""
        var is_attention = ""
        var create_time = ""
        var dynamic_comment_content = ""
        var nickname = ""
        var head_img = ""
        var user_level = ""
        var is_like = ""
        /**
         * Defaults to an empty list, so iterating replies needs no null check when none were set.
         */
        var dynamic_comment_reply: List<DynamicCommentReplyBean> = ArrayList()

        /**
         * A separate set of fields for admin article comments, with its own reply type.
         */
        var admin_article_comment_id = ""
        var admin_article_id = ""
        var admin_article_comment_content = ""
        var admin_article_comment_reply: List<AdminArticleCommentReplyBean> = ArrayList()

        class DynamicCommentReplyBean {
            var dynamic_comment_reply_id = ""
            var dynamic_comment_id = ""
            var from_user_id = ""
            var to_user_id = ""
            var reply_content = ""
            var create_time = ""
            var from_user_nickname = ""
            var to_user_nickname = ""
        }

        class AdminArticleCommentReplyBean {
            var admin_article_comment_reply_id = ""
            var admin_article_comment_id = ""
            /**
             * Each reply records both the replier and the user replied to, with their nicknames.
             */
            var from_user_id = ""
            var to_user_id = ""
            var reply_content = ""
            var create_time = ""
            var from_user_nickname = ""
            var to_user_nickname = ""
        }
    }
}
