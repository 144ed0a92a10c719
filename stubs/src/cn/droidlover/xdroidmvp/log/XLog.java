/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.log;

import android.util.Log;

public class XLog {
    public static void a(String msg) {
        Log.d("XLog", msg);
    }
}
