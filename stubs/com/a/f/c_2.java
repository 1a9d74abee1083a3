// Stand-in for an outside utility library (obfuscated name c_2): empty checks, base64 PNG decoding,
// quiet close and display metrics.
package com.a.f;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public class c_2 {

    /** Whether the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Whether the text is null or empty. */
    public static boolean b(String text) {
        return text == null || text.length() == 0;
    }

    /** Whether the text is neither null nor empty. */
    public static boolean c(String text) {
        return !b(text);
    }

    /** Whether the text is neither null nor empty. */
    public static boolean d(String text) {
        return !b(text);
    }

    /** Decodes base64 PNG text into a Bitmap (null when it cannot be decoded). */
    public static Bitmap h(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Closes quietly; null is allowed. */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /** The DisplayMetrics of the activity's display. */
    public static DisplayMetrics a(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
