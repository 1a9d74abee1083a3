/*
 * Debug-level logging under the shared "VeltaNex" tag; String.valueOf turns a null message into
 * the text "null".
 */
package com.veltanex.logger;

import android.util.Log;

/**
 * Debug output of the SDK's internals.
 */
public class SugarDebugLogger {

    private static final String TAG = "VeltaNex";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable e) {
        // e must be non-null, but its message may be null.
        Log.d(TAG, String.valueOf(e.getMessage()), e);
    }
}
