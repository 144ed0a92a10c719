/*
 * Bus event carrying an item id and a CASE or CIRCLE type, with tag 1.
 */
package com.live.tobebeauty.event

import cn.droidlover.xdroidmvp.event.IBus

class RefreshItemEvent(var id: String, var type: RefreshItemEvent.TYPE) : IBus.IEvent {

    override fun getTag(): Int {
        return 1
    }

    enum class TYPE {
        CASE, CIRCLE
    }
}
