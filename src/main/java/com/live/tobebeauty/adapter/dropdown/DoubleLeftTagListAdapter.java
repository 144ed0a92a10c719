package com.live.tobebeauty.adapter.dropdown;

import android.content.Context;

import com.live.tobebeauty.entity.FilterEntity;

import java.util.List;

/**
 * Left-hand list of a two-level tag picker. Each row shows one first-level tag name.
 */
public class DoubleLeftTagListAdapter extends SingleListAdapter<FilterEntity.CommonFilterBean.TagListBean> {

    public DoubleLeftTagListAdapter(Context context, List<FilterEntity.CommonFilterBean.TagListBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected String text(FilterEntity.CommonFilterBean.TagListBean item) {
        return item.getTag_name();
    }
}
