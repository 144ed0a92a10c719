/*
 * Shows a non-cancelable dialog that lists group-buy entries in a vertical recycler list, closed
 * by tapping its dismiss view. The constructor creates the adapter and inflates the layout, so the
 * setters can be called right after construction. setSize, setData and addData forward to the
 * adapter, and callers use the public adapter and refresh fields directly.
 */
package com.live.tobebeauty.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.live.tobebeauty.R;
import com.live.tobebeauty.adapter.buy.BuyGoodsGroupAdapter;
import com.live.tobebeauty.entity.GroupEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class GroupBuyDialog extends RxDialog {

    private View view;

    public BuyGoodsGroupAdapter adapter;
    public SmartRefreshLayout refresh;

    public GroupBuyDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        
        adapter = new BuyGoodsGroupAdapter(getContext());
        
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_groupbuying,null);
        view.findViewById(R.id.dialogGroupBuyingDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The list gets a vertical layout manager before the adapter is attached.
        XRecyclerView rec = view.findViewById(R.id.dialogGroupBuyingRec);
        rec.verticalLayoutManager(getContext());
        rec.setAdapter(adapter);
        refresh = view.findViewById(R.id.dialogGroupBuyingRefreh);
        setContentView(view);
        // Back press and outside touches do not dismiss, so the dismiss view's listener is what
        // closes the dialog.
        setCancelable(false);
    }
    
    public void setSize(String size) {
        adapter.setSize(size);
    }
    
    public void setData(List<GroupEntity.DataBean> data) {
        adapter.setData(data);
    }
    
    public void addData(List<GroupEntity.DataBean> data) {
        adapter.addData(data);
    }
    
    /**
     * Relies on view having been inflated by initView in the constructor.
     */
    public void disableText() {
        view.findViewById(R.id.dialogGroupBuyingDes).setVisibility(View.GONE);
    }
}
