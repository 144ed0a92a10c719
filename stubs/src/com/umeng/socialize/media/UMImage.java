/* Stand-in for UMeng social SDK (com.umeng.socialize, not served): a share thumbnail. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {}
    public UMImage(Context context, String url) {}
}
