/*
 * Drives loading and playback for one app ID on top of MovieMediatorCommon, which supplies
 * infoFetcher, workers, queuedWorkers and the report methods. startLoading posts loadTask, which
 * asks GetInfo for the settings while none are held; onAdInfo then builds the worker and reposts
 * the task. play takes workers from the head of the queue. Worker callbacks come back through
 * onPlayEvent and go on to the listener, or into playableInfo when no listener can be reached.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.a.f.SdkUtils;

import java.util.Map;

/**
 * One app ID: fetches its settings, runs a worker per listed network, queues the ready ones and
 * plays the first in the queue. Runs on the main thread, but for the no-fill and queue-filled
 * polling of MovieMediatorCommon, which runs on its own thread.
 */
class MovieMediator extends MovieMediatorCommon {

  /**
   * Event codes for onPlayEvent; any value other than the first three is delivered as a close.
   */
  static final int PLAY_START = 0;
  static final int PLAY_FINISH = 1;
  static final int PLAY_FAILED = 2;
  static final int PLAY_CLOSE = 3;

  private static final int LOAD_INTERVAL = 3000;

  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private AdfurikunMovieListener listener;
  private AdfurikunPlaylableInfo playableInfo = new AdfurikunPlaylableInfo();
  private boolean isLoading = false;

  VeltaNexWorker playingWorker;
  AdfurikunMovieNativeAdView nativeAdView;

  /**
   * Every LOAD_INTERVAL while loading, and whenever a worker's availability changes, each worker
   * not playing is checked; without settings, they are fetched instead. A check counts as a load
   * attempt (load event first, retries after); a worker found ready joins the queue and sends the
   * ready event.
   */
  private Runnable loadTask = new Runnable() {
    @Override
    public void run() {
      // Removes any pending copy first, so runs posted by availability changes and fetch results
      // do not pile up into several loops.
      mainHandler.removeCallbacks(this);
      if (!isLoading) {
        return;
      }
      // While settings are missing, the loop stops here and onAdInfo restarts it when they arrive.
      if (infoFetcher.getAdInfo() == null) {
        infoFetcher.fetch(MovieMediator.this);
        return;
      }
      reportStart();
      startPolling();
      resume();
      for (AdnetworkWorkerCommon worker : workers) {
        if (worker != playingWorker) {
          onWorkerReady(worker, queuedWorkers);
          // The cast holds because onAdInfo creates only VeltaNexWorker instances.
          if (!queuedWorkers.contains(worker) && ((VeltaNexWorker) worker).isPrepared()) {
            queuedWorkers.add(worker);
            reportLoaded(worker.networkKey);
            // Fires only when the queue goes from empty to one, so two workers ready in one run
            // give a single onPrepareSuccess.
            if (queuedWorkers.size() == 1 && listener != null) {
              // Captured now, so a listener set before the post runs does not receive this
              // callback.
              final AdfurikunMovieListener movieListener = listener;
              HandlerUtil.post(mainHandler, new Runnable() {
                @Override
                public void run() {
                  movieListener.onPrepareSuccess(appId);
                }
              });
            }
          }
        }
      }
      HandlerUtil.postDelayed(mainHandler, this, LOAD_INTERVAL);
    }
  };

  MovieMediator(Activity activity, String appId, int adType) {
    initialize(activity, appId, adType, null);
  }

  void setListener(AdfurikunMovieListener listener) {
    this.listener = listener;
    // On the main thread the resend runs at once, so the callbacks go to this listener only.
    if (listener != null && AdfurikunSdk.getCurrentActivity() != null) {
      playableInfo.resendingCallback(listener);
      // Reset after the resend so a later setListener does not deliver the same callbacks twice.
      playableInfo.reset();
    }
  }

  void startLoading() {
    isLoading = true;
    HandlerUtil.post(mainHandler, loadTask);
  }

  void stopLoading() {
    isLoading = false;
    // A fetch still running continues, and the loadTask it posts returns at once because isLoading
    // is false.
    mainHandler.removeCallbacks(loadTask);
    pause();
  }

  /**
   * From GetInfo; null when the settings could not be fetched: the native ad view hears the load
   * error, the others try again after LOAD_INTERVAL while loading.
   */
  void onAdInfo(AdInfo adInfo) {
    if (adInfo == null) {
      // For a native ad view nothing is reposted, so loading halts until load runs again.
      if (nativeAdView != null) {
        nativeAdView.onLoadError();
      } else {
        HandlerUtil.postDelayed(mainHandler, loadTask, LOAD_INTERVAL);
      }
      return;
    }
    // Workers are built once, from the first settings received; later settings neither add nor
    // replace them.
    if (workers.isEmpty()) {
      for (Map.Entry<String, Bundle> entry : adInfo.adnetworkParams.entrySet()) {
        // Only the entry keyed VeltaNexWorker.NETWORK_KEY gets a worker, and the other networks in
        // the settings are ignored.
        if (VeltaNexWorker.NETWORK_KEY.equals(entry.getKey())) {
          VeltaNexWorker worker = new VeltaNexWorker();
          worker.initialize(activity, entry.getValue().getString("zone_id"), entry.getValue(), appId, placementName, entry.getKey(), this);
          workers.add(worker);
        }
      }
    }
    HandlerUtil.post(mainHandler, loadTask);
  }

  void onWorkerChanged() {
    HandlerUtil.post(mainHandler, loadTask);
  }

  boolean isPrepared() {
    return !queuedWorkers.isEmpty();
  }

  /**
   * Plays the first queued worker that is still ready; the others passed over are expired. With
   * none, the queue-empty error is sent and the listener gets a failure without a network key.
   * Offline, the network error is sent, the play fails without a network key and the queue stays.
   */
  void play() {
    // Clears callbacks still held from an earlier play, so only this play's outcome is kept.
    playableInfo.reset();
    if (!SdkUtils.isConnected(activity)) {
      reportNetworkError();
      onPlayEvent(PLAY_FAILED, null);
      return;
    }
    VeltaNexWorker worker = (VeltaNexWorker) queuedWorkers.poll();
    // Example: with queue A, B and A expired, A is reported expired, B plays and the queue is left
    // empty; A is queued again only when a later load run finds it ready.
    while (worker != null && !worker.isPrepared()) {
      reportExpired(worker.networkKey);
      worker = (VeltaNexWorker) queuedWorkers.poll();
    }
    if (worker == null) {
      reportQueueEmpty();
      onPlayEvent(PLAY_FAILED, null);
      return;
    }
    // Set before play so the load task skips this worker and playVideo resumes it.
    playingWorker = worker;
    worker.play(nativeAdView);
  }

  /**
   * Delivers a play callback on the main thread, or keeps it in playableInfo for the next
   * listener when there is no listener or no current activity.
   */
  void onPlayEvent(final int event, String networkKey) {
    // A finish alone keeps playingWorker, so the worker stays out of the queue until it closes.
    if (event == PLAY_FAILED || event == PLAY_CLOSE) {
      playingWorker = null;
    }
    final MovieData movieData = new MovieData(appId, networkKey);
    final AdfurikunMovieListener movieListener = listener;
    // The held flags accumulate across events but only the last MovieData is kept; setListener
    // resends them later.
    if (movieListener == null || AdfurikunSdk.getCurrentActivity() == null) {
      playableInfo.setMovieData(movieData);
      playableInfo.setSendStartCallback(playableInfo.isSendStartCallback() || event == PLAY_START);
      playableInfo.setSendFinishCallback(playableInfo.isSendFinishCallback() || event == PLAY_FINISH);
      playableInfo.setSendFailedCallback(playableInfo.isSendFailedCallback() || event == PLAY_FAILED);
      playableInfo.setSendCloseCallback(playableInfo.isSendCloseCallback() || event == PLAY_CLOSE);
      return;
    }
    HandlerUtil.post(mainHandler, new Runnable() {
      @Override
      public void run() {
        if (event == PLAY_START) {
          movieListener.onStartPlaying(movieData);
        } else if (event == PLAY_FINISH) {
          movieListener.onFinishedPlaying(movieData);
        } else if (event == PLAY_FAILED) {
          movieListener.onFailedPlaying(movieData);
        } else {
          movieListener.onAdClose(movieData);
        }
      }
    });
  }

  @Override
  protected void destroy() {
    stopLoading();
    for (AdnetworkWorkerCommon worker : workers) {
      ((VeltaNexWorker) worker).destroy();
    }
    workers.clear();
    queuedWorkers.clear();
    super.destroy();
    handler.getLooper().quitSafely();
  }

}
