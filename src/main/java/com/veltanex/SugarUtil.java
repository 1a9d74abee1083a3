/*
 * Static helpers for links an ad opens: getParseURL decides whether a link is handed to another
 * app or left to the web view, startActionView hands it off, and isValidURLScheme checks that a
 * link has a scheme.
 */
package com.veltanex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.a.f.c_2;

public class SugarUtil {

    /**
     * Returns the URL to open outside the web view, or null for a page the web view loads itself.
     * A Google Play page becomes its market:// link; any scheme other than http and https (market,
     * intent, tel, ...) is returned as it is.
     */
    public static String getParseURL(String url) {
        if (c_2.b(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if ("play.google.com".equals(uri.getHost()) && c_2.d(uri.getQueryParameter("id"))) {
                return "market://details?id=" + uri.getQueryParameter("id");
            }
            return null;
        }
        // For example, "tel:123" is returned unchanged; a string without any scheme also ends
        // here, because its scheme is null.
        return url;
    }

    /**
     * Opens the URL with ACTION_VIEW. Throws (ActivityNotFoundException) when nothing handles it.
     */
    public static void startActionView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Whether the URL has a scheme, so that it can be opened.
     */
    public static boolean isValidURLScheme(String url) {
        // For example, "example.com/page" parses with no scheme and gives false.
        return !c_2.b(url) && c_2.d(Uri.parse(url).getScheme());
    }
}
