/*
 * Wraps a caller-supplied view in a centered dialog sized to the screen with a slide animation.
 * The constructor applies the animation, installs the content and fills the static screen-size
 * cache through configScreenSize, then sizes the window from it. Subclasses can override
 * setWindowAnimation to change the animation or return 0 to turn it off.
 */
package com.live.tobebeauty.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.live.tobebeauty.R;

public class RedPackDialog extends Dialog {
    protected Context context;
    /**
     * Static cache shared by all instances; width keeps the shorter screen side and height the
     * longer, whatever the orientation.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    public RedPackDialog(Context context, View contentView) {
        this(context, R.style.dialogThemeBase, contentView);
    }

    public RedPackDialog(Context context, int themResId, View contentView) {
        super(context, themResId);
        this.context = context;

        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialized and must not depend on them.
        if (setWindowAnimation() != 0) {
            this.getWindow().setWindowAnimations(setWindowAnimation());
        }

        setContentView(contentView);
        configScreenSize(context);
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.width = mScreenWidth;
        // Width comes from the cached shorter side, but height comes from ScreenUtils rather than
        // mScreenHeight.
        windowLayoutParams.height = ScreenUtils.getScreenHeight();
        getWindow().setAttributes(windowLayoutParams);

        getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * 设置窗口弹出动画
     *
     * @return 返回为0表示没有弹出动画
     */
    protected int setWindowAnimation() {
        // Override and return 0 to skip setting any animation.
        return R.style.popupAnimTopInBottomOut;
    }

    public static void configScreenSize(Context context) {
        // Metrics are read only once; later calls keep the first values even if the display
        // changes.
        if (mScreenWidth == 0) {
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

            // A 1080x1920 display in either orientation stores height 1920 and width 1080.
            mScreenHeight = Math.max(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);
            mScreenWidth = Math.min(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels);

        }
    }
}
