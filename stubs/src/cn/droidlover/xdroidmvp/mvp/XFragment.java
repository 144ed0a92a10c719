/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/** Inflates getLayoutId(); once the view exists (onActivityCreated) attaches the presenter and runs initData. */
public abstract class XFragment<P extends IPresent> extends RxFragment {
    private P p;
    /** The host activity, set on attach. */
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getP();
        initData(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract IPresent newP();

    public abstract void initData(Bundle savedInstanceState);

    @SuppressWarnings("unchecked")
    public P getP() {
        if (p == null) {
            p = (P) newP();
            if (p != null) p.attachV(this);
        }
        return p;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p != null) p.detachV();
    }
}
