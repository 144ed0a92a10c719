/*
 * Models a response holding a list of evaluation records, an aggregate score block and order tags.
 * Each DataBean lands in the list inherited from BaseEntity, while score and order_tag sit beside
 * it at the top level. Every field is a String that defaults to empty, counts and scores included,
 * and every list starts empty rather than null.
 */
package com.live.tobebeauty.entity

class AssessEntity : BaseEntity<AssessEntity.DataBean>() {

    /**
     * Starts as an empty ScoreBean, so reading it before it is filled never yields null.
     */
    var score: ScoreBean = ScoreBean()
    var order_tag: MutableList<OrderTagBean> = mutableListOf()

    class DataBean {

        var oeid: String = ""
        var order_id: String = ""
        var user_id: String = ""
        var goods_id: String = ""
        var evaluate_content: String = ""
        var create_time: String = ""
        var evaluate_imgs: String = ""
        var is_anonymous: String = ""
        var evaluate_score: String = ""
        var evaluate_surgery_time: String = ""
        var nickname: String = ""
        var head_img: String = ""
        // Each appended entry carries its own oeid, matching this record's oeid.
        var evaluate_append_list: MutableList<EvaluateAppendListBean> = mutableListOf()

        class EvaluateAppendListBean {

            var id: String = ""
            var oeid: String = ""
            var chase_day: String = ""
            var evaluate_content: String = ""
            var create_time: String = ""
            var evaluate_append_imgs: String = ""
            var is_hospital: String = ""
            var append_name: String = ""
        }
    }

    /**
     * Holds fifteen values: an overall figure plus envir, major, service and effect, for each of
     * hospital, doctor and evaluate.
     */
    class ScoreBean {

        var hospital_score: String = ""
        var hospital_score_envir: String = ""
        var hospital_score_major: String = ""
        var hospital_score_service: String = ""
        var hospital_score_effect: String = ""
        var doctor_score: String = ""
        var doctor_score_envir: String = ""
        var doctor_score_major: String = ""
        var doctor_score_service: String = ""
        var doctor_score_effect: String = ""
        var evaluate_score: String = ""
        var evaluate_score_envir: String = ""
        var evaluate_score_major: String = ""
        var evaluate_score_service: String = ""
        var evaluate_score_effect: String = ""
    }

    class OrderTagBean {

        var order_tag_id: String = ""
        var order_tag_name: String = ""
        /**
         * Kept as a String, so it needs parsing before any sorting or summing.
         */
        var order_tag_count: String = ""
    }
}
