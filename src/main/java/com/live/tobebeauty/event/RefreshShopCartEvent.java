/*
 * Event for the app's event bus, always reporting the fixed tag 2.
 */
package com.live.tobebeauty.event;

import cn.droidlover.xdroidmvp.event.IBus;

public class RefreshShopCartEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 2;
    }

}
