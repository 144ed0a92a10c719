/* Stand-in for UMeng social SDK (com.umeng.socialize, not served): sign-in answers with a fixed account of the platform. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) { return INSTANCE; }

    /**
     * No sign-in happens: this stub posts made-up uid, name and iconurl values built from the
     * platform name, where the SDK returns the platform's real account.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String p = platform.name().toLowerCase(Locale.ROOT);
        Map<String, String> data = new HashMap<>();
        data.put("uid", p + "_openid_demo");
        data.put("name", p + "_user");
        data.put("iconurl", "http://" + p + ".example/avatar.png");
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, 2, data);
        });
    }

    /**
     * Empty here; in the SDK this forwards the sign-in or share result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
