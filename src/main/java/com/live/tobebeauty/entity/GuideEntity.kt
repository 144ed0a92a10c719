/*
 * Holds an image id and title, with an optional activity class that only the three-argument
 * constructor sets.
 */
package com.live.tobebeauty.entity

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.IModel

import java.io.Serializable

class GuideEntity : IModel, Serializable {

    var imageId = -1
    var title = ""
    /**
     * This is null unless the three-argument constructor ran, and the bound admits only XActivity
     * subclasses typed with DPresent.
     */
    var className: Class<out XActivity<DPresent>>? = null

    constructor(imageId: Int, title: String) {
        this.imageId = imageId
        this.title = title
    }

    constructor(imageId: Int, title: String, className: Class<out XActivity<DPresent>>) {
        this.imageId = imageId
        this.title = title
        this.className = className
    }

}
