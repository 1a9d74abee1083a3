/*
 * Load results of a native ad view: a ready ad, or a settings fetch failure with OTHER_ERROR.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieNativeAdViewListener {

  void onNativeMovieAdViewLoadFinish(String appId);

  void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appId);

}
