/*
 * Bridges interstitial video ads between Unity and the SDK. initialize records the Activity, the
 * Unity listener and the app ID. It then registers the ID as an interstitial on the UI thread,
 * hands the ID's events to the shared AdfurikunUnityManager dispatcher and starts loading. SDK
 * events reach the single lazily built movieListener, which moves them to the UI thread and passes
 * the app ID and ad network key to the Unity listener. Every method except isPrepared and mes
 * posts through activity, so initialize must run first.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

public class AdfurikunMovieInterController {

    /**
     * Holds the Activity from the latest initialize call. All app IDs share it, and every posted
     * task and callback runs through it.
     */
    private static Activity activity = null;

    /**
     * Each app ID passed to initialize is kept here once, and the lifecycle methods loop over this
     * list. Entries are only ever added.
     */
    private static List<String> appIds = new ArrayList<String>();

    /**
     * Everything is static, so no instance is created.
     */
    private AdfurikunMovieInterController() {
    }

    //Unityからのアクセスポイント
    public static void initialize(Activity initActivity, final String appId, UnityMovieListener initListener) {
        activity = initActivity;
        // listener is one static field, so an initialize call for a second app ID also replaces
        // the Unity listener for every earlier ID.
        listener = initListener;

        // Skipping duplicates keeps onPause, onResume and onDestroy from calling the SDK twice for
        // the same ID.
        if (!appIds.contains(appId)) {
            appIds.add(appId);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the SDK is not initialized yet, nothing is registered or loaded here. The ID
                // is still in appIds, though, so a later onResume calls startLoading for it.
                if (AdfurikunSdk.isInitialize()) {
                    // インタースティシャル広告で利用
                    AdfurikunSdk.addAppId(appId, AdfurikunMovieType.AdType.INTERSTITIAL);

                    // The same adapter instance goes in for every interstitial ID, and events are
                    // told apart by the app ID they carry.
                    AdfurikunUnityManager.addListener(appId, getMovieListener());

                    // The manager hands back the same dispatcher object each time. Installing it
                    // from this controller or the reward controller therefore sets the same
                    // object, which looks up the listener per app ID.
                    AdfurikunSdk.setAdfurikunMovieListener(AdfurikunUnityManager.getMovieListener());

                    // This already runs on the UI thread, and Activity.runOnUiThread then runs the
                    // task at once. Loading therefore starts right after registration.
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
     * Posts play to the UI thread without checking readiness. isPrepared is the way to check
     * first.
     */
    public static void play(final String appId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdfurikunSdk.play(appId);
            }
        });
    }

    /**
     * Runs on the caller's thread and does not touch activity. It returns the SDK's answer
     * directly.
     */
    public static boolean isPrepared(String appId){
        return AdfurikunSdk.isPrepared(appId);
    }

    /**
     * Stops loading for every recorded ID, including IDs the SDK never registered because it was
     * not initialized at the time.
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
     * Counterpart of onPause: restarts loading for each recorded ID.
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
     * Removes each ID's listener from the manager and its registration from the SDK. appIds and
     * the static listener fields keep their values.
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
        // Debug-level Logcat output under the tag test.
        Log.d("test", message);
    }

    // Adfurikun - MovieListener

    private static AdfurikunUnityManager.AdfurikunUnityMovieListener movieListener = null;

    /**
     * The Unity-side receiver, set by each initialize. It may be null, so every callback checks it
     * at the moment the event is delivered.
     */
    private static UnityMovieListener listener = null;

    /**
     * Builds the adapter once and reuses it. The adapter reads the static listener and activity
     * when each event arrives, not when it is built, so events go to the most recent ones.
     */
    private static AdfurikunUnityManager.AdfurikunUnityMovieListener getMovieListener() {

        if (movieListener == null) {
            movieListener = new AdfurikunUnityManager.AdfurikunUnityMovieListener() {

                @Override
                public void onPrepareSuccess(String appId) {
                    // Unlike the four events below, onPrepareSuccess is passed on directly, on
                    // whatever thread the manager calls it.
                    if (listener != null) {
                        listener.onPrepareSuccess(appId);
                    }
                }

                @Override
                public void onFailedPlaying(final MovieData movieData) {
                    // The null check sits inside the posted task, so it sees the listener as it is
                    // when the task runs on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Only the app ID and the ad network key from MovieData reach
                                // Unity.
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
