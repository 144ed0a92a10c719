/*
 * Holds comment data for a dynamic with total comment and like counts. DataBean, given as
 * BaseEntity's type argument, describes one comment with author, like state and replies, each
 * reply naming sender and receiver.
 */
package com.live.tobebeauty.entity

class GankCommentEntity : BaseEntity<GankCommentEntity.DataBean>() {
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
         * This starts as an empty mutable list, so a fresh comment with no replies can be iterated
         * without a null check.
         */
        var dynamic_comment_reply = mutableListOf<DynamicCommentReplyBean>()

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
    }
}
