// Stand-in for an outside tracking-beacon library (obfuscated name a_2): fills a beacon URL's
// __NAME__ macros and queues the GET with EventManager.
package com.a.c;

import android.net.Uri;

import java.util.Map;

public class a_2 {

    /** Replaces each macro key of params (e.g. "__EVENT_SEC__") in url by its URL-encoded value, then queues a GET. */
    public static void a(String url, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url = url.replace(param.getKey(), Uri.encode(param.getValue()));
            }
        }
        EventManager.add(url);
    }
}
