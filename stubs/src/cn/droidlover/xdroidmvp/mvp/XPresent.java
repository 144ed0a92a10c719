/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.mvp;

public class XPresent<V> implements IPresent {
    private V v;

    @SuppressWarnings("unchecked")
    @Override
    public void attachV(Object view) {
        v = (V) view;
    }

    @Override
    public void detachV() {
        v = null;
    }

    public V getV() {
        return v;
    }
}
