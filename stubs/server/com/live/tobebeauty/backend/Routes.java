/* Stand-in backend: the route groups of each part of the app. */
package com.live.tobebeauty.backend;

class Routes {
    static void register(BackendServer s) {
        AccountRoutes.register(s);
        CircleRoutes.register(s);
        ShopRoutes.register(s);
        CaseRoutes.register(s);
        MineRoutes.register(s);
        BuyRoutes.register(s);
    }
}
