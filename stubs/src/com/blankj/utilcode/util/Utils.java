/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    /** The Application given to init, else the running one (also under Robolectric). */
    public static Application getApp() {
        if (app == null) try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("call Utils.init(Application) first", e);
        }
        return app;
    }
}
