/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.kits;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

public class Kits {
    /** False at the first view whose text is blank, toasting its hint (or a general prompt). */
    public static boolean noEmpty(Context context, TextView... views) {
        for (TextView view : views) {
            if (view.getText().toString().trim().isEmpty()) {
                CharSequence hint = view.getHint();
                Toast.makeText(context, TextUtils.isEmpty(hint) ? "请填写完整信息" : hint, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
