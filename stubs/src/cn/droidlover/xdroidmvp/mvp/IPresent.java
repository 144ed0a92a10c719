/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.mvp;

public interface IPresent {
    void attachV(Object view);

    void detachV();
}
