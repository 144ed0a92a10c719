/*
 * Holds a hospital detail response as plain mutable beans: DataBean, given to BaseEntity as its
 * type argument, describes one user evaluation and its appended follow-ups, while the top-level
 * fields add hospital info entries, a score breakdown and order tags. Every field defaults to an
 * empty string, an empty ArrayList or a fresh bean.
 */
package com.live.tobebeauty.entity

class HospitalDetailEntity : BaseEntity<HospitalDetailEntity.DataBean>() {

    var hospital_info: List<HospitalInfoBean> = ArrayList()
    /**
     * Starts as a ScoreBean whose five scores are all empty strings, not a null reference.
     */
    var score: ScoreBean = ScoreBean()
    var order_tag: List<OrderTagBean> = ArrayList()

    class DataBean {
        var oeid = "";
        var order_id = "";
        var user_id = "";
        var goods_id = "";
        var evaluate_content = "";
        var create_time = "";
        // Images are held in one String rather than a list.
        var evaluate_imgs = "";
        var is_anonymous = "";
        var evaluate_score = "";
        var evaluate_surgery_time = "";
        var nickname = "";
        var head_img = "";
        // Each appended entry points back to its evaluation through its own oeid field.
        var evaluate_append_list: List<EvaluateAppendListBean> = ArrayList()

        class EvaluateAppendListBean {
            var id = "";
            var oeid = "";
            var evaluate_append_content = "";
            var create_time = "";
            var evaluate_append_imgs = "";
            var is_hospital = "";
            var append_name = "";
        }
    }

    class HospitalInfoBean {
        var hospital_id = "";
        var hospital_background_img = "";
        var hospital_head_img = "";
        var hospital_name = "";
        var aptitude = "";
        var hospital_attestation = "";
        var address = "";
        var hospital_category = "";
        var hospital_score = "";
        var hospital_order_num = "";
        var hospital_brief = "";
        var hospital_case_num = "";
        var tag_list: List<TagListBean> = ArrayList()

        class TagListBean {
            var goods_id = "";
            var tag_id = "";
            var tag_name = "";
            var order_num = "";

        }
    }

    class OrderTagBean {
        var order_tag_id = "";
        var order_tag_name = "";
        /**
         * Counts are kept as text, like every other number here.
         */
        var order_tag_count: String = "";
    }

    class ScoreBean {
        var hospital_score = ""
        var hospital_score_envir = ""
        var hospital_score_major = ""
        var hospital_score_service = ""
        var hospital_score_effect = ""
    }

}
