/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

public final class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
