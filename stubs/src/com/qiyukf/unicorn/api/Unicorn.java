/* Stand-in for QiYu customer service (com.qiyukf.unicorn.api), not served: members this app calls. */
package com.qiyukf.unicorn.api;

import android.content.Context;

/** No chat is run: it keeps the user it was given and what it was asked to open, for a look later. */
public final class Unicorn {
    public static YSFUserInfo userInfo;
    public static String lastTitle;
    public static ConsultSource lastSource;

    public static void updateOptions(YSFOptions options) {
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }

    /** No messages are kept: always null. */
    public static UnicornMessage queryLastMessage() {
        return null;
    }

    public static void clearCache() {
    }

    public static void logout() {
        userInfo = null;
    }
}
