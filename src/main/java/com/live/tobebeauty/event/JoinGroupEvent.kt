package com.live.tobebeauty.event

import cn.droidlover.xdroidmvp.event.IBus

/**
 * Posted when the user joins the open group groupId.
 */
class JoinGroupEvent(val groupId: String) : IBus.IEvent {

    override fun getTag(): Int {
        return 3
    }
}
