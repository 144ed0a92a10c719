/*
 * Holds group data. DataBean, given as BaseEntity's type argument, describes one group's hospital,
 * closing time and remaining room, plus members flagged as captain or not.
 */
package com.live.tobebeauty.entity

class GroupEntity : BaseEntity<GroupEntity.DataBean>() {

    class DataBean {
        var group_id = ""
        var hospital_name = ""
        var hospital_head_img = ""
        var group_close_time = ""
        var group_left_room_size = ""
        var group_user_list = mutableListOf<GroupUserListBean>()

        class GroupUserListBean {

            var group_id = ""
            var nickname = ""
            var head_img = ""
            var is_captain = ""
        }
    }
}
