/*
 * Backs a ListView with a list of items. It inflates R.layout.item_default_drop_down for each new
 * row and fills the row's text view from text(item), so subclasses only need to override text().
 */
package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.live.tobebeauty.R;

import java.util.List;

/**
 * One-level list: each row shows its item's text (text() of the item). The two-level pickers'
 * lists extend it with their item's name.
 */
public class SingleListAdapter<T> extends BaseAdapter {
    private final Context context;
    protected final List<T> dataList;

    public SingleListAdapter(Context context, List<T> dataList) {
        this.context = context;
        // The list is kept by reference, so outside changes appear after notifyDataSetChanged.
        this.dataList = dataList;
    }

    /**
     * The default uses String.valueOf, so a null item is shown as "null".
     */
    protected String text(T item) {
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row root's XML layout params are not applied;
            // recycled rows skip the inflate.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(text(dataList.get(position)));
        return convertView;
    }
}
