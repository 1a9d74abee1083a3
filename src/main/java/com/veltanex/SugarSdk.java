package com.veltanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.a.b.DeviceChecker;
import com.a.c.EventManager;
import com.a.f.SdkUtils;
import com.veltanex.config.SugarConfig;
import com.veltanex.listener.VeltaNexAdAvailabilityListener;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;
import com.veltanex.listener.GlosssomAdsBillboardAdListener;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.receiver.SugarNetworkReceiver;
import com.veltanex.receiver.SugarNetworkReceiver.NetworkType;
import com.veltanex.sdk.VeltaNexFullScreen;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;
import com.veltanex.sdk.GlossomBillboardAdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SugarAds SDK のクラス
 *
 */
public class SugarSdk {

    /** SugarSdk のインスタンス */
    private static SugarSdk sInstance = null;

    /** Activity */
    private static Activity sActivity;

    /** AdRewardListener */
    VeltaNexAdRewardListener mAdRewardListener;

    /** AdAvailabilityListener */
    List<VeltaNexAdAvailabilityListener> mAdAvailabilityListeners = new ArrayList<VeltaNexAdAvailabilityListener>();

    /** CustomID の最大文字数 */
    public static final int MAX_CUSTOM_ID_LENGTH = 100;

    /** ZoneID の最大文字数 */
    public static final int MAX_ZONE_ID_LENGTH = 1000;

    /** ZoneID の最大数 */
    public static final int MAX_ZONE_ID_NUM = 10;

    // AppDetails
    private boolean isTest;
    private boolean isAutoRequest;
    private String appId;
    private HashMap<String, String> clientOptionMap;

    /** バックグラウンドフラグ */
    private static boolean isBackground = false;

    // SugarWorkerLoopInterval
    private static int mWorkerLoopInterval = 5000;

    // SugarWorkerMaxAdChacheNum
    private static int mWorkerRunningMaxNum = 2;

    // BroadcastReceiver
    private SugarNetworkReceiver mNetWorkReceiver;
    private boolean isConnect = false;

    public enum AvailableStatus {
        NONE,
        SUCCESS,
        FAILURE
    }

    public enum ZonePrevAvailableStatusForAvailabilityChange {
        WAIT,
        READY
    }

    /**
     * This holds the last availability reported for each zone. It is cleared by reset() and
     * whenever a new availability listener is added.
     */
    private ConcurrentHashMap<String, ZonePrevAvailableStatusForAvailabilityChange> mZoneStatus = new ConcurrentHashMap<String, SugarSdk.ZonePrevAvailableStatusForAvailabilityChange>();

    /** SDK が、configure されたかを返すフラグ */
    private static boolean isConfigured = false;

    /** ハンドラ */
    private static Handler mHandler;
    static {
        // The no-argument Handler binds to the Looper of the thread that first loads this class,
        // and throws if that thread has none, so the class must first be touched on a thread with
        // a Looper, normally the main thread.
        mHandler = new Handler();
    }

    /**
     * Created lazily on first use, and then the same listener is reused.
     */
    private EventManager.EventListener mEventListener;

    /**
     * コンストラクタ
     */
    private SugarSdk() {

    }

    /**
     * ネットワーク復帰処理
     */
    public void onNetworkConnect() {
        networkNotification(true);
    }

    /**
     * ネットワーク中断処理
     */
    public void onNetworkDisConnect() {
        networkNotification(false);
    }

    /**
     * Application のコンテキストを取得する。
     *
     * @return {@link Context}
     */
    public static Context getApplicationContext() {
        // Returns null until an activity has been set through configure or setActivity.
        if (sActivity != null) {
            return sActivity.getApplication().getApplicationContext();
        } else {
            return null;
        }
    }

    /**
     * イベントリスナーを返す
     */
    private EventManager.EventListener getEventListener() {
        if (mEventListener == null) {
            mEventListener = new EventManager.EventListener() {

                @Override
                public void onStartEvent(String eventName) {
                    SugarSdkLogger.startEvent(eventName);
                }

                @Override
                public void onRetryEvent(String eventName, int waitSec) {
                    SugarSdkLogger.retryEvent(eventName, waitSec);
                }

                @Override
                public void onFinishEvent(String eventName, boolean isSuccess) {
                    SugarSdkLogger.finishEvent(eventName, isSuccess);
                }
            };
        }
        return mEventListener;
    }

    /**
     * クライアントオプションのプレパレーション処理
     */
    private void prepareClientOptions(String optionString, List<String> zoneIds) {
        // A null or empty option string sets no client options.
        if (SdkUtils.isNotEmpty(optionString)) {
            // The expected format is "key:value,key:value". Nothing is trimmed, so in "app_name:x,
            // app_category:y" the second key is " app_category" with a leading space, and it is
            // rejected.
            String[] optionArrays = optionString.split(",");
            for (String option : optionArrays) {
                // A value containing ':' gives more than two parts, and "key:" gives one part
                // because split drops trailing empty strings. Both are logged as format errors.
                String[] item = option.split(":");
                if (item.length == 2) {
                    String key = item[0];
                    String value = item[1];
                    if ("adfully_ver".equals(key)) {
                        setClientOption("adfully_ver", value);
                    } else if ("adstir_ver".equals(key)) {
                        setClientOption("adstir_ver", value);
                    } else if ("app_category".equals(key)) {
                        setClientOption("app_category", value);
                    } else if ("app_name".equals(key)) {
                        setClientOption("app_name", value);
                    } else {
                        // Apart from the four fixed keys, only "bid_floor_" plus one of the valid
                        // zone IDs is accepted. With zone "z1", "bid_floor_z1:120" is stored and
                        // "bid_floor_z2:120" is logged as an error.
                        boolean isValid = false;
                        for (String zoneId : zoneIds) {
                            String bidFloorKey = "bid_floor_" + zoneId;
                            if (key.equals(bidFloorKey)) {
                                setClientOption(key, value);
                                isValid = true;
                                break;
                            }
                        }
                        if (!isValid) {
                            SugarSdkLogger.configureOptinoFormatError(key);
                            continue;
                        }
                    }
                } else {
                    SugarSdkLogger.configureOptinoFormatError(option);
                    continue;
                }
            }
        } else {
            // NOP
        }
    }

    /**
     * SugarAds SDK のインスタンスを取得する
     *
     * @return {@link SugarSdk}
     */
    public static SugarSdk getInstance() {
        // The defaults (test mode off, auto request on, empty option map) are applied only when
        // the single instance is first created.
        if (sInstance == null) {
            sInstance = new SugarSdk();
            sInstance.isTest = false;
            sInstance.isAutoRequest = true;
            sInstance.clientOptionMap = new HashMap<String, String>();
        }
        return sInstance;
    }

    /**
     * ネットワークコンセクション (Receiver) を登録する
     */
    public static void registerNetWorkReceiver() {
        // Connectivity is re-read on every call, even when a receiver already exists. This needs
        // sActivity set, because getApplicationContext returns null without it.
        SugarSdk self = SugarSdk.getInstance();
        // ネットワーク状態初期化
        self.isConnect = (SugarNetworkReceiver.isWifiConnected(getApplicationContext()))
                || (SugarNetworkReceiver.isMobileConnected(getApplicationContext()));
        if (self.mNetWorkReceiver == null) {
            self.mNetWorkReceiver = new SugarNetworkReceiver();
            // Registering on the application context keeps the receiver tied to the application
            // rather than to the current activity.
            getApplicationContext().registerReceiver(getInstance().mNetWorkReceiver,
                    SugarNetworkReceiver.NETWORK_INTENT_FILTER);
            self.mNetWorkReceiver.setNetworkStateListener(new SugarNetworkReceiver.NetworkStateListener() {
                @Override
                public void changedNetworkState(NetworkType type) {
                    // Only NONE and ERROR count as disconnected. Every other network type is
                    // treated as connected.
                    if ((type != NetworkType.NONE) && (type != NetworkType.ERROR)) {
                        self.onNetworkConnect();
                    } else {
                        self.onNetworkDisConnect();
                    }
                }
            });
        }
    }

    /**
     * ネットワークコンセクション (Receiver) を削除する
     */
    public static void removeNetworkReceiver() {
        SugarSdk self = SugarSdk.getInstance();
        if (self.mNetWorkReceiver != null) {
            Context context = getApplicationContext();
            // Without an activity the receiver cannot be unregistered. The field is then kept, so
            // a later call can still remove it.
            if (context != null) {
                context.unregisterReceiver(self.mNetWorkReceiver);
                self.mNetWorkReceiver = null;
            } else {
                // NOP
            }
        } else {
            // NOP
        }
    }

    /**
     * ネットワーク状態変化通知処理
     *
     * @param connected
     */
    public void networkNotification(boolean connected) {
        SugarSdk self = SugarSdk.getInstance();
        self.isConnect = connected;
        // In the background only the flag is updated. Workers and EventManager are not told about
        // the change, and appForeground resumes EventManager regardless of connectivity.
        if (!isBackground) {
            // Worker に通知
            SugarWorkerManager.networkNotificationWorker(connected);
            if (connected) {
                EventManager.resume();
            } else {
                EventManager.pause();
            }
        } else {
            // NOP
        }
    }

    /**
     * Testデバイスを追加する
     *
     * @param testDevice
     *            - String
     */
    public void addTestDevice(String testDevice) {
        // A test device added after configure is still recorded, but a warning is logged.
        if (!SdkUtils.isEmpty(testDevice)) {
            if (isConfigured()) {
                SugarSdkLogger.setTestDeviceWarning();
            } else {
                // NOP
            }
            SugarDevice.addTestDevice(testDevice);
        }
    }

    /**
     * Applicationが、非表示になったことを通知
     */
    public void appBackground() {
        // Before configure completes, background and foreground notices are ignored, and the
        // static flag stays unchanged.
        if (isConfigured()) {
            isBackground = true;
            EventManager.pause();
            SugarWorkerManager.onPause();
        }
    }

    /**
     * Activityが、復帰処理をしたことを通知
     */
    public void appForeground() {
        if (isConfigured()) {
            isBackground = false;
            EventManager.resume();
            SugarWorkerManager.onResume();
        }
    }

    /**
     * SDKの初期設定を行う
     * <p>
     * <b>警告!</b><br>
     * 本設定はライフサイクルを持つActivityで一度だけ行うこと。<br>
     * 複数のActivityに設定すると、<br>
     * ・動画広告取得前に動画広告表示コールが出来ない<br>
     * ・複数の動画広告取得が重複し、正しく動画広告が表示されない<br>
     * </p>
     * <p>
     * <b>（注意）</b><br>
     * ・インタースティシャル広告および報酬広告コール時に、　SugarSdk.getInstance().setActivity()でアクティビティーの再設定を行う<br>
     * </p>
     *
     * @param activity
     * @param clientOptionsStr
     * @param appId
     * @param zoneIds
     *            可変長引数　最大{@link #MAX_ZONE_ID_NUM}個
     */
    public void configure(Activity activity, String clientOptionsStr, String appId, String... zoneIds) {
        this.appId = appId;

        // API Level 16以上のみ対応
        if (Build.VERSION.SDK_INT < SugarConfig.MIN_SDK_VER) {
            SugarSdkLogger.minSdkVersionError();
            return;
        }

        // The activity is stored before the overlap check, so a second configure call still
        // replaces the activity, even though it then returns with an overlap error.
        sActivity = activity;

        // 多重呼び出し防止
        // A rejected repeat call leaves the zones' availability status and the movie state as
        // they are.
        if (isConfigured()) {
            SugarSdkLogger.configureOverlapError();
            return;
        }
        reset();

        // バリデーション
        if (sActivity == null) {
            SugarSdkLogger.configureActivityIsNull();
            return;
        }
        if (DeviceChecker.isKindleFire()) {
            SugarSdkLogger.configureKindleFire();
            return;
        }

        // ZoneID
        List<String> zoneIdList = SdkUtils.toList(zoneIds);
        // The limit is checked on the raw list before duplicates are removed, so eleven IDs are
        // rejected even if one of them is a duplicate.
        if (zoneIdList.size() > MAX_ZONE_ID_NUM) {
            SugarSdkLogger.configureLimitZoneIdError();
            return;
        } else {
            // OK
        }

        // 重複チェック
        List<String> validZoneIdList = new ArrayList<String>();
        // Rules: an empty list is an error; a duplicate is only warned about and skipped; an
        // over-long ID stops the scan and aborts configure. Any early return leaves isConfigured
        // false, so configure may be called again.
        Boolean isError = false;
        if (zoneIdList.size() == 0) {
            SugarSdkLogger.configureEmptyZoneIdError();
            isError = true;
        } else {
            for (String zoneId : zoneIdList) {
                if (validZoneIdList.contains(zoneId)) {
                    SugarSdkLogger.configureDuplicateZoneIdWarning(zoneId);
                    continue;
                } else if (zoneId.length() > MAX_ZONE_ID_LENGTH) {
                    SugarSdkLogger.configureZoneIdLengthError(zoneId);
                    isError = true;
                    break;
                } else {
                    validZoneIdList.add(zoneId);
                }
            }
        }

        // ZoneIDが設定されている
        if (!isError && (validZoneIdList.size() != 0)) {

            // 初期化ログ出力
            SugarSdkLogger.sugarLibraryVersion(SugarDevice.getSugarVersionName(), validZoneIdList.toString());

            // クライアントオプションの設定
            prepareClientOptions(clientOptionsStr, validZoneIdList);

            // アプリケーション管理の初期化
            SugarApplicationManager.getInstance().init();

            // ネットワーク接続を監視
            registerNetWorkReceiver();

            // Worker を作成し起動する
            SugarWorkerManager.init(validZoneIdList);

            // イベント対応
            EventManager.init(sActivity);
            // isConfigured is set right after this, and only when every step above has run. All
            // earlier exits leave the SDK unconfigured.
            EventManager.setEventListener(getEventListener());

            // 終了
            isConfigured = true;
        }
    }

    /**
     * Same as configure. It exists as a separate entry point for the Unity plugin.
     */
    public void configureForUnityPlugin(Activity activity, String clientOptionsStr, String appId, String... zoneIds) {
        configure(activity, clientOptionsStr, appId, zoneIds);
    }

    /**
     * ゾーンステータスをクリアし、動画再生状態を停止する
     */
    private void reset() {
        if (mZoneStatus != null) {
            mZoneStatus.clear();
        }
        SugarAdViewManager.stopMovie();
    }

    /**
     * Activityを返す。
     *
     * @return {@link Activity}
     */
    public Activity getActivity() {
        return sActivity;
    }

    /**
     * AdRewardListener を返す。
     *
     * @return {@link VeltaNexAdRewardListener}
     */
    public VeltaNexAdRewardListener getAdRewardListener() {
        return mAdRewardListener;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * ClientOption が格納された HashMap を返す
     *
     * @return
     */
    public HashMap<String, String> getClientOptionMap() {
        return clientOptionMap;
    }

    /**
     * カスタムIDを取得する
     *
     * @return
     */
    public String getCustomID() {
        return SugarDevice.getUserId();
    }

    /**
     * 指定した<i>key</i>に紐づく SugarAdUser のユーザ特性を取得する。 </br> 特性値の型不明時に使用。
     *
     * @param key
     *            値がnullの場合、nullが返ります。
     * @return 設定値がない、あるいはnullの場合はnullを返す。
     */
    public Object getUserAttribute(String key) {
        return SugarDevice.getUserAttribute().get(key);
    }

    /**
     * 指定した<i>key</i>に紐づく SugarAdUser の double型ユーザ特性を取得する。
     *
     * @param key
     *            値がnullの場合、0.0が返ります。
     * @return 設定値がない、あるいは型が違う場合は 0.0 を返す。
     */
    public double getUserAttributeAsDouble(String key) {
        return SugarDevice.getUserAttribute().getDouble(key);
    }

    /**
     * 指定した<i>key</i>に紐づく SugarAdUser の int型ユーザ特性を取得する。
     *
     * @param key
     *            値がnullの場合、0が返ります。
     * @return 設定値がない、あるいは型が違う場合は 0 を返す。
     */
    public int getUserAttributeAsInt(String key) {
        return SugarDevice.getUserAttribute().getInt(key);
    }

    /**
     * 指定した<i>key</i>に紐づく SugarAdUser の long型ユーザ特性を取得する。
     *
     * @param key
     *            値がnullの場合、0が返ります。
     * @return 設定値がない、あるいは型が違う場合は 0 を返す。
     */
    public long getUserAttributeAsLong(String key) {
        return SugarDevice.getUserAttribute().getLong(key);
    }

    /**
     * 指定した<i>key</i>に紐づく SugarAdUser のユーザ特性を取得する。</br>
     *
     * @param key
     *            値がnullの場合、nullが返ります。
     * @return 設定値がない、あるいは型が違う場合はnullを返す。
     */
    public String getUserAttributeAsString(String key) {
        return SugarDevice.getUserAttribute().getString(key);
    }

    public SugarWorker getWorker(String zoneId) {
        return SugarWorkerManager.getWorker(zoneId);
    }

    /**
     * zoneId の前回ステータス取得メソッドです.
     *
     * @param zoneId
     *            ゾーンId
     */
    public SugarSdk.AvailableStatus getZonePrevAvailableStatusForAdAvailablityChange(String zoneId) {
        // ConcurrentHashMap rejects null keys, so a null zoneId throws here unless the map is
        // still empty. A zone with no stored entry reports NONE.
        if (mZoneStatus.isEmpty() || (mZoneStatus.get(zoneId) == null)) {
            return AvailableStatus.NONE;
        } else {
            // READY maps to SUCCESS, and WAIT maps to FAILURE.
            return (mZoneStatus.get(zoneId) == ZonePrevAvailableStatusForAvailabilityChange.READY) ? AvailableStatus.SUCCESS
                    : AvailableStatus.FAILURE;
        }
    }

    /**
     * AdRewardListener が設定されているかを返す。
     *
     * @return true : AdRewardListener が設定されている場合 / false : SugarAdRewardListener が設定されていない場合。
     */
    public boolean hasAdRewardListener() {
        return (mAdRewardListener != null) ? true : false;
    }

    /**
     * AutoRequest状態を返す
     *
     * @return true / false
     */
    public boolean isAutoRequest() {
        return isAutoRequest;
    }

    /**
     * Applicationが、バックグランド状態を返す
     *
     * @return true : バックグランド状態
     */
    public boolean isBackground() {
        return isBackground;
    }

    /**
     * SDK が、configure されたかを返す。
     *
     * @return true : configure された / false : configure されてない
     */
    public boolean isConfigured() {
        return isConfigured;
    }

    /**
     * 指定したゾーンの READY 状態かを返す
     *
     * @param zoneId
     *            ゾーンID
     * @return true / false
     */
    public boolean isReady(String zoneId) {
        // Always false before configure has completed.
        if (!isConfigured()) {
            return false;
        }
        return SugarWorkerManager.isReady(zoneId);
    }

    /**
     * 接続状態を返す
     *
     * @return
     */
    public static boolean isConnected() {
        // This checks live connectivity through the activity instead of reading the cached
        // isConnect flag.
        return SdkUtils.isConnected(sActivity);
    }

    /**
     *
     * @return true : テストモードが有効 / false : テストモードが無効
     */
    public boolean isTest() {
        return isTest;
    }

    /**
     * 広告のキャッシュが準備されたことをWorker経由で受け取った場合に呼び出しを行う
     * <p>
     * VeltaNexAdAvailabilityListener を実装したクラスが、この呼び出しを受け取る。
     * </p>
     *
     * @param zoneId
     *            ゾーンID
     * @param isPlayable
     *            広告再生可能状態
     */
    public void notifyAdAvailabilityChange(String zoneId, boolean isPlayable) {
        if (mAdAvailabilityListeners != null) {
            AvailableStatus prevStatus = getZonePrevAvailableStatusForAdAvailablityChange(zoneId);
            AvailableStatus status = (isPlayable) ? AvailableStatus.SUCCESS : AvailableStatus.FAILURE;

            List<String> adIds = SugarWorkerManager.getPlayableAdIds(zoneId);
            // When the zone has no playable ad IDs, the logs receive an empty string.
            String adIdsStr = SdkUtils.isEmpty(adIds) ? "" : adIds.toString();

            // Listeners hear about a zone only on its first report (NONE) or when it flips between
            // SUCCESS and FAILURE. Repeating the same status is swallowed. The new status is
            // stored before the callbacks run.
            if (prevStatus.equals(AvailableStatus.NONE) || !prevStatus.equals(status)) {
                if (isPlayable) {
                    setZoneStatusReady(zoneId);
                } else {
                    setZoneStatusWait(zoneId);
                }

                // A copy, so that a listener may remove itself when told.
                for (VeltaNexAdAvailabilityListener listener : new ArrayList<VeltaNexAdAvailabilityListener>(mAdAvailabilityListeners)) {
                    listener.onVeltaNexAdAvailabilityChange(zoneId, isPlayable);
                }

                if (isPlayable) {
                    SugarSdkLogger.zoneReady(zoneId, adIdsStr);
                } else {
                    SugarSdkLogger.zoneNotReady(zoneId, adIdsStr);
                }

            } else {
                // NOP
            }
        }
    }

    /**
     * ライフサイクル中断処理 （Unity用）
     */
    public void onPause() {
        // NOP
    }

    /**
     * ライフサイクル復帰処理 （Unity用）
     */
    public void onResume() {
        // NOP
    }

    /**
     * AdAvailabilityListener をセットする。
     *
     * @param listener
     *            {@link VeltaNexAdAvailabilityListener}
     */
    public void addAdAvailabilityListener(final VeltaNexAdAvailabilityListener listener) {
        if (listener != null) {
            if (!mAdAvailabilityListeners.contains(listener)) {
                // Adding a new listener forgets every zone's last status, so the next report for
                // each zone counts as a first report and also reaches the newly added listener.
                if (mZoneStatus != null) {
                    mZoneStatus.clear();
                }
                mAdAvailabilityListeners.add(listener);
            } else {
                // NOP
            }
        } else {
            // NOP
        }
    }

    /**
     * SdkからCoreクラスに参照するActivityを設定する。
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * フィルタのオプション
     *
     * @param key
     * @param value
     */
    public void setClientOption(String key, String value) {
        // Empty keys are ignored. A null value is stored as it is.
        if (!SdkUtils.isEmpty(key)) {
            clientOptionMap.put(key, value);
        } else {
            // NOP
        }
    }

    /**
     * カスタムIDを設定する。
     *
     * @param customID
     *            空の場合、または{@link #MAX_CUSTOM_ID_LENGTH}文字を超える場合は設定されない。
     * @see #getCustomID()
     */
    public void setCustomID(String customID) {
        if (SdkUtils.isEmpty(customID)) {
            SugarSdkLogger.setCustomIdFailed("null");
        } else if (customID.length() > MAX_CUSTOM_ID_LENGTH) {
            SugarSdkLogger.setCustomIdFailed("too long");
        } else {
            SugarDevice.setUserId(customID);
        }
    }

    /**
     * {@link VeltaNexAdRewardListener} を設定する。
     *
     * @param listener
     *            {@link VeltaNexAdRewardListener}
     */
    public void setSugarAdRewardListener(VeltaNexAdRewardListener listener) {
        mAdRewardListener = listener;
    }

    /**
     * テストモード権限設定を行う
     *
     * @param isTest
     *            true / false
     */
    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を double型で設定する。
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, double value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を int型で設定する。
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, int value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を long型 で設定する。
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, long value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を型を指定せず設定する。</br>
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, Object value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を String型 で設定する。</br>
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, String value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * 指定した<i>key</i>に対し SugarAdUser のユーザ特性を boolean型で設定する。
     *
     * @param key
     *            更新したい特性の key を指定する。(値がnullの場合は、更新できません)
     * @param value
     *            更新する特性の value を指定する。
     */
    public void setUserAttribute(String key, boolean value) {
        SugarDevice.getUserAttribute().set(key, value);
    }

    /**
     * zoneId のステータスを READY にセットするメソッドです.
     *
     * @param zoneId
     *            ゾーンID
     */
    public void setZoneStatusReady(String zoneId) {
        mZoneStatus.put(zoneId, ZonePrevAvailableStatusForAvailabilityChange.READY);
    }

    /**
     * zoneId のステータスを WAIT にセットするメソッドです.
     *
     * @param zoneId
     *            ゾーンID
     */
    public void setZoneStatusWait(String zoneId) {
        mZoneStatus.put(zoneId, ZonePrevAvailableStatusForAvailabilityChange.WAIT);
    }

    /**
     * 動画広告再生プレパレーション
     *
     * @param zoneId
     */
    private boolean openSugarActivity(String zoneId, SugarAd playAd, VeltaNexAdListener listener, AdLayoutVertical vertical, AdLayoutHorizontal horizontal, Class<?> activityClass) {
        // When no playable ad comes back, the movie state set by the caller's startMovie is
        // cleared, no activity starts and the show method returns false.
        if(playAd == null){
            SugarAdViewManager.stopMovie();
        }else{
            SugarAdViewManager.prepareSugarAd(zoneId, playAd, listener, vertical, horizontal);
            Activity activity = SugarSdk.getInstance().getActivity();
            // The Intent is started from whatever activity is current, so setActivity must be
            // called with a live activity before a show call. A null activity here throws.
            activity.startActivity(new Intent(activity, activityClass));
        }
        return playAd != null;
    }

    /**
     * ビルボード広告を再生する。
     *
     * @param listener
     *            {@link GlosssomAdsBillboardAdListener} SugarAdsの動画再生状況を受け取る {@link GlosssomAdsBillboardAdListener}。
     * @return true : 再生 / false : 未再生
     */
    public boolean showBillboardAd(String zoneId, GlosssomAdsBillboardAdListener listener) {
        // The default billboard position is bottom-left.
        return showBillboardAd(zoneId, listener, AdLayoutVertical.BOTTOM, AdLayoutHorizontal.LEFT);
    }

    /**
     * ビルボード広告を再生する。
     *
     * @param listener
     *            {@link GlosssomAdsBillboardAdListener} SugarAdsの動画再生状況を受け取る {@link GlosssomAdsBillboardAdListener}。
     * @param vertical
     *            {@link AdLayoutVertical} ビルボードの縦方向の配置
     * @param horizontal
     *            {@link AdLayoutHorizontal} ビルボードの横方向の配置
     * @return true : 再生 / false : 未再生
     */
    public boolean showBillboardAd(String zoneId, GlosssomAdsBillboardAdListener listener, AdLayoutVertical vertical, AdLayoutHorizontal horizontal) {

        // checkPlayMovie gates the call, and startMovie runs before the ad is fetched, so
        // openSugarActivity is responsible for stopping it again if no ad is found.
        if (!SugarAdViewManager.checkPlayMovie(zoneId, SugarPosId.BILL_BOARD)){
            return false;
        }else{
            SugarAdViewManager.startMovie();
            return openSugarActivity(zoneId, SugarWorkerManager.getNextPlayableAd(zoneId, SugarPosId.BILL_BOARD), listener, vertical, horizontal, GlossomBillboardAdActivity.class);
        }
    }

    /**
     * 報酬型の広告を再生する
     *
     * @param zoneId
     * @param listener
     *            {@link VeltaNexAdListener} SugarAdsの動画再生状況を受け取る {@link VeltaNexAdListener}。
     * @return true : 再生 / false : 未再生
     */
    public boolean showRewardVideo(String zoneId, VeltaNexAdListener listener) {
        if(!SugarAdViewManager.checkPlayMovie(zoneId, SugarPosId.REWARD)){
            return false;
        }else{
            SugarAdViewManager.startMovie();
            // Reward and interstitial differ only in the SugarPosId used to pick the ad. Both use
            // the same full-screen activity and layout.
            return openSugarActivity(zoneId, SugarWorkerManager.getNextPlayableAd(zoneId, SugarPosId.REWARD), listener, AdLayoutVertical.TOP, AdLayoutHorizontal.MIDDLE, VeltaNexFullScreen.class);
        }
    }

    /**
     * 動画広告を再生する。
     *
     * @param listener
     *            {@link VeltaNexAdListener} : SugarAdsの動画再生状況を受け取る {@link VeltaNexAdListener}。
     * @return true : 再生 / false : 未再生
     */
    public boolean showVideo(String zoneId, VeltaNexAdListener listener) {
        if (!SugarAdViewManager.checkPlayMovie(zoneId, SugarPosId.INTERSTITIAL)){
            return false;
        } else {
            SugarAdViewManager.startMovie();
            return openSugarActivity(zoneId, SugarWorkerManager.getNextPlayableAd(zoneId, SugarPosId.INTERSTITIAL), listener,  AdLayoutVertical.TOP, AdLayoutHorizontal.MIDDLE, VeltaNexFullScreen.class);
        }
    }

    /**
     * AdAvailabilityListener を外す。
     *
     * @param listener
     *            {@link VeltaNexAdAvailabilityListener}
     */
    public void removeAdAvailabilityListener(final VeltaNexAdAvailabilityListener listener) {
        if (listener != null) {
            mAdAvailabilityListeners.remove(listener);
        } else {
            // NOP
        }
    }

    /**
     * Bill Board 広告を閉じる
     */
    public void closeBillboardAd(){
        SugarAdViewManager.closeBillboardAd();
    }

} // End Class
