/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.net;

/** A failed request; getException() is the cause (its message is what the app shows). */
public class NetError extends Exception {
    private final Throwable exception;

    public NetError(Throwable exception) {
        super(exception);
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}
