package com.live.tobebeauty.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.live.tobebeauty.R;

/**
 * Base of the app's centred dialogs: no title, transparent window so the content layout draws its own frame.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context, R.style.dialogThemeBase);
    }
}
