/* Stand-in for AndroidUtilCode (com.blankj.utilcode), not served: members this app calls. */
package com.blankj.utilcode.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null || src.isRecycled() || file == null) return false;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            return src.compress(format, 100, os);
        } catch (IOException e) {
            return false;
        } finally {
            // Recycles even when writing fails; the library skips recycling after an IOException.
            if (recycle) src.recycle();
        }
    }
}
