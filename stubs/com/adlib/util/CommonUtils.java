// Stand-in for an outside utility library (com.adlib): quiet close and empty check.
package com.adlib.util;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtils {

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
