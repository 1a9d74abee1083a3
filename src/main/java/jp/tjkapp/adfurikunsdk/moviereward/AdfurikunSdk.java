/*
 * Keeps process-wide state in static fields: the activity given to initialize, the platform and
 * user IDs that GetInfo sends with each settings request, the shared movie listener, and a map
 * from app ID to MovieMediator. initialize must come before addAppId, which does nothing
 * otherwise. The other per-ID calls ignore unknown app IDs.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import java.util.HashMap;

/**
 * Static entry point: one mediator per app ID, all reporting to the one movie listener. Call it
 * on the main thread.
 */
public class AdfurikunSdk {

  private static Activity activity;
  private static boolean isInitialized = false;
  /**
   * Read by GetInfo when each fetch starts, so setPlatformInfo affects only later fetches.
   */
  private static String platform = "";
  private static String userId = "";
  private static AdfurikunMovieListener movieListener;
  private static HashMap<String, MovieMediator> mediators = new HashMap<String, MovieMediator>();

  /**
   * A later call only replaces the current activity.
   */
  public static void initialize(Activity initActivity) {
    activity = initActivity;
    isInitialized = true;
  }

  public static boolean isInitialize() {
    return isInitialized;
  }

  /**
   * Null before initialize and once that activity is destroyed.
   */
  public static Activity getCurrentActivity() {
    return activity != null && !activity.isDestroyed() ? activity : null;
  }

  public static void setPlatformInfo(String platformName, String platformUserId) {
    platform = platformName;
    userId = platformUserId;
  }

  static String getPlatform() {
    return platform;
  }

  static String getUserId() {
    return userId;
  }

  /**
   * An app ID that is already added keeps its mediator.
   */
  public static void addAppId(String appId, AdfurikunMovieType.AdType adType) {
    // A mediator added before setAdfurikunMovieListener gets a null listener and keeps its play
    // callbacks until a listener is set.
    if (isInitialized && !mediators.containsKey(appId)) {
      // The static activity is used, so an app ID added after a second initialize binds to the
      // newer activity while earlier mediators keep theirs.
      MovieMediator mediator = new MovieMediator(activity, appId, adType.getValue());
      mediator.setListener(movieListener);
      mediators.put(appId, mediator);
    }
  }

  /**
   * Every mediator resends to the new listener the play callbacks it could not deliver.
   */
  public static void setAdfurikunMovieListener(AdfurikunMovieListener listener) {
    movieListener = listener;
    for (MovieMediator mediator : mediators.values()) {
      mediator.setListener(listener);
    }
  }

  public static void startLoading(String appId) {
    if (mediators.containsKey(appId)) {
      mediators.get(appId).startLoading();
    }
  }

  public static void stopLoading(String appId) {
    if (mediators.containsKey(appId)) {
      mediators.get(appId).stopLoading();
    }
  }

  public static boolean isPrepared(String appId) {
    return mediators.containsKey(appId) && mediators.get(appId).isPrepared();
  }

  public static void play(String appId) {
    if (mediators.containsKey(appId)) {
      mediators.get(appId).play();
    }
  }

  public static void removeAppId(String appId) {
    MovieMediator mediator = mediators.remove(appId);
    if (mediator != null) {
      mediator.destroy();
    }
  }

}
