/* Stand-in for the update checker (ezy.boost.update, not served): fetches the given URL, offers the new version's link. */
package ezy.boost.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class UpdateManager {
    /**
     * Ignored in this stub, as are setWifiOnly and setNotifyId, which the library acts on.
     */
    public static void setDebuggable(boolean debuggable) {}

    public static void setWifiOnly(boolean wifiOnly) {}

    public static Builder create(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private String url;
        private boolean manual;
        private IUpdateParser parser = UpdateInfo::parse;

        Builder(Context context) { this.context = context; }

        public Builder setUrl(String url) { this.url = url; return this; }
        public Builder setNotifyId(int notifyId) { return this; }
        public Builder setManual(boolean manual) { this.manual = manual; return this; }
        public Builder setParser(IUpdateParser parser) { this.parser = parser; return this; }

        public void check() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Object result;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        result = parser.parse(s.hasNext() ? s.next() : "");
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    result = e;
                }
                Object r = result;
                main.post(() -> onResult(r));
            }).start();
        }

        private void onResult(Object result) {
            if (result instanceof UpdateInfo && ((UpdateInfo) result).hasUpdate) {
                UpdateInfo info = (UpdateInfo) result;
                // The positive button only opens info.url in another activity; the library
                // downloads and installs the package itself.
                new AlertDialog.Builder(context).setTitle("发现新版本 " + info.versionName)
                        .setMessage(info.updateContent)
                        .setNegativeButton("以后再说", null)
                        .setPositiveButton("立即更新", (d, w) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))))
                        .show();
            } else if (manual) {
                Toast.makeText(context, result instanceof UpdateInfo ? "已是最新版本" : "检查更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
