/* Stand-in for UMeng social SDK (com.umeng.socialize, not served): share reports success and keeps the media in lastMedia. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static UMWeb lastMedia;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {}

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction withMedia(UMWeb media) { this.media = media; return this; }
    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    /**
     * No platform is contacted. With a callback set, onStart and then onResult are posted, so
     * every share looks successful, where the SDK reports the platform's real outcome.
     */
    public void share() {
        lastMedia = media;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onStart(platform);
            callback.onResult(platform);
        });
    }
}
