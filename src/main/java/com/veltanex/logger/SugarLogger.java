/*
 * A single debug-level call under the same "VeltaNex" tag as the other loggers; a null message is
 * logged as "null".
 */
package com.veltanex.logger;

import android.util.Log;

/**
 * Plain messages, such as the ad server's.
 */
public class SugarLogger {

    private static final String TAG = "VeltaNex";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
