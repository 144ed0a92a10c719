/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/** onCreate sets the layout, creates and attaches the presenter, then runs initData. */
public abstract class XActivity<P extends IPresent> extends RxAppCompatActivity {
    private P p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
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

    public Activity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p != null) p.detachV();
    }
}
