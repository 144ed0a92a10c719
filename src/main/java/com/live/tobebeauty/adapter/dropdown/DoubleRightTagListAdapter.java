/*
 * Backs the right-hand list of a two-level tag dropdown. setData replaces the adapter's own list
 * of second-level tags and records which left-list row they belong to, then getView binds each tag
 * name into a recycled text row. The recorded position lets the caller's click handlers map a
 * right-row index back into the left-side data. When the pre-tag flag is set, row 0 is drawn in a
 * different colour from the other rows.
 */
package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.live.tobebeauty.R;
import com.live.tobebeauty.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

public class DoubleRightTagListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter and only refilled inside setData, so clearing or editing the caller's
     * list afterwards does not change what is shown.
     */
    private List<FilterEntity.CommonFilterBean.TagListBean.Tag2Bean> dataList = new ArrayList<>();
    /**
     * Index of the left-list row whose children are currently shown; starts at 0 until setData is
     * called.
     */
    private int position = 0;
    /**
     * When true, row 0 gets the highlight colour instead of the normal text colour.
     */
    private boolean isPreTag = false;

    public void setPreTag(boolean preTag) {
        isPreTag = preTag;
    }

    /**
     * Returns the live backing list rather than a copy, so callers can read the exact rows on
     * screen, including any extra row the caller put at index 0.
     */
    public List<FilterEntity.CommonFilterBean.TagListBean.Tag2Bean> getDataList() {
        return dataList;
    }

    public DoubleRightTagListAdapter(Context context) {
        this.context = context;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Clears before copying so rows from the previous left selection never remain, then notifies
     * so the ListView redraws with the new count.
     */
    public void setData(List<FilterEntity.CommonFilterBean.TagListBean.Tag2Bean> dataList, int position) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.position = position;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses a recycled row and its cached holder; a new row is inflated only when none is
        // available.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
       // Only the first row is recoloured, and only in pre-tag mode. The else branch resets the
       // colour, which matters because recycled rows may still carry the highlight.
       if (isPreTag && position== 0) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.defaultColor));
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.primary_text));
        }
        viewHolder.textView.setText(dataList.get(position).getTag_name());
        return convertView;
    }

    public class ViewHolder {
        TextView textView;

        ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
