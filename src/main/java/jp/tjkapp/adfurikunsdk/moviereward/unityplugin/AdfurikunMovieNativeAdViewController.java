/*
 * Manages native video ad views for Unity, one per app ID, laid over the Unity screen. initialize
 * adds a full-screen UnityLayout to the Activity, creates a 320 by 180 view, stores it in views,
 * ties its load and playback events to Unity messages and leaves it hidden. show finds that layout
 * by tag, attaches or moves the view to the requested rectangle and shows the video. hide pauses
 * and detaches it. The per-ID and lifecycle methods forward to the stored views on the UI thread.
 * Every event reaches Unity as one UnitySendMessage to
 * AdfurikunMovieNativeAdViewUtility.MovieNativeAdViewCallback, using a string from
 * buildCallbackMessage.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdViewListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdViewVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class AdfurikunMovieNativeAdViewController {

    /**
     * Set by initialize. Lifecycle calls touch it only when views is non-empty, but the calls for
     * one app ID use it directly, so initialize must run first.
     */
    private static Activity activity = null;

    /**
     * Keyed by app ID; a second initialize for the same ID replaces the earlier view and removes
     * it. Touched on the UI thread only.
     */
    private static HashMap<String, AdfurikunMovieNativeAdView> views = new HashMap<String, AdfurikunMovieNativeAdView>();

    /**
     * Removes every view and empties the map, so calls for any ID do nothing until initialize runs
     * again. The emptiness check runs on the calling thread before the task is posted.
     */
    public static void onDestroy() {
        if (!views.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView view : views.values()) {
                        if (view != null) {
                            view.remove();
                        }
                    }
                    // The map is cleared after the loop, so it does not change while values() is
                    // being walked.
                    views.clear();
                }
            });
        }
    }

    /**
     * Pauses each stored view. With no views, activity is never read, so this does nothing before
     * initialize.
     */
    public static void onPause() {
        if (!views.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView view : views.values()) {
                        if (view != null) {
                            view.onPause();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart of onPause: resumes each stored view.
     */
    public static void onResume() {
        if (!views.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (AdfurikunMovieNativeAdView view : views.values()) {
                        if (view != null) {
                            view.onResume();
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call adds a view, which is not yet visible, for appID. The work happens on the UI
     * thread once the SDK reports it is initialized.
     */
    public static void initialize(Activity initActivity, final String appID) {
        activity = initActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the SDK is not initialized, no view is created for this ID, so every later
                // per-ID call for it is ignored.
                if (AdfurikunSdk.isInitialize()) {

                    // Each initialize that gets this far adds another full-screen root with the
                    // same tag. findUnityLayout uses whichever one findViewWithTag reaches first.
                    addUnityLayout(activity);

                    // The size set here is only the starting size. show resizes the view with
                    // changeAdSize to the rectangle Unity asks for.
                    final AdfurikunMovieNativeAdView view = new AdfurikunMovieNativeAdView(activity, 320, 180);

                    AdfurikunMovieNativeAdView oldView = views.put(appID, view);
                    if (oldView != null) {
                        oldView.remove();
                    }

                    //-- ネイティブインタースティシャル リスナーの登録
                    view.init(activity, appID, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, new AdfurikunMovieNativeAdViewListener() {

                        @Override
                        public void onNativeMovieAdViewLoadError(final AdfurikunMovieError error, final String appId) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // If the Unity native bridge cannot be linked, the
                                    // UnsatisfiedLinkError is caught and the event is dropped
                                    // without reaching Unity.
                                    try {
                                        UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("LoadError", appId, error != null ? Integer.toString(error.errorType.ordinal()) : ""));
                                    } catch (UnsatisfiedLinkError e) {
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNativeMovieAdViewLoadFinish(final String appId) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // LoadFinish sends an empty third field.
                                        UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("LoadFinish", appId, ""));
                                    } catch (UnsatisfiedLinkError e) {
                                    }
                                }
                            });
                        }
                    });

                    // Playback events come through a second listener, set after init. They use the
                    // same message format as the load events.
                    view.setNativeAdViewVideoListener(new AdfurikunNativeAdViewVideoListener() {
                        @Override
                        public void onNativeMovieAdViewPlayStart(final String appId) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("PlayStart", appId, ""));
                                    } catch (UnsatisfiedLinkError e) {
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNativeMovieAdViewPlayFinish(final String appId, final Boolean isAutoTransition) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // isAutoTransition goes out as the text true or false, in
                                        // the adnetworkKey slot of the message.
                                        UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("PlayFinish", appId, isAutoTransition.toString()));
                                    } catch (UnsatisfiedLinkError e) {
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNativeMovieAdViewPlayFail(final String appId, final AdfurikunMovieError error) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("PlayFail", appId, error != null ? Integer.toString(error.errorType.ordinal()) : ""));
                                    } catch (UnsatisfiedLinkError e) {
                                    }
                                }
                            });
                        }
                    });

                    // The view starts invisible and is not attached to any layout. Only show adds
                    // it to the Unity root.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Runs on the UI thread, like play, hide and show, so it comes after an initialize called
     * before it; unknown IDs are ignored.
     */
    public static void startAutoReload(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).startAutoReload();
                }
            }
        });
    }

    /**
     * Same pattern as startAutoReload, and unknown IDs are ignored.
     */
    public static void stopAutoReload(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).stopAutoReload();
                }
            }
        });
    }

    /**
     * Asks the stored view to load. IDs without a view are ignored.
     */
    public static void load(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).load();
                }
            }
        });
    }

    /**
     * Pauses the video but leaves the view attached and in place.
     */
    public static void pause(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).pauseVideo();
                }
            }
        });
    }

    /**
     * Resumes video playback in the stored view. Unlike show, it does not attach or resize the
     * view.
     */
    public static void play(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).playVideo();
                }
            }
        });
    }

    /**
     * Pauses and detaches the view but keeps it in views, so a later show can attach it again.
     */
    public static void hide(final String appID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (views.containsKey(appID)) {
                    views.get(appID).pauseVideo();
                    // With no root layout, the view is only paused and stays wherever it is
                    // attached.
                    UnityLayout unityLayout = findUnityLayout(activity);
                    if (unityLayout != null) {
                        unityLayout.removeView(views.get(appID));
                    }
                }
            }
        });
    }

    /**
     * Positions are layout pixels. x and y are truncated into the margins, and w and h are rounded
     * to the nearest pixel. For example, x 10.9 gives leftMargin 10 and w 199.6 gives width 200.
     */
    public static void show(final String appID,final float x, final float y, final float w, final float h) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This per-ID tag marks the view inside the root, so a second show for the same ID
                // only moves and resizes it.
                String viewTag = "AdfurikunMoiveNativeView_" + appID;

                UnityLayout unityLayout = findUnityLayout(activity);
                // With no root layout, Unity gets a PlayFail event carrying the OTHER_ERROR
                // ordinal instead of a shown ad.
                if (unityLayout == null) {
                    // Unityレイアウトなければ出さない
                    UnityPlayer.UnitySendMessage("AdfurikunMovieNativeAdViewUtility", "MovieNativeAdViewCallback", buildCallbackMessage("PlayFail", appID, Integer.toString(AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal())));

                } else {
                    // UnityレイアウトにinterstitialNativeAdView配置
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam.leftMargin = (int) x;
                    layoutParam.topMargin = (int) y;
                    // Adding 0.5 before the int cast rounds positive sizes, so 99.5 becomes 100
                    // and 99.4 becomes 99.
                    layoutParam.width = (int) (w + 0.5f);
                    layoutParam.height = (int) (h + 0.5f);

                    // An ID with no stored view is skipped without any message to Unity.
                    AdfurikunMovieNativeAdView view = views.get(appID);
                    if (view != null) {

                        // The view is already attached under this tag, so only its layout params
                        // change.
                        if (unityLayout.findViewWithTag(viewTag) != null) {
                            // Updateするだけ
                            view.setLayoutParams(layoutParam);
                        } else {
                            //Add new view
                            ViewGroup old = (ViewGroup) view.getParent();
                            // A view still attached elsewhere, for example in an older root, is
                            // detached first, because addView throws when the child already has a
                            // parent.
                            if (old != null) {
                                old.removeView(view);
                            }

                            view.setTag(viewTag);
                            unityLayout.addView(view, layoutParam);

                        }

                        // Runs on every show, whether the view was just added or only moved. It
                        // resizes the ad to the rounded params and shows it.
                        view.changeAdSize(layoutParam.width, layoutParam.height);
                        view.showVideo();
                    }
                }
            }
        });
    }

    /**
     * Wraps a new UnityLayout in MATCH_PARENT params and adds it on top of the Activity's content.
     * The tag is how findUnityLayout locates it later.
     */
    private static void addUnityLayout(Activity unityActivity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        //-- ルートビューにタグ付けて格納する
        UnityLayout unityLayout = new UnityLayout(unityActivity);
        unityLayout.setTag("AdfurikunMoiveNativeViewRoot");
        unityActivity.addContentView(unityLayout, layoutParams);

    }

    private static UnityLayout  findUnityLayout(Activity unityActivity) {
        // Searches the whole decor view tree, so the root is found wherever addContentView placed
        // it.
        View rootView = unityActivity.getWindow().getDecorView().findViewWithTag("AdfurikunMoiveNativeViewRoot");
        if (rootView != null && rootView instanceof UnityLayout){
            return (UnityLayout)rootView;
        }
        // Returns null when no view has the tag or when the tagged view is not a UnityLayout.
        return null;
    }

    /**
     * Joins three key:value pairs, each ending in a semicolon. For example, PlayFinish, abc and
     * true give stateName:PlayFinish;appID:abc;adnetworkKey:true; and the values go in as given,
     * without escaping.
     */
    private static String buildCallbackMessage(String event, String appId, String arg) {
        StringBuilder sb = new StringBuilder();
        sb.append("stateName");
        sb.append(":");
        sb.append(event);
        sb.append(";");
        sb.append("appID");
        sb.append(":");
        sb.append(appId);
        sb.append(";");
        sb.append("adnetworkKey");
        sb.append(":");
        sb.append(arg);
        sb.append(";");
        return sb.toString();
    }

    // Logcat
    public static void mes(String message) {
        // Debug-level Logcat output under the tag test.
        Log.d("test", message);
    }

}
