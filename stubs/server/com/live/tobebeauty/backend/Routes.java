/* Stand-in backend: the route groups of each part of the app. */
package com.live.tobebeauty.backend;

class Routes {
    static void register(BackendServer s) {
        AccountRoutes.register(s);
        CircleRoutes.register(s);
        ShopRoutes.register(s);
        BuyRoutes.register(s);
        CaseRoutes.register(s);
        CaseDetailRoutes.register(s);
        SearchRoutes.register(s);
        MineRoutes.register(s);
        SettingRoutes.register(s);
        PayRoutes.register(s);
        WalletRoutes.register(s);
        ProfileRoutes.register(s);
        OrderRoutes.register(s);
        RoleRoutes.register(s);
        MineListRoutes.register(s);
    }
}
