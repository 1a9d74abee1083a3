/*
 * Bridges rewarded video ads between Unity and the SDK, following the same flow as the
 * interstitial controller but registering IDs as REWARD. initialize stores the Activity and the
 * Unity listener in static fields, records the app ID, and on the UI thread registers it, attaches
 * this controller's adapter in AdfurikunUnityManager and starts loading. SDK events come back
 * through the manager to movieListener, which passes the app ID and ad network key on to the Unity
 * listener. Because play and the lifecycle methods post through activity, initialize has to be
 * called before them.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

public class AdfurikunMovieRewardController {

    /**
     * Set by every initialize call and shared by all reward IDs. Every posted task and every event
     * callback except onPrepareSuccess uses it.
     */
    private static Activity activity = null;

    /**
     * Holds each ID once, in the order first seen, and the lifecycle methods walk it. Nothing
     * removes entries.
     */
    private static List<String> appIds = new ArrayList<String>();

    /**
     * No instances are needed, since all state and methods are static.
     */
    private AdfurikunMovieRewardController() {
    }

    //Unityからのアクセスポイント
    public static void initialize(Activity initActivity, final String appId, UnityMovieListener initListener) {
        activity = initActivity;
        // A single static listener serves all reward IDs, so the last initialize decides which
        // Unity listener gets events for all of them.
        listener = initListener;

        // The contains check keeps one entry per ID even when initialize is called repeatedly.
        if (!appIds.contains(appId)) {
            appIds.add(appId);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without an initialized SDK this task does nothing. The ID stays recorded, so
                // onResume and onPause still call the SDK for it.
                if (AdfurikunSdk.isInitialize()) {
                    // リワード広告で利用
                    AdfurikunSdk.addAppId(appId, AdfurikunMovieType.AdType.REWARD);

                    // Each reward ID maps to the same adapter instance in the manager. Registering
                    // again for an ID replaces its earlier entry.
                    AdfurikunUnityManager.addListener(appId, getMovieListener());

                    // getMovieListener always returns the manager's one dispatcher, so this is the
                    // same object the interstitial controller installs.
                    AdfurikunSdk.setAdfurikunMovieListener(AdfurikunUnityManager.getMovieListener());

                    // This runs inside a UI-thread task, so the nested runOnUiThread executes
                    // immediately, after the registration steps above.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //-- 動画読み込み開始
                            AdfurikunSdk.startLoading(appId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Plays through the SDK on the UI thread without a readiness check of its own.
     */
    public static void play(final String appId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdfurikunSdk.play(appId);
            }
        });
    }

    /**
     * Returns the SDK's readiness for the ID straight away, on the calling thread, without using
     * activity.
     */
    public static boolean isPrepared(String appId) {
        return AdfurikunSdk.isPrepared(appId);
    }

    /**
     * Stops loading for all recorded IDs, whether or not the SDK accepted them.
     */
    public static void onPause() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //-- 動画読み込み停止
                for (String appId : appIds) {
                    AdfurikunSdk.stopLoading(appId);
                }
            }
        });
    }

    /**
     * Restarts loading for all recorded IDs, mirroring onPause.
     */
    public static void onResume() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //-- 動画読み込み再開
                for (String appId : appIds) {
                    AdfurikunSdk.startLoading(appId);
                }
            }
        });
    }

    /**
     * Unregisters each ID from both the manager and the SDK. The list and the cached listeners are
     * left as they are.
     */
    public static void onDestroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //-- 動画管理消去
                for (String appId : appIds) {
                    AdfurikunUnityManager.removeListener(appId);
                    AdfurikunSdk.removeAppId(appId);
                }
            }
        });
    }

    // Logcat
    public static void mes(String message) {
        // Logs at debug level with the tag test.
        Log.d("test", message);
    }

    // Adfurikun - MovieListener

    private static AdfurikunUnityManager.AdfurikunUnityMovieListener movieListener = null;

    /**
     * May be null. Every forwarding step checks it at delivery time.
     */
    private static UnityMovieListener listener = null;

    /**
     * The adapter is created on first use and kept. It reads listener and activity only when an
     * event arrives, so later initialize calls change where events go without a rebuild.
     */
    private static AdfurikunUnityManager.AdfurikunUnityMovieListener getMovieListener() {

        if (movieListener == null) {
            movieListener = new AdfurikunUnityManager.AdfurikunUnityMovieListener() {

                @Override
                public void onPrepareSuccess(String appId) {
                    // onPrepareSuccess is passed on at once on the manager's calling thread. The
                    // other four events are posted to the UI thread.
                    if (listener != null) {
                        listener.onPrepareSuccess(appId);
                    }
                }

                @Override
                public void onFailedPlaying(final MovieData movieData) {
                    // Posting puts delivery on the UI thread. The null check runs inside the task.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Unity receives only these two MovieData fields.
                                listener.onFailedPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onStartPlaying(final MovieData movieData) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStartPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onFinishedPlaying(final MovieData movieData) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinishedPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onAdClose(final MovieData movieData) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClose(movieData.adfurikunAppId, movieData.adnetworkKey);
                            }
                        }
                    });
                }

            };
        }
        return movieListener;
    }

}
