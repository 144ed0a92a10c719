/* Stand-in for XDroidMvp (cn.droidlover.xdroidmvp), this project's variant, not served: members this app calls. */
package cn.droidlover.xdroidmvp.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** The loader is Glide; a null or empty source clears the view. */
public class ILFactory {
    private static final ILoader loader = new ILoader() {
        @Override
        public void loadNet(ImageView target, String url) {
            load(target, url == null || url.isEmpty() ? null : url);
        }

        @Override
        public void loadNet(ImageView target, String url, Options options) {
            loadNet(target, url);
        }

        @Override
        public void loadResource(ImageView target, int resId, Options options) {
            load(target, resId);
        }

        @Override
        public void loadFile(ImageView target, File file, Options options) {
            load(target, file);
        }
    };

    private static void load(ImageView target, Object model) {
        if (model == null) {
            Glide.clear(target);
            target.setImageDrawable(null);
        } else {
            Glide.with(target.getContext()).load(model).dontAnimate().into(target);
        }
    }

    public static ILoader getLoader() {
        return loader;
    }
}
