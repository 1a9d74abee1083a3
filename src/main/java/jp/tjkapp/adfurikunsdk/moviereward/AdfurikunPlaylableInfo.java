/*
 * Holds one movie ad and four flags for the start, finish, failed and close playback callbacks
 * that are waiting to be delivered. Setters raise each flag, resendingCallback replays the flagged
 * callbacks to a listener on the UI thread, and reset clears the movie and every flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

class AdfurikunPlaylableInfo {
  private MovieData movieData;

  /**
   * Each flag marks one listener callback that resendingCallback will replay with movieData.
   */
  private boolean sendStartCallback = false;
  private boolean sendFinishCallback = false;
  private boolean sendFailedCallback = false;
  private boolean sendCloseCallback = false;

  public MovieData getMovieData() {
    return movieData;
  }

  public boolean isSendCloseCallback() {
    return sendCloseCallback;
  }

  public boolean isSendFailedCallback() {
    return sendFailedCallback;
  }

  public boolean isSendFinishCallback() {
    return sendFinishCallback;
  }

  public boolean isSendStartCallback() {
    return sendStartCallback;
  }

  /**
   * Does nothing when there is no current activity or no listener. The flags are not cleared here,
   * so calling it again replays the same callbacks until reset is called.
   */
  public void resendingCallback(final AdfurikunMovieListener listener) {
    Activity activity = AdfurikunSdk.getCurrentActivity();
    if (activity != null && listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Callbacks fire in a fixed order (start, finish, failed, close), and any combination of
          // them may fire in one run.
          if (isSendStartCallback()) {
            listener.onStartPlaying(movieData);
          }
          if (isSendFinishCallback()) {
            listener.onFinishedPlaying(movieData);
          }
          if (isSendFailedCallback()) {
            listener.onFailedPlaying(movieData);
          }
          if (isSendCloseCallback()) {
            listener.onAdClose(movieData);
          }
        }
      });
    }
  }

  public void reset() {
    movieData = null;

    sendStartCallback = false;
    sendFinishCallback = false;
    sendFailedCallback = false;
    sendCloseCallback = false;
  }

  public void setMovieData(MovieData movieData) {
    this.movieData = movieData;
  }

  public void setSendCloseCallback(boolean sendCloseCallback) {
    this.sendCloseCallback = sendCloseCallback;
  }

  public void setSendFailedCallback(boolean sendFailedCallback) {
    this.sendFailedCallback = sendFailedCallback;
  }

  public void setSendFinishCallback(boolean sendFinishCallback) {
    this.sendFinishCallback = sendFinishCallback;
  }

  public void setSendStartCallback(boolean sendStartCallback) {
    this.sendStartCallback = sendStartCallback;
  }
}
