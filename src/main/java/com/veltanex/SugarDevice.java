/*
 * Static helpers that gather device and app data for the SDK. They cover client option values, the
 * advertising ID and its limit-tracking flag, the user agent, the local IP address, the SDK
 * version, the user attribute and screen orientation. State is split between static fields and the
 * singleton's test device list: addTestDevice fills that list and isTestDevice checks it against
 * the current advertising ID. updateSugarDeviceData requests advertising info, logs the result on
 * the first answer only, and starts the worker on every answer.
 */
package com.veltanex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.a.b.a_2;
import com.a.f.c_2;
import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.sdk.SugarUserAttribute;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SugarDevice {
    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
     * the instance is built lazily and exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static final SugarDevice sInstance = new SugarDevice();
    }

    private SugarDevice() {}

    public static SugarDevice getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * AD@Fullyのバージョンを取得する。
     */
    public static String getAdFullyVersionName() {
        return SugarSdk.getInstance().getClientOptionMap().get("adfully_ver");
    }

    /**
     * AdStirのバージョンを取得する。
     */
    public static String getAdStirVersionName() {
        return SugarSdk.getInstance().getClientOptionMap().get("adstir_ver");
    }

    /**
     * 端末の広告ID（AdvertisingID）を返す。
     */
    public static String getAdvertisingId() {
        return a_2.j(SugarSdk.getInstance().getActivity());
    }

    /**
     * アプリのカテゴリを取得する。
     */
    public static String getAppCategory() {
        return SugarSdk.getInstance().getClientOptionMap().get("app_category");
    }

    /**
     * アプリのアプリ名を取得する。
     */
    public static String getAppName() {
        String appName = SugarSdk.getInstance().getClientOptionMap().get("app_name");
        // optionでアプリ名の指定がない場合は、実際のアプリ名を返す。
        if (c_2.b(appName)) {
            return a_2.h(SugarSdk.getInstance().getActivity());
        }
        return appName;
    }

    /**
     * デバイスのIPアドレスを返す。
     */
    public static String getIpAddress() {
        return getLocalIpv4Address();
    }
    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * non-loopback IPv4 address. It returns null when there are no interfaces, when nothing
     * matches, or when a SocketException is thrown.
     */
    private static String getLocalIpv4Address() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

            // NetworkInterface.getNetworkInterfaces returns null rather than an empty enumeration
            // when the device has no interfaces.
            if(ifaces == null)
                return null;

            while(ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> ifaceAddrs = iface.getInetAddresses();

                while(ifaceAddrs.hasMoreElements()) {
                    InetAddress ifaceAddr = ifaceAddrs.nextElement();

                    if(!ifaceAddr.isLoopbackAddress() && ifaceAddr instanceof Inet4Address)
                        return ifaceAddr.getHostAddress().toString();
                }
            }
        } catch(SocketException e) {}

        return null;
    }
    /**
     * Same walk as the IPv4 lookup but matching Inet6Address. The text from getHostAddress may
     * carry a scope suffix after a percent sign.
     */
    private static String getLocalIpv6Address() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

            if(ifaces == null)
                return null;

            while(ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> ifaceAddrs = iface.getInetAddresses();

                while(ifaceAddrs.hasMoreElements()) {
                    InetAddress ifaceAddr = ifaceAddrs.nextElement();

                    if(!ifaceAddr.isLoopbackAddress() && ifaceAddr instanceof Inet6Address)
                        return ifaceAddr.getHostAddress().toString();
                }
            }
        } catch(SocketException e) {}

        return null;
    }

    private static String sOs = "Android";
    /**
     * OS名"Android"を返す。
     */
    public static String getOs() {
        return sOs;
    }

    private static String sSugarSdkVersion = "1.8.1";
    /**
     * SDKのバージョンを取得する。
     */
    public static String getSugarVersionName() {
        return sSugarSdkVersion;
    }
    /**
     * Packs the dotted version into one int, two decimal digits per part. For example, "1.8.1"
     * gives 1*10000 + 8*100 + 1*1 = 10801.
     */
    public static int getSugarVersionNum() {
        String[] version = sSugarSdkVersion.split("\\.", -1);
        int versionNum = 0;
        int keta = 10000;
        for (String versionStr : version) {
            int num =0;
            try {
                // A part that is not a number adds 0, so "1.8.x" would give 10800.
                num = Integer.parseInt(versionStr);
            } catch(Exception e) {

            }
            versionNum += num * keta;
            // The weight goes 10000, 100, 1 and then 0 by integer division, so any fourth or later
            // part adds nothing.
            keta /= 100;
        }
        return versionNum;
    }

    /**
     * UserAgentを取得する。
     */
    public static String getUserAgent() {
        return a_2.a(SugarSdk.getInstance().getActivity());
    }

    /**
     * One shared attribute object for the whole process. getUserId and setUserId read and write
     * its "id" key.
     */
    private static SugarUserAttribute sUserAttribute = new SugarUserAttribute();

    /**
     * ユーザ属性を取得する。
     */
    public static SugarUserAttribute getUserAttribute() {
        return sUserAttribute;
    }

    /**
     * ユーザIDを取得する。
     */
    public static String getUserId() {
        return getUserAttribute().getString("id");
    }

    //MARK: - LimitAdTracking
    //LimitAdTrackingが有効かどうかを返す。
    public static boolean isLimitAdTracking() {
        return a_2.k(SugarSdk.getInstance().getActivity());
    }

    /**
     * マルチウインドウモードかどうかを取得する。
     */
    public static boolean isMultiWindowMode(Activity activity) {
        // Multi Window ModeはAPI 24以降でのみ対応しているため分岐を行う。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        } else {
            return false;
        }
    }

    /**
     * テスト配信用NAD-IDを格納するリスト。
     */
    private List<String> testDeviceIds;
    /**
     * テスト配信用NAD-IDを登録する。
     */
    public static void addTestDevice(String testDeviceId) {
        SugarDevice sugardevice = SugarDevice.getInstance();
        if (c_2.a(sugardevice.testDeviceIds)) {
            sugardevice.testDeviceIds = new ArrayList<String>();
        }
        // The contains check keeps each ID at most once, so repeated registration is harmless.
        if (!sugardevice.testDeviceIds.contains(testDeviceId)) {
            sugardevice.testDeviceIds.add(testDeviceId);
        }
    }
    /**
     * テスト配信かどうかを返す。
     */
    public static boolean isTestDevice() {
        SugarDevice sugardevice = SugarDevice.getInstance();
        // getAdvertisingId calls a_2.j afresh on each use, so the ID is fetched once for this
        // check and again for the lookup below.
        if (c_2.a(sugardevice.testDeviceIds) || c_2.b(getAdvertisingId())) {
            return false;
        }
        // Exact string equality between the stored entries and the current advertising ID decides
        // the result.
        return sugardevice.testDeviceIds.contains(getAdvertisingId());
    }

    /**
     * LimitAdTracking を数値で取得する。(true = 1, false = 0)
     */
    public static int limitAdTrackingValue() {
        // Converts the flag to 1 or 0 for callers that need a numeric value.
        if (isLimitAdTracking()) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * 指定値に応じてActivityの画面の向きを設定する。
     */
    public static void setRequestedOrientation(Activity activity, int orientation) {
        if(activity != null) {
            // DIRECTION_PORTRAIT gives sensor portrait and DIRECTION_LANDSCAPE gives sensor
            // landscape. Any other value falls through to full sensor, which allows all four
            // rotations. A null activity leaves everything unchanged.
            if (orientation == SugarConfig.DIRECTION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (orientation == SugarConfig.DIRECTION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }
    /**
     * ユーザIDを設定する。
     */
    public static void setUserId(String userId) {
        getUserAttribute().set("id", userId);
    }

    //MARK: - Advertising ID
    private static Boolean sAdvertisingRequest = false;
    /**
     * Stays true until the first callback arrives, so the logging branch below runs only once per
     * process.
     */
    private static boolean sAdvertisingIdFirstRequest = true;

    /**
     * AdvertisingIDを取得したのち、Workerを開始する。
     */
    public static void updateSugarDeviceData() {
        // While a request is in flight, further calls do nothing. The callback clears the flag, so
        // a later call starts a new request.
        if (!sAdvertisingRequest) {
            sAdvertisingRequest = true;
            a_2.a(SugarSdk.getInstance().getActivity(), new a_2.a_3() {
                @Override
                public void finishAdvertisingInfo(String advertisingInfo, boolean isLimitAdTracking) {
                    if (sAdvertisingIdFirstRequest) {
                        if (c_2.c(advertisingInfo)) {
                            // テスト配信のためにロギング対象のNAD-IDをセット
                            SugarSdkLogger.setTestDeviceInfo(advertisingInfo);
                        } else {
                            // advertisingInfoがnil → AdvertisingIDが取得できなかったので、ログで通知する。
                            SugarSdkLogger.advertisingIdIsNull();
                        }
                        // Cleared after either branch, so later callbacks skip the logging
                        // entirely.
                        sAdvertisingIdFirstRequest = false;
                    }
                    // Reset before the worker starts, so each finished request reopens the guard
                    // and each callback starts the worker.
                    sAdvertisingRequest = false;
                    // Workerを開始。
                    SugarWorkerManager.getInstance().startWorker();
                }
            });
        }
    }
}
