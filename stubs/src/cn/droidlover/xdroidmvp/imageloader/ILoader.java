/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.imageloader;

import android.widget.ImageView;

import java.io.File;

public interface ILoader {
    void loadNet(ImageView target, String url);

    void loadNet(ImageView target, String url, Options options);

    void loadResource(ImageView target, int resId, Options options);

    void loadFile(ImageView target, File file, Options options);

    /** Load options; the app passes none (null). */
    class Options {
    }
}
