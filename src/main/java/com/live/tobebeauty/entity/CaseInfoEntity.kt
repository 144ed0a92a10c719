/*
 * Holds one case together with four lists of linked records: case goods, related diary dynamics,
 * extend goods and similar cases. Every field, including counts, prices, flags and times, is a
 * String. Each field starts as an empty string or an empty list, so a freshly built instance holds
 * no nulls. The nested bean classes carry no logic; they only hold values set on their properties.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

class CaseInfoEntity : IModel {

    var case_info: CaseInfoBean = CaseInfoBean()
    /**
     * A count carried as text. Code that needs a number must parse it, and the empty default would
     * make toInt throw.
     */
    var similar_case_list_total_count: String = ""
    var result: String = ""
    var msg: String = ""
    /**
     * Lists default to empty ArrayList instances, so iterating them before any data is set yields
     * nothing rather than failing.
     */
    var case_goods_list: List<CaseGoodsListBean> = ArrayList()
    var related_diary_dynamic_list: List<RelatedDiaryDynamicListBean> = ArrayList()
    var extend_goods_list: List<ExtendGoodsListBean> = ArrayList()
    var similar_case_list: List<SimilarCaseListBean> = ArrayList()

    class CaseInfoBean {
        var case_id: String = ""
        var user_id: String = ""
        var case_title: String = ""
        var surgery_time: String = ""
        var before_surgery_img: String = ""
        var after_surgery_img: String = ""
        var case_forward_num: String = ""
        var create_time: String = ""
        var case_is_del: String = ""
        var read_num: String = ""
        var case_place: String = ""
        var intelligent_admin_sort: String = ""
        var nickname: String = ""
        var user_level: String = ""
        var head_img: String = ""
        var sex: String = ""
        var age: String = ""
        var live_place: String = ""
        var is_attention: String = ""
        var is_collect_case: String = ""
        var tag_id: String = ""
    }

    /**
     * Has the same six fields as ExtendGoodsListBean but is a distinct type, so an instance of one
     * cannot be passed where the other is expected.
     */
    class CaseGoodsListBean {
        var goods_name: String = ""
        var goods_id: String = ""
        var hospital_name: String = ""
        /**
         * Both prices are strings. Any arithmetic or comparison needs parsing first, and an empty
         * value has no numeric form.
         */
        var online_price: String = ""
        var hospital_price: String = ""
        var goods_img: String = ""
    }

    class RelatedDiaryDynamicListBean {
        var dynamic_id: String = ""
        var is_hot_dynamic: String = ""
        var user_id: String = ""
        var dynamic_content: String = ""
        var imgs_url: String = ""
        var video_url: String = ""
        var video_cover_img_url: String = ""
        var create_time: String = ""
        var like_num: String = ""
        var comment_num: String = ""
        var forward_num: String = ""
        var is_del: String = ""
        var dynamic_place: String = ""
        var surgery_time: String = ""
        var until_the_day: String = ""
    }

    class ExtendGoodsListBean {
        var goods_name: String = ""
        var goods_id: String = ""
        var hospital_name: String = ""
        var online_price: String = ""
        var hospital_price: String = ""
        var goods_img: String = ""
    }

    /**
     * Repeats most CaseInfoBean fields but lacks sex, age, live_place and tag_id, so it cannot
     * stand in for that type.
     */
    class SimilarCaseListBean {
        var case_id: String = ""
        var user_id: String = ""
        var case_title: String = ""
        var surgery_time: String = ""
        var before_surgery_img: String = ""
        var after_surgery_img: String = ""
        var case_forward_num: String = ""
        var create_time: String = ""
        var case_is_del: String = ""
        var read_num: String = ""
        var case_place: String = ""
        var intelligent_admin_sort: String = ""
        var is_attention: String = ""
        var is_collect_case: String = ""
        var nickname: String = ""
        var user_level: String = ""
        var head_img: String = ""
    }
}
