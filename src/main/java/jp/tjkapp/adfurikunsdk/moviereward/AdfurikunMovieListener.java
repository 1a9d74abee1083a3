/*
 * Callbacks MovieMediator posts on the main thread: readiness per app ID, then each play stage
 * with its MovieData.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieListener {

  void onPrepareSuccess(String appId);

  void onStartPlaying(MovieData movieData);

  void onFinishedPlaying(MovieData movieData);

  void onFailedPlaying(MovieData movieData);

  void onAdClose(MovieData movieData);

}
