/*
 * Watches connectivity broadcasts and reports changes to one registered listener. The static
 * helpers read the active network from the system connectivity service and test its type and
 * connection state. onReceive sorts the current network into WIFI, MOBILE, NONE or ERROR, but it
 * calls the listener only when the online/offline flag flips. A switch between Wi-Fi and mobile is
 * therefore not reported. Register the receiver with NETWORK_INTENT_FILTER.
 */
package com.veltanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltanex.logger.SugarDebugLogger;

/**
 * ネットワーク接続状態監視レシーバー
 *
 */
public class SugarNetworkReceiver extends BroadcastReceiver {

    /**
     * ネットワーク接続状態
     *
     */
    public enum NetworkType {

        /**
         * ネットワーク無し
         */
        NONE,
        /**
         * WiFi
         */
        WIFI,
        /**
         * モバイルネットワーク
         */
        MOBILE,
        /**
         * エラー
         */
        ERROR
    }

    /**
     * ネットワーク接続変更イベント
     *
     */
    public interface NetworkStateListener {

        /**
         * ネットワーク接続状態を返す
         * @param networkType ネットワーク接続状態
         */
        public void changedNetworkState(NetworkType networkType);
    }

    /**
     * Matches the connectivity-change broadcast action, so registering with this filter makes
     * onReceive run on each network change.
     */
    public static final IntentFilter NETWORK_INTENT_FILTER = new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION);

    // 接続可能であればtrue
    private boolean mIsOnline;

    /**
     * When this is null, onReceive still updates mIsOnline but tells no one about the change.
     */
    public NetworkStateListener mListener;

    /**
     * ネットワーク状態を取得
     * @param context {@link Context} オブジェクト
     * @return ネットワーク状態
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Any exception from the service lookup or the query is logged and null is returned, so
        // callers treat a failure like having no active network.
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            SugarDebugLogger.d(ex.getMessage());
        }
        return networkInfo;
    }

    /**
     * モバイルネットワークに接続しているか調べる
     * @param context {@link Context} オブジェクト
     * @return モバイルネットワークに接続しているなら true
     */
    public static boolean isMobileConnected(Context context) {

        // ネットワーク状態を取得
        NetworkInfo networkInfo = getNetworkInfo(context);

        // True only for an active network that is connected and of mobile type; null info gives
        // false.
        if((networkInfo != null) && (networkInfo.isConnected() &&
                (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))) {

            return true;
        }
        return false;
    }

    /**
     * WiFiに接続しているか調べる
     * @param context {@link Context} オブジェクト
     * @return WiFiに接続しているなら true
     */
    public static boolean isWifiConnected(Context context) {

        // ネットワーク状態を取得
        NetworkInfo networkInfo = getNetworkInfo(context);

        if((networkInfo != null) &&
                (networkInfo.isConnected() &&
                (networkInfo.getType() == ConnectivityManager.TYPE_WIFI))) {

            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 接続可能な場合はtrue
        boolean isOnline = true;

        NetworkType networkType = NetworkType.NONE;

        // Wi-Fi is reported only when the active network is Wi-Fi and connected; any other
        // connected type, not just mobile, is reported as MOBILE.
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);

            // WiFiに接続していない場合
            if ((networkInfo == null)
                    || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                    || !networkInfo.isConnected()) {

                // ネットワークが接続していない場合
                if ((networkInfo == null) || !networkInfo.isConnected()) {
                    isOnline = false;
                    networkType = NetworkType.NONE;

                } else {
                    // モバイルネットワーク接続
                    networkType = NetworkType.MOBILE;
                }

            } else {
                // WiFi接続
                networkType = NetworkType.WIFI;
            }
        } catch (Exception ex) {
            // An exception counts as offline, with type ERROR.
            isOnline = false;
            networkType = NetworkType.ERROR;
        }

        // 接続状態が変わっていない場合は終了
        if (mIsOnline == isOnline) {
            // mIsOnline starts false, so a first broadcast while offline is dropped and a first
            // broadcast while online notifies; going from Wi-Fi to mobile keeps isOnline true and
            // is not reported.
            return;
        }

        mIsOnline = isOnline;
        if (mListener != null) {
            mListener.changedNetworkState(networkType);
        }
    }

    /**
     * {@link NetworkStateListener} のセット
     * @param listener {@link NetworkStateListener} オブジェクト
     */
    public void setNetworkStateListener(NetworkStateListener listener) {
        mListener = listener;
    }
}
