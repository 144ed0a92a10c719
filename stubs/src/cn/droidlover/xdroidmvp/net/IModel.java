/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.net;

/** Marks a response model; this variant declares no members. */
public interface IModel {
}
