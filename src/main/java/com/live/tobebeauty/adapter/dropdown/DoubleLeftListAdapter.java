package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;

import java.util.List;

import cn.addapp.pickers.entity.Province;

/**
 * Left-hand list of the province/city picker. Each row shows one province name.
 */
public class DoubleLeftListAdapter extends SingleListAdapter<Province> {

    public DoubleLeftListAdapter(Context context, List<Province> dataList) {
        super(context, dataList);
    }

    @Override
    protected String text(Province item) {
        return item.getAreaName();
    }
}
