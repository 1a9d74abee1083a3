/*
 * Routes SDK movie events to per-app-ID Unity listeners through one process-wide instance.
 * Controllers register an AdfurikunUnityMovieListener per app ID with addListener and install the
 * single SDK listener returned by getMovieListener. Each SDK callback looks up the listener for
 * the event's app ID and forwards the event, and it drops events for IDs that have none.
 * initialize starts the SDK on the UI thread, and the controllers register IDs only after the SDK
 * reports it is initialized.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

public class AdfurikunUnityManager {

    /**
     * Maps app ID to listener, and a later addListener for the same ID replaces the earlier one.
     * The controllers change it only from UI-thread tasks.
     */
    private HashMap<String, AdfurikunUnityMovieListener> listeners = new HashMap<String, AdfurikunUnityMovieListener>();

    /**
     * Created on first request and then kept, so every caller of getMovieListener gets the same
     * object.
     */
    private AdfurikunMovieListener sdkListener;

    /**
     * The same five events as the SDK listener. Each controller implements it and receives only
     * the IDs it registered.
     */
    protected interface AdfurikunUnityMovieListener {
        void onPrepareSuccess(String appId);

        void onFailedPlaying(MovieData movieData);

        void onStartPlaying(MovieData movieData);

        void onFinishedPlaying(MovieData movieData);

        void onAdClose(MovieData movieData);
    }

    /**
     * After removal, the dispatcher drops events for this ID.
     */
    protected static void removeListener(String appId) {
        getInstance().listeners.remove(appId);
    }

    protected static void addListener(String appId, AdfurikunUnityMovieListener listener) {
        getInstance().listeners.put(appId, listener);
    }

    private AdfurikunUnityMovieListener getListener(String appId) {
        return listeners.get(appId);
    }

    /**
     * The lazy creation is not synchronized. The controllers call it only from UI-thread tasks.
     */
    protected static AdfurikunMovieListener getMovieListener() {
        final AdfurikunUnityManager manager = getInstance();

        if (manager.sdkListener == null) {
            manager.sdkListener = new AdfurikunMovieListener() {
                @Override
                public void onPrepareSuccess(String appId) {
                    // onPrepareSuccess is keyed by the ID it receives directly. The other events
                    // use movieData.adfurikunAppId.
                    AdfurikunUnityMovieListener listener = manager.getListener(appId);
                    if (listener != null) {
                        listener.onPrepareSuccess(appId);
                    }
                }

                @Override
                public void onFailedPlaying(MovieData movieData) {
                    AdfurikunUnityMovieListener listener = manager.getListener(movieData.adfurikunAppId);
                    if (listener != null) {
                        listener.onFailedPlaying(movieData);
                    }
                }

                @Override
                public void onStartPlaying(MovieData movieData) {
                    AdfurikunUnityMovieListener listener = manager.getListener(movieData.adfurikunAppId);
                    if (listener != null) {
                        listener.onStartPlaying(movieData);
                    }
                }

                @Override
                public void onFinishedPlaying(MovieData movieData) {
                    AdfurikunUnityMovieListener listener = manager.getListener(movieData.adfurikunAppId);
                    if (listener != null) {
                        listener.onFinishedPlaying(movieData);
                    }
                }

                @Override
                public void onAdClose(MovieData movieData) {
                    AdfurikunUnityMovieListener listener = manager.getListener(movieData.adfurikunAppId);
                    if (listener != null) {
                        listener.onAdClose(movieData);
                    }
                }
            };
        }

        return manager.sdkListener;
    }

    // --------------------------------------------------------------------------------
    //  SingletonHolder
    // --------------------------------------------------------------------

    private static class SingletonHolder {
        /**
         * The JVM creates this instance the first time SingletonHolder is accessed. Class
         * initialization guarantees that happens only once.
         */
        private static final AdfurikunUnityManager instance = new AdfurikunUnityManager();
    }

    public static AdfurikunUnityManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Does nothing when the SDK already reports it is initialized, so repeated calls do not re-run
     * initialize or setPlatformInfo.
     */
    public static void initialize(final Activity activity, final String userId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!AdfurikunSdk.isInitialize()) {
                    AdfurikunSdk.initialize(activity);
                    // Tags the SDK with the platform name unity and the given user ID, right after
                    // initializing it.
                    AdfurikunSdk.setPlatformInfo("unity", userId);
                }
            }
        });
    }

}
