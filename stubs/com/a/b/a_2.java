// Stand-in for an outside advertising-ID / device-info library (obfuscated name a_2). The
// advertising-ID service is not rebuilt: the ID and the limit-ad-tracking flag are read from the
// device's settings ("advertising_id", "limit_ad_tracking", falling back to ANDROID_ID).
package com.a.b;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {

    /** Answer of an advertising-info lookup, delivered on the main thread. */
    public interface a_3 {
        void finishAdvertisingInfo(String advertisingId, boolean isLimitAdTracking);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger sPending = new AtomicInteger();

    /** Advertising ID. */
    public static String j(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), "advertising_id");
        return id != null ? id : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether limit-ad-tracking is on. */
    public static boolean k(Activity activity) {
        return Settings.Secure.getInt(activity.getContentResolver(), "limit_ad_tracking", 0) != 0;
    }

    /** User agent: the system's http.agent, or the same form built from Build when it is not set. */
    public static String a(Activity activity) {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }

    /** App label. */
    public static String h(Activity activity) {
        return activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
    }

    /** Looks the advertising info up and answers later on the main thread, never inside this call. */
    public static void a(final Activity activity, final a_3 callback) {
        sPending.incrementAndGet();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String id = j(activity);
                boolean limited = k(activity);
                sPending.decrementAndGet();
                callback.finishAdvertisingInfo(id, limited);
            }
        });
    }

    /** Whether a lookup is still pending. */
    public static boolean e() {
        return sPending.get() > 0;
    }
}
