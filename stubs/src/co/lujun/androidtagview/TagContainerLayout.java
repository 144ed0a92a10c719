/* Stand-in for AndroidTagView (co.lujun.androidtagview), not served: members this app calls. */
package co.lujun.androidtagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags as TextViews in lines that wrap. The app attr tag_enable_cross (boolean, if the app
 * declares it) gives each tag a cross.
 */
public class TagContainerLayout extends ViewGroup {
    private static final int GAP = 16;
    private final ArrayList<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener listener;
    private boolean cross;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("tag_enable_cross", "attr", context.getPackageName());
        if (attr != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            cross = a.getBoolean(0, false);
            a.recycle();
        }
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        if (tags != null) for (String tag : tags) addTag(tag);
    }

    public void addTag(String text) {
        tags.add(text);
        TagView tag = new TagView(getContext(), text, cross);
        tag.setOnClickListener(v -> {
            int position = indexOfChild(v);
            if (listener == null) return;
            // With a cross enabled, any tap on the tag counts as a cross click here. In
            // AndroidTagView, only a tap on the cross area does, and a tap elsewhere on the tag
            // calls onTagClick.
            if (cross) listener.onTagCrossClick(position);
            else listener.onTagClick(position, tags.get(position));
        });
        tag.setOnLongClickListener(v -> {
            if (listener == null) return false;
            listener.onTagLongClick(indexOfChild(v), tags.get(indexOfChild(v)));
            return true;
        });
        addView(tag);
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Places the tags in wrapping lines (when place) and answers the height they take. */
    private int flow(int width, boolean place) {
        int left = getPaddingLeft(), x = left, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > left && x + w > width - getPaddingRight()) {
                x = left;
                y += lineHeight + GAP;
                lineHeight = 0;
            }
            if (place) child.layout(x, y, x + w, y + h);
            x += w + GAP;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight + getPaddingBottom();
    }
}
