/*
 * Mirrors the movie callbacks with plain strings, app ID and network key, for the Unity plugin;
 * each method matches one AdfurikunMovieListener callback.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

/**
 * Implemented by the game: the reward and interstitial controllers report to it by app ID.
 */
public interface UnityMovieListener {

    void onPrepareSuccess(String appId);

    void onStartPlaying(String appId, String adnetworkKey);

    void onFinishedPlaying(String appId, String adnetworkKey);

    void onFailedPlaying(String appId, String adnetworkKey);

    void onAdClose(String appId, String adnetworkKey);

}
