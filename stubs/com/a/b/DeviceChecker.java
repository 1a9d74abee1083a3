// Stand-in for an outside device-info library: tells Amazon Kindle Fire devices apart from android.os.Build.
package com.a.b;

import android.os.Build;

public class DeviceChecker {

    public static boolean isKindleFire() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("KF");
    }
}
