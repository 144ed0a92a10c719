/*
 * Holds an upload response: a result string, a message and a list of strings.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

class UploadEntity : IModel, Serializable {

    var result:String=""
    var msg:String=""
    var data:List<String> = ArrayList()
}
