/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Toast toast;
    private static View customView;

    public static void showShort(CharSequence text) {
        show(text, customView);
    }

    public static void showCustomShort(int layoutId) {
        setView(LayoutInflater.from(Utils.getApp()).inflate(layoutId, null));
        show(null, customView);
    }

    /** The view later toasts show (null: plain text toasts). */
    public static void setView(View view) {
        customView = view;
    }

    private static void show(final CharSequence text, final View view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(text, view));
            return;
        }
        if (toast != null) toast.cancel();
        if (view == null) {
            toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
        } else {
            TextView message = view.findViewById(android.R.id.message);
            if (message != null && text != null) message.setText(text);
            toast = new Toast(Utils.getApp());
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
