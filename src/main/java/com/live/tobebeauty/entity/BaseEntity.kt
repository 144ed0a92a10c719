/*
 * Generic response wrapper: result and msg strings plus a list of T.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel

open class BaseEntity<T> : IModel {

    var result: String = ""
    var msg: String = ""
    var data: MutableList<T> = mutableListOf()
}
