/*
 * Models an income summary payload. BenefitEntity binds BaseEntity to DataBean, and DataBean keeps
 * every figure and count as a String that starts empty, plus a list of client entries.
 */
package com.live.tobebeauty.entity

class BenefitEntity : BaseEntity<BenefitEntity.DataBean>() {
    class DataBean {
        var id = ""
        var user_id = ""
        var create_time = ""
        var total_income = ""
        var saved = ""
        var balance = ""
        var case_total_income = ""
        var case_saved = ""
        var case_balance = ""
        var cost_total_income = ""
        var cost_saved = ""
        var cost_balance = ""
        var case_num = ""
        var total_read_num = ""
        var total_pay_price = ""
        var last_month_client_num = ""
        var total_client_num = ""
        var deal_client_num = ""
        var pay_times = ""
        var settled_price = "" //已入账
        var yet_price = "" //待入账
        var estimate_price = "" //预计收益
        var new_client_num = ""
        var client_num = ""
        /**
         * Starts as an empty ArrayList but is typed as a read-only List.
         */
        var clients: List<ClientsBean> = ArrayList()


        /**
         * One client entry. Its level and attention flag are raw strings, so callers parse them.
         */
        class ClientsBean {
            var nickname = ""
            var head_img = ""
            var create_date = ""
            var user_level = ""
            var user_id = ""
            var is_attention = ""
        }
    }
}
