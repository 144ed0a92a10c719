/*
 * Shows a caller-supplied content view in a dialog pinned to the bottom of the screen, as wide as
 * the screen's short side. Subclasses may replace the window animation. The screen size is
 * measured once and cached in static fields that every instance shares.
 */
package com.live.tobebeauty.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.live.tobebeauty.R;

public class BaseDialog extends Dialog {

    protected Context context;

    /**
     * Shared by all dialogs; a value of 0 means the size has not been measured yet.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    public BaseDialog(Context context, View content) {
        this(context, R.style.dialogThemeBase, content);
    }

    public BaseDialog(Context context, int style, View content) {
        super(context,style );
        this.context = context;
        // setWindowAnimation is called here during construction, so an override runs before the
        // subclass's own fields are set. Returning 0 keeps the theme's default animation.
        if (setWindowAnimation()!=0){
            getWindow().setWindowAnimations(setWindowAnimation());
        }
        setContentView(content);
        // Must run before the width is read below; otherwise the first dialog would get width 0.
        configScreenSize(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mScreenWidth;
        getWindow().setAttributes(params);
        //设置dialog的显示位置 对齐屏幕底部
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Default slide-in animation; subclasses override this to change it or return 0 to skip it.
     */
    protected  int setWindowAnimation(){
      return  R.style.popupAnimBottomIn;
    };
    /**
     * Measures only while the width is 0, so a later rotation does not refresh the cache. Taking
     * the min and max makes width the short side in either orientation. Example: 1920x1080
     * landscape metrics give width 1080 and height 1920.
     */
    public static void configScreenSize(Context context) {
        if (mScreenWidth==0){
            DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics( outMetrics );
            mScreenHeight = Math.max( outMetrics.heightPixels, outMetrics.widthPixels );
            mScreenWidth = Math.min( outMetrics.heightPixels, outMetrics.widthPixels );
        }
    }

}
