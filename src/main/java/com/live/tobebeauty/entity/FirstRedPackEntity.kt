/*
 * Models a red-packet response as mutable string fields: a top-level code and image URL wrap a
 * DataBean, whose info holds the packet's details.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

import java.io.Serializable

class FirstRedPackEntity : IModel, Serializable {
    var code = ""
    var img_url = ""
    var data = DataBean()

    /**
     * Nested classes implement Serializable too, because serializing the outer object fails on any
     * field whose type is not serializable.
     */
    class DataBean : Serializable {
        var exist = ""
        var info = PackageBean()

        class PackageBean : Serializable {
            var red_packet_admin_id = ""
            var red_packet_name = ""
            var title = ""
            var subtitle = ""
            var amount = ""
            var is_used = ""
            var create_time = ""
            var use_time = ""
            var overdue_time = ""
            var begin_time = ""
            var use_amount = ""
            var type = ""
        }
    }
}
