/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time; showProgressDialogCancel's can be closed with Back. */
public class DialogMaker {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        show(context, false);
    }

    public static void showProgressDialogCancel(Context context) {
        show(context, true);
    }

    private static void show(Context context, boolean cancelable) {
        dismissProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
