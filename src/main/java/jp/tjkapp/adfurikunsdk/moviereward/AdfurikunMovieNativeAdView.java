/*
 * Wraps one MovieMediator made in init and routes its callbacks to two listeners, load results to
 * the view listener and play results to the video listener. init must run before every other
 * method, since they all use the mediator. load and pauseVideo run their work on the UI thread
 * through the activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that plays the ads of one native app ID inside itself. load keeps ads loading and
 * reports LoadFinish when one is ready; playVideo plays it (or resumes a paused one). With auto
 * reload on, the next ad plays by itself once the current one closes.
 */
public class AdfurikunMovieNativeAdView extends FrameLayout {

  public enum LayoutPattern {
    LAYOUT_PATTERN_1
  }

  /**
   * Read by VeltaNexWorker.playFeed to size a FEED ad; changeAdSize updates them.
   */
  int adWidth;
  int adHeight;

  private Activity activity;
  private String appId;
  private MovieMediator mediator;
  private AdfurikunMovieNativeAdViewListener listener;
  private AdfurikunNativeAdViewVideoListener videoListener;
  private boolean isAutoReload = false;
  private boolean playOnPrepared = false;
  /**
   * Set by load so that onResume restarts loading only if loading was requested before.
   */
  private boolean isLoadCalled = false;

  public AdfurikunMovieNativeAdView(Activity activity, int width, int height) {
    super(activity);
    this.activity = activity;
    adWidth = width;
    adHeight = height;
  }

  public void init(Activity activity, final String appId, LayoutPattern layoutPattern, AdfurikunMovieNativeAdViewListener listener) {
    this.activity = activity;
    this.appId = appId;
    this.listener = listener;
    mediator = new MovieMediator(activity, appId, AdfurikunMovieType.AdType.NATIVE_AD_MOVIE.getValue());
    // Marks the mediator as native, so it plays inside this view and reports settings failures
    // here instead of retrying.
    mediator.nativeAdView = this;
    mediator.setListener(new AdfurikunMovieListener() {
      @Override
      public void onPrepareSuccess(String appId) {
        if (AdfurikunMovieNativeAdView.this.listener != null) {
          AdfurikunMovieNativeAdView.this.listener.onNativeMovieAdViewLoadFinish(appId);
        }
        // Consumed once, so only the first readiness after a close plays the next ad.
        if (playOnPrepared) {
          playOnPrepared = false;
          mediator.play();
        }
      }

      @Override
      public void onStartPlaying(MovieData movieData) {
        if (videoListener != null) {
          videoListener.onNativeMovieAdViewPlayStart(movieData.adfurikunAppId);
        }
      }

      @Override
      public void onFinishedPlaying(MovieData movieData) {
        if (videoListener != null) {
          // isAutoReload is read when the finish arrives, not when the play began.
          videoListener.onNativeMovieAdViewPlayFinish(movieData.adfurikunAppId, isAutoReload);
        }
      }

      /**
       * No network key means there was no ad to play.
       */
      @Override
      public void onFailedPlaying(MovieData movieData) {
        if (videoListener != null) {
          videoListener.onNativeMovieAdViewPlayFail(movieData.adfurikunAppId, new AdfurikunMovieError(movieData.adnetworkKey == null ? AdfurikunMovieError.MovieErrorType.NO_AD : AdfurikunMovieError.MovieErrorType.PLAY_ERROR));
        }
      }

      @Override
      public void onAdClose(MovieData movieData) {
        if (isAutoReload) {
          if (mediator.isPrepared()) {
            mediator.play();
          } else {
            // onPrepareSuccess clears this and plays, unless stopAutoReload clears it first.
            playOnPrepared = true;
          }
        }
      }
    });
  }

  public void setNativeAdViewVideoListener(AdfurikunNativeAdViewVideoListener videoListener) {
    this.videoListener = videoListener;
  }

  /**
   * Settings that cannot be fetched give LoadError; calling load again retries.
   */
  void onLoadError() {
    if (listener != null) {
      listener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR), appId);
    }
  }

  public void load() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        isLoadCalled = true;
        mediator.startLoading();
        // startLoading only posts the load task, so this sees ads queued by earlier runs; the task
        // itself reports LoadFinish only when the queue goes from empty to one.
        if (mediator.isPrepared() && listener != null) {
          listener.onNativeMovieAdViewLoadFinish(appId);
        }
      }
    });
  }

  public void playVideo() {
    // A worker still playing is resumed instead of a new ad being started; playingWorker is
    // cleared on a play failure or close.
    if (mediator.playingWorker != null) {
      mediator.playingWorker.resumeVideo();
    } else {
      mediator.play();
    }
  }

  public void pauseVideo() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mediator.playingWorker != null) {
          mediator.playingWorker.pauseVideo();
        }
      }
    });
  }

  public void showVideo() {
    setVisibility(VISIBLE);
  }

  public void changeAdSize(int width, int height) {
    adWidth = width;
    adHeight = height;
    // Only an ad already showing is resized; the stored size also applies to the next FEED ad.
    if (mediator.playingWorker != null) {
      mediator.playingWorker.changeAdSize(width, height);
    }
  }

  public void startAutoReload() {
    isAutoReload = true;
  }

  public void stopAutoReload() {
    isAutoReload = false;
    // Also drops a pending deferred play, so a later readiness does not start an ad.
    playOnPrepared = false;
  }

  public void onPause() {
    // stopLoading ends the load task and pauses the mediator; pauseVideo then pauses a FEED ad on
    // the UI thread.
    mediator.stopLoading();
    pauseVideo();
  }

  public void onResume() {
    if (isLoadCalled) {
      mediator.startLoading();
    }
    if (mediator.playingWorker != null) {
      mediator.playingWorker.resumeVideo();
    }
  }

  public void remove() {
    // destroy stops loading, destroys every worker, which removes a showing FEED ad from this
    // view, and quits the looper of the mediator's handler.
    mediator.destroy();
    if (getParent() != null) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }

}
