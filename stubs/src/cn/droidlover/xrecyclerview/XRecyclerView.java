/* Stand-in for XRecyclerView (cn.droidlover.xrecyclerview), this project's variant, not served: members this app calls. */
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A RecyclerView with layout-manager and divider helpers; header/footer views need an XRecyclerAdapter set first. */
public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        return this;
    }

    public XRecyclerView horizontalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return this;
    }

    public XRecyclerView gridLayoutManager(Context context, int spanCount) {
        setLayoutManager(new GridLayoutManager(context, spanCount));
        return this;
    }

    /** A line of the colour and thickness (resource ids) under each row. */
    public XRecyclerView horizontalDivider(int colorRes, int dimenRes) {
        return divider(colorRes, dimenRes, true);
    }

    /** A line of the colour and thickness (resource ids) right of each item. */
    public XRecyclerView verticalDivider(int colorRes, int dimenRes) {
        return divider(colorRes, dimenRes, false);
    }

    private XRecyclerView divider(int colorRes, int dimenRes, final boolean below) {
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        final int size = getResources().getDimensionPixelSize(dimenRes);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, below ? 0 : size, below ? size : 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (below) c.drawRect(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom() + size, paint);
                    else c.drawRect(v.getRight(), v.getTop(), v.getRight() + size, v.getBottom(), paint);
                }
            }
        });
        return this;
    }

    public void addHeaderView(View view) {
        ((XRecyclerAdapter<?>) getAdapter()).addHeaderView(view);
    }

    public void addFooterView(View view) {
        ((XRecyclerAdapter<?>) getAdapter()).addFooterView(view);
    }
}
