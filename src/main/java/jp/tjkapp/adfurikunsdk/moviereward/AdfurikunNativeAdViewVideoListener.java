/*
 * Play results of a native ad view, called on the main thread; isAutoTransition carries whether
 * auto reload is on.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdViewVideoListener {

  void onNativeMovieAdViewPlayStart(String appId);

  void onNativeMovieAdViewPlayFinish(String appId, Boolean isAutoTransition);

  void onNativeMovieAdViewPlayFail(String appId, AdfurikunMovieError error);

}
