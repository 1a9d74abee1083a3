// Stand-in for an outside vendor library: hooks activity lifecycle callbacks onto an activity's application.
package com.vendor.core;

import android.app.Activity;
import android.app.Application;

public class ActivityHook {

    /** Registers callbacks on the activity's application; null registers nothing. */
    public static void attach(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        if (callbacks != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        }
    }
}
