/*
 * Builds a tabbed dropdown filter bar. Each add method appends one tab title and one popup view to
 * two parallel lists and returns this for chaining. setContentView then hands both lists and the
 * page content to the inner DropDownMenu. The list, grid and two-level popups set the tab text,
 * close the menu and report the chosen item through a listener. The filter popup reports tags and
 * a price range instead.
 */
package com.live.tobebeauty.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.Province;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.live.tobebeauty.R;
import com.live.tobebeauty.adapter.buy.BuyAllFilterTagAdapter;
import com.live.tobebeauty.adapter.dropdown.DoubleLeftListAdapter;
import com.live.tobebeauty.adapter.dropdown.DoubleLeftTagListAdapter;
import com.live.tobebeauty.adapter.dropdown.DoubleRightListAdapter;
import com.live.tobebeauty.adapter.dropdown.DoubleRightTagListAdapter;
import com.live.tobebeauty.adapter.dropdown.SingleListAdapter;
import com.live.tobebeauty.entity.FilterEntity;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends LinearLayout {
    /**
     * Index-aligned with titles, because each add method adds exactly one entry to both lists.
     */
    private List<View> popupviews = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private DropDownMenu dropDownMenu;

    public DropDownView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DropDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DropDownView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflates the layout without a parent and then adds it, which keeps the inner menu
        // reachable through dropdown.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dropdown, null);
        addView(view);
        dropDownMenu = view.findViewById(R.id.dropdown);
    }

    /**
     * Passes the lists as they stand, so every add call must come before this one.
     */
    public void setContentView(View view) {
        dropDownMenu.setDropDownMenu(titles, popupviews, view);
    }

    /**
     * Plain list tab. Items are cast to String for the tab text, so content must hold Strings even
     * though it is generic. The listener receives the item and its index after the menu closes.
     */
    public <T> DropDownView addSingleListView(String tabName, final List<T> content, final OnClickTagListener<T> clickTagListener) {
        titles.add(tabName);
        ListView listView = new ListView(getContext());
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.divider));
        listView.setDividerHeight(1);//分割线高度
        final SingleListAdapter singleListAdapter = new SingleListAdapter(getContext(), content);
        listView.setAdapter(singleListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownMenu.setTabText((String) content.get(position));
                dropDownMenu.closeMenu();
                clickTagListener.onClickTag(content.get(position), position);
            }
        });
        popupviews.add(listView);
        return this;
    }


    /**
     * Province-to-city tab: a left click loads that province's cities into the right list. content
     * must be non-empty, because the first province is loaded up front.
     */
    public DropDownView addDoubleListView(String tabName, final List<Province> content, final OnClickTagListener<String> clickTagListener) {
        titles.add(tabName);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dropdown_doublelist, null);
        ListView leftListView = (ListView) view.findViewById(R.id.leftListView);
        ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
        final DoubleLeftListAdapter doubleLeftListAdapter = new DoubleLeftListAdapter(getContext(), content);
        final DoubleRightListAdapter doubleRightListAdapter = new DoubleRightListAdapter(getContext());
        leftListView.setAdapter(doubleLeftListAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doubleRightListAdapter.setData(content.get(position).getCities(), position);
            }
        });
        // Pre-fills the right list with the first province so it is not empty before any left
        // click.
        doubleRightListAdapter.setData(content.get(0).getCities(), 0);
        rightListView.setAdapter(doubleRightListAdapter);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right adapter's recorded position picks the province. Example: after
                // choosing province 2, tapping city 0 reads content.get(2).getCities().get(0). An
                // area named 全国 is reported as an empty string, but its name still appears on the
                // tab.
                if ("全国".equals(content.get(doubleRightListAdapter.getPosition()).getCities().get(position).getAreaName())) {
                    clickTagListener.onClickTag("", position);
                } else {
                    clickTagListener.onClickTag(content.get(doubleRightListAdapter.getPosition()).getCities().get(position).getAreaName(), position);
                }
                dropDownMenu.setTabText(content.get(doubleRightListAdapter.getPosition()).getCities().get(position).getAreaName());
                dropDownMenu.closeMenu();
            }
        });
        popupviews.add(view);
        return this;
    }

    /**
     * Same two-list layout for first- and second-level tags. The listener gets the chosen
     * second-level tag's name and id instead of an index.
     */
    public DropDownView addDoubleTagListView(String tabName, final List<FilterEntity.CommonFilterBean.TagListBean> content, final OnClickDoubleTagListener<String> clickTagListener) {
        titles.add(tabName);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dropdown_doublelist, null);
        ListView leftListView = (ListView) view.findViewById(R.id.leftListView);
        ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
        final DoubleLeftTagListAdapter doubleLeftListAdapter = new DoubleLeftTagListAdapter(getContext(), content);
        final DoubleRightTagListAdapter doubleRightListAdapter = new DoubleRightTagListAdapter(getContext());
        leftListView.setAdapter(doubleLeftListAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doubleRightListAdapter.setData(content.get(position).getTag_2(), position);
            }
        });
        doubleRightListAdapter.setData(content.get(0).getTag_2(), 0);
        rightListView.setAdapter(doubleRightListAdapter);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the right row through the stored left position back into content to find
                // the tag.
                clickTagListener.onClickTag(content.get(doubleRightListAdapter.getPosition()).getTag_2().get(position).getTag_name(), content.get(doubleRightListAdapter.getPosition()).getTag_2().get(position).getTag_id());
                dropDownMenu.setTabText(content.get(doubleRightListAdapter.getPosition()).getTag_2().get(position).getTag_name());
                dropDownMenu.closeMenu();
            }
        });
        popupviews.add(view);
        return this;
    }

    /**
     * Variant in which each left row other than 0 shows its own tag as an extra first row above
     * its children. The right adapter's pre-tag mode highlights that row 0.
     */
    public DropDownView addPreDoubleTagListView(String tabName, final List<FilterEntity.CommonFilterBean.TagListBean> content, final OnClickDoubleTagListener<String> clickTagListener) {
        titles.add(tabName);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dropdown_doublelist, null);
        ListView leftListView = (ListView) view.findViewById(R.id.leftListView);
        ListView rightListView = (ListView) view.findViewById(R.id.rightListView);
        final DoubleLeftTagListAdapter doubleLeftListAdapter = new DoubleLeftTagListAdapter(getContext(), content);
        final DoubleRightTagListAdapter doubleRightListAdapter = new DoubleRightTagListAdapter(getContext());
        doubleRightListAdapter.setPreTag(true);
        leftListView.setAdapter(doubleLeftListAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: left row 3 with 4 children yields 5 right rows; row 0 is tag 3 itself
                // and row 2 is its child at index 1. Left row 0 shows its children unchanged.
                if (position != 0) {
                    // Builds a fresh list so that inserting at index 0 does not modify content's
                    // own child list.
                    List<FilterEntity.CommonFilterBean.TagListBean.Tag2Bean> tempTag = new ArrayList<>();
                    FilterEntity.CommonFilterBean.TagListBean.Tag2Bean temp = new FilterEntity.CommonFilterBean.TagListBean.Tag2Bean();
                    temp.setTag_name(content.get(position).getTag_name());
                    temp.setTag_id(content.get(position).getTag_id());
                    tempTag.addAll(content.get(position).getTag_2());
                    tempTag.add(0, temp);
                    doubleRightListAdapter.setData(tempTag, position);
                } else {
                    doubleRightListAdapter.setData(content.get(position).getTag_2(), position);
                }
            }
        });
        doubleRightListAdapter.setData(content.get(0).getTag_2(), 0);
        rightListView.setAdapter(doubleRightListAdapter);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's displayed list, not from content, because indices are
                // shifted by the inserted row for every left row except 0.
                clickTagListener.onClickTag(doubleRightListAdapter.getDataList().get(position).getTag_name(), doubleRightListAdapter.getDataList().get(position).getTag_id());
                dropDownMenu.setTabText(doubleRightListAdapter.getDataList().get(position).getTag_name());
                dropDownMenu.closeMenu();
            }
        });
        popupviews.add(view);
        return this;
    }

    /**
     * Three-column grid with the same behaviour as the single list, including the String cast of
     * each item for the tab text.
     */
    public <T> DropDownView addGridView(String tabName, final List<T> content, final OnClickTagListener<T> clickTagListener) {
        titles.add(tabName);
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(3);
        final SingleListAdapter singleListAdapter = new SingleListAdapter(getContext(), content);
        gridView.setAdapter(singleListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownMenu.setTabText((String) content.get(position));
                dropDownMenu.closeMenu();
                clickTagListener.onClickTag(content.get(position), position);
            }
        });
        popupviews.add(gridView);
        return this;
    }

    /**
     * Filter tab with a fixed title, a tag list and a price range. The price fields are filled
     * only for the goods filter; otherwise the whole price section is hidden. Unlike the other
     * tabs, confirming does not change the tab text.
     */
    public DropDownView addFilterView(final List<FilterEntity.GoodsFilterBean> content, final String minPrice, final String maxPrice, final boolean isGoodFilter, final OnFilterListener filterListener) {
        titles.add("筛选");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_filter, null);
        final EditText min = view.findViewById(R.id.filterMin);
        final EditText max = view.findViewById(R.id.filterMax);
        if (isGoodFilter) {
            min.setText(minPrice);
            max.setText(maxPrice);
        } else {
            view.findViewById(R.id.filterMoney).setVisibility(GONE);
        }
        XRecyclerView recyclerView = view.findViewById(R.id.filterRec);
        recyclerView.verticalLayoutManager(getContext());
        recyclerView.horizontalDivider(R.color.divider, R.dimen.divider);
        final BuyAllFilterTagAdapter adapter = new BuyAllFilterTagAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setData(content);
        // Reset clears both price fields and the adapter's selected tags, but leaves the menu
        // open.
        view.findViewById(R.id.filterReset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min.setText("");
                max.setText("");
                adapter.clearIds();
            }
        });
        view.findViewById(R.id.filterConfirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the range only when both fields are filled and min exceeds max. Example:
                // "500" and "100" shows the error toast and keeps the menu open, while "100" with
                // an empty max passes. Filled fields are expected to hold integers.
                if (!min.getText().toString().isEmpty() && !max.getText().toString().isEmpty()&&Integer.parseInt(min.getText().toString())>Integer.parseInt(max.getText().toString()))     {
                    ToastUtils.showShort("价格区间设置错误");
                    return;
                }
                // Sends the adapter's tag selection and the raw price text, which may be empty,
                // and then closes the menu.
                filterListener.onFilter(adapter.getTag(), min.getText().toString(), max.getText().toString());
                dropDownMenu.closeMenu();
            }
        });
        popupviews.add(view);

        return this;
    }

    public interface OnClickTagListener<T> {
        void onClickTag(T tagName, int position);
    }

    /**
     * The second argument is the chosen tag's id rather than a row index.
     */
    public interface OnClickDoubleTagListener<T> {
        void onClickTag(T tagName, String tagid);
    }

    /**
     * Prices arrive as the text typed by the user and may be empty strings.
     */
    public interface OnFilterListener {
        void onFilter(String tag, String minPrice, String maxPrice);
    }
}
