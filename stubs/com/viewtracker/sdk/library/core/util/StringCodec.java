// Stand-in for an outside view-tracking library (com.viewtracker): encodes a payload as Base64 of its UTF-8 bytes.
package com.viewtracker.sdk.library.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
