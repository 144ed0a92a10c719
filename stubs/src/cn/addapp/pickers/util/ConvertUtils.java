/* Stand-in for cn.addapp pickers (not served): ConvertUtils.toString, the one member this app calls. */
package cn.addapp.pickers.util;

import java.io.InputStream;
import java.util.Scanner;

public class ConvertUtils {
    public static String toString(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
