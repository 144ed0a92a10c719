/* Stand-in for bankcardutil (com.nanchen.bankcardutil, not served): an EditText that groups the digits in fours. */
package com.nanchen.bankcardutil;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ContentWithSpaceEditText extends EditText {
    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                String grouped = s.toString().replace(" ", "").replaceAll("(.{4})(?=.)", "$1 ");
                if (!grouped.contentEquals(s)) {
                    s.replace(0, s.length(), grouped);
                    setSelection(s.length());
                }
            }
        });
    }
}
