/*
 * Holds the app's custom permission name as a string constant.
 */
package com.live.tobebeauty;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.live.tobebeauty.permission.JPUSH_MESSAGE";
    }

}
