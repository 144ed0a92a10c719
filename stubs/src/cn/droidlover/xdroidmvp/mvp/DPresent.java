/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.mvp;

/** A presenter that does nothing, for screens without one. */
public class DPresent implements IPresent {
    @Override
    public void attachV(Object view) {
    }

    @Override
    public void detachV() {
    }
}
