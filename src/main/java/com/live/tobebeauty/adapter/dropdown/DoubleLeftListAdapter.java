package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.live.tobebeauty.R;

import java.util.List;

import cn.addapp.pickers.entity.Province;

/**
 * Left-hand list of the province/city picker. Each row shows one province name.
 */
public class DoubleLeftListAdapter extends BaseAdapter {
    private Context context;
    private List<Province> dataList;

    public DoubleLeftListAdapter(Context context, List<Province> dataList) {
        this.context = context;
        this.dataList = dataList;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(dataList.get(position).getAreaName());
        return convertView;
    }
}
