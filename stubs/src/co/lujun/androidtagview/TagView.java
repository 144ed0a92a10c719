/* Stand-in for AndroidTagView (co.lujun.androidtagview), not served: members this app calls. */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** One tag; with a cross ("×") a tap on it is a cross click. */
public class TagView extends TextView {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text, boolean cross) {
        super(context);
        setText(cross ? text + "  ×" : text);
        setTextSize(12);
        setPadding(20, 8, 20, 8);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(30);
        background.setColor(0xFFF5F5F5);
        setBackground(background);
    }
}
