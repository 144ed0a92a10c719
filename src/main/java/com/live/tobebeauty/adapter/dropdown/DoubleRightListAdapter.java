/*
 * Holds the cities of one province and replaces its contents in place through setData. It also
 * records the left-hand row those cities belong to, which getPosition() returns.
 */
package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.City;

/**
 * Right-hand list of the province/city picker: the cities of the province at getPosition().
 */
public class DoubleRightListAdapter extends SingleListAdapter<City> {
    private int position = 0;

    public DoubleRightListAdapter(Context context) {
        super(context, new ArrayList<City>());
    }

    public int getPosition() {
        return position;
    }

    public void setData(List<City> dataList, int position) {
        // Refills the same list the base adapter reads, because dataList is final; the adapter
        // keeps its own copy of the caller's list.
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    protected String text(City item) {
        return item.getAreaName();
    }
}
