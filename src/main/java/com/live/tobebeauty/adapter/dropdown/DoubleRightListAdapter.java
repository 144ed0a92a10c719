package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.live.tobebeauty.R;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.City;

/**
 * Right-hand list of the province/city picker: the cities of the province at getPosition().
 */
public class DoubleRightListAdapter extends BaseAdapter {
    private Context context;
    private List<City> dataList = new ArrayList<>();
    private int position = 0;

    public DoubleRightListAdapter(Context context) {
        this.context = context;
    }

    public int getPosition() {
        return position;
    }

    public void setData(List<City> dataList, int position) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(dataList.get(position).getAreaName());
        return convertView;
    }
}
