/*
 * Holds a parsed product-detail response: a result and msg status pair plus three optional
 * sections, namely the detail, the evaluation block and a list of cases. Each nested class mirrors
 * one nested object of that response and is a plain holder of mutable properties with no behaviour
 * of its own. Every scalar value, including prices, stock, counts, times and flags, is typed as
 * String, so a caller must parse it before doing arithmetic or numeric comparison. Defaults are
 * empty strings, empty lists or freshly built nested objects, except for properties declared
 * nullable, which start as null.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

/***
 * 存储商品详情Entity
 * ***/
class CommodityDetailEntity : IModel {

    /**
     * Implementing IModel lets this class serve as a response type for the xdroidmvp networking
     * layer, and result and msg carry the response's own status text next to the payload.
     */
    var result: String = ""
    var msg: String = ""
    /**
     * The three payload sections are nullable and default to null, so each needs a null check
     * before use.
     */
    var detail: DetailBean? = null
    var evaluate: EvaluateBean? = null
    var cases: List<CasesBean>? = null

    /**
     * Non-nullable nested objects and lists here start out built and empty, so a field the
     * response omits reads as an empty value rather than null.
     */
    class DetailBean {
        var goods_id: String = ""
        var goods_img: String = ""
        var goods_name: String = ""
        /**
         * Both prices are text: a value such as "199.00" stays the string "199.00" until the
         * caller converts it.
         */
        var goods_spec_show_online_price: String = ""
        var goods_spec_show_hospital_price: String = ""
        var goods_location: String = ""
        var goods_location_is_hot: String = ""
        var current_goods_activity_id: String = ""
        var goods_category: String = ""
        var goods_support_secure: String = ""
        var goods_support_installment: String = ""
        var goods_support_ticket: String = ""
        var goods_support_payback: String = ""
        var goods_support_time: String = ""
        var goods_support_group: String = ""
        var is_intelligent: String = ""
        var goods_purchase_notice_id: String = ""
        var is_recommend: String = ""
        var is_very: String = ""
        var is_safe: String = ""
        var is_case_reward: String = ""
        var goods_spec_show_discount: String = ""
        /**
         * These activity objects always exist by default, so whether an activity applies has to be
         * judged from their field contents, not from null.
         */
        var is_seckill_activity: IsSeckillActivityBean = IsSeckillActivityBean()
        var is_group_activity: IsGroupActivityBean = IsGroupActivityBean()
        var order_num: String = ""
        var is_have_get_newer: String = ""
        var score: String = ""
        var evaluate_num: String = ""
        var is_collect: String = ""
        var hospital_info: HospitalInfoBean = HospitalInfoBean()
        var doctor_info: DoctorInfoBean = DoctorInfoBean()
        var goods_desc: String = ""
        var goods_content_mobile: String = ""
        var hospital_brief: HospitalBriefBean = HospitalBriefBean()
        var doctor_brief: DoctorBriefBean = DoctorBriefBean()
        /**
         * Both lists default to empty ArrayLists, so iterating them needs no null check while the
         * defaults hold.
         */
        var coupon_admin_list: List<CouponAdminList> = ArrayList()
        var goods_spec_price: List<GoodsSpecPriceBean> = ArrayList()

        /**
         * Carries the activity, goods and spec ids together with discount, price, end-time and
         * money fields for one activity.
         */
        class IsSeckillActivityBean {
            var goods_activity_id: String = ""
            var goods_id: String = ""
            var spec_id: String = ""
            var active_discount: String = ""
            var online_price: String = ""
            var active_end_time: String = ""
            var active_advance_money: String = ""
            var active_final_money: String = ""
            var active_price: String = ""

        }

        /**
         * Holds the same price and money fields as the seckill holder, plus group totals, the
         * group size and the list of open groups.
         */
        class IsGroupActivityBean {
            var active_advance_money: String = ""
            var active_final_money: String = ""
            var active_price: String = ""
            var goods_activity_id: String = ""
            var goods_id: String = ""
            var spec_id: String = ""
            var active_discount: String = ""
            var active_end_time: String = ""
            var online_price: String = ""
            var activity_price: String = ""
            var group_total_count: String = ""
            var already_group_user_num: String = ""
            var group_size: String = ""
            var group_list: List<GroupListBean> = ArrayList()

            /**
             * One group entry: its id, its close time, the remaining room as text, and the users
             * who have joined it.
             */
            class GroupListBean {
                var group_id: String = ""
                var group_close_time: String = ""
                var group_left_room_size: String = ""
                var group_user_list: List<GroupUserListBean> = ArrayList()

                // The member's group_id repeats the enclosing group's id field, and is_captain is
                // kept as a string flag.
                class GroupUserListBean {
                    var group_id: String = ""
                    var nickname: String = ""
                    var head_img: String = ""
                    var is_captain: String = ""

                }
            }
        }

        /**
         * All hospital fields are strings, the phone number included, so no numeric formatting is
         * applied to them.
         */
        class HospitalInfoBean {
            var hospital_id: String = ""
            var hospital_name: String = ""
            var hospital_head_img: String = ""
            var aptitude: String = ""
            var hospital_category: String = ""
            var hospital_attestation: String = ""
            var address: String = ""
            var hospital_phone: String = ""

        }

        class DoctorInfoBean {
            /**
             * Unlike most lists in the detail, the tag list is nullable with a null default, so
             * callers must guard it.
             */
            var doctor_tag_list: List<DoctorTagListBean>? = null
            var doctor_id: String = ""
            var doctor_name: String = ""

            class DoctorTagListBean {
                var tag_id: String = ""
                var tag_name: String = ""
            }
        }

        class HospitalBriefBean {
            var hospital_brief: String = ""
        }

        class DoctorBriefBean {
            var doctor_id: String = ""
            var doctor_brief: String = ""
        }

        /**
         * Coupon amounts and the begin and overdue times are strings, and the receipt flag is
         * stored as text.
         */
        class CouponAdminList {
            var is_recive_coupon: String = ""
            var coupon_admin_id: String = ""
            var coupon_name: String = ""
            var create_time: String = ""
            var amount: String = ""
            var use_amount: String = ""
            var begin_time: String = ""
            var overdue_time: String = ""

        }

        /**
         * One purchasable spec: stock, discount and each price or money field are strings that
         * need parsing before any calculation.
         */
        class GoodsSpecPriceBean {
            var spec_id: String = ""
            var spec_name: String = ""
            var stock: String = ""
            var discount: String = ""
            var goods_advance_money: String = ""
            var goods_final_money: String = ""
            var online_price: String = ""
            var hospital_price: String = ""
            var goods_cover: String = ""

        }
    }

    /**
     * Every property of the evaluation block is nullable and starts as null.
     */
    class EvaluateBean {
        var evaluate_list: List<EvaluateListBean>? = null
        var order_tag: List<OrderTagBean>? = null
        var score: ScoreBean? = null

        /**
         * The overall score and each sub-score are separate strings, with no numeric type
         * enforced.
         */
        class ScoreBean {
            var evaluate_score: String = ""
            var evaluate_score_envir: String = ""
            var evaluate_score_major: String = ""
            var evaluate_score_service: String = ""
            var evaluate_score_effect: String = ""
        }

        /**
         * A tag holds its id, its name and its count, the count kept as text.
         */
        class OrderTagBean {
            var order_tag_id: String = ""
            var order_tag_name: String = ""
            var order_tag_count: String = ""
        }

        class EvaluateListBean {
            /**
             * The append list is typed List<*>, so its elements carry no declared type and need a
             * cast before use.
             */
            var evaluate_append_list: List<*>? = null
            var oeid: String = ""
            var order_id: String = ""
            var user_id: String = ""
            var goods_id: String = ""
            var evaluate_content: String = ""
            var create_time: String = ""
            /**
             * Evaluation images come in a single string rather than a list, so any splitting into
             * separate images is left to the caller.
             */
            var evaluate_imgs: String = ""
            var is_anonymous: String = ""
            var evaluate_score: String = ""
            var evaluate_surgery_time: String = ""
            var nickname: String = ""
            var head_img: String = ""

        }
    }

    /**
     * One case entry; its counts, times and deletion flag are strings like every other scalar in
     * this model.
     */
    class CasesBean {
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
        var update_time: String = ""
        var nickname: String = ""
        var user_level: String = ""
        var head_img: String = ""
        var is_attention: String = ""
        /**
         * The tag-name list is nullable with a null default, while each entry holds only a
         * tag_name string.
         */
        var show_case_tag_names: List<ShowCaseTagNamesBean>? = null

        class ShowCaseTagNamesBean {
            var tag_name: String = ""
        }
    }
}
