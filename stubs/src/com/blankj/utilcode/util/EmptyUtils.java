/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

public final class EmptyUtils {
    public static boolean isNotEmpty(Object obj) {
        return obj != null && !(obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }
}
