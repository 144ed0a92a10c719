/* Stand-in for XRecyclerView (cn.droidlover.xrecyclerview), this project's variant, not served: members this app calls. */
package cn.droidlover.xrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and adds header and footer views around its rows. T is the wrapped adapter's
 * holder type, or its item type when it is a RecyclerAdapter (callers name either).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class XRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = Integer.MIN_VALUE, FOOTER = Integer.MIN_VALUE / 2;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    public XRecyclerAdapter(RecyclerView.Adapter<? super T> adapter) {
        wrap(adapter);
    }

    public XRecyclerAdapter(RecyclerAdapter<T, ?> adapter) {
        wrap(adapter);
    }

    private void wrap(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int rows = adapter.getItemCount();
        if (position < headers.size()) return HEADER + position;
        if (position >= headers.size() + rows) return FOOTER + position - headers.size() - rows;
        return adapter.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER && viewType < HEADER + headers.size()) return new Holder(headers.get(viewType - HEADER));
        if (viewType >= FOOTER && viewType < FOOTER + footers.size()) return new Holder(footers.get(viewType - FOOTER));
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Holder)) adapter.onBindViewHolder(holder, position - headers.size());
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
