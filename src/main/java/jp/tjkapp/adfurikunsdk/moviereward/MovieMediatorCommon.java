/*
 * Shared mediator state for movie ads: the worker list, the queue of ready workers, and reporting
 * of start, load, ready and error events to AdfurikunEventTracker. initialize must run first,
 * because it creates the handler thread, the collections and the info fetcher that the other
 * methods use. startPolling runs a task every 3 seconds that counts how long the queue stays
 * empty. Once that wait reaches the AD_NOFILL interval it reports a no-fill, and it reports each
 * new fill once. readyInfoMap holds one entry per network from its first load attempt until its
 * ready report.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.vendor.text.StringConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MovieMediatorCommon {

  protected LogUtil logUtil;
  protected Activity activity;

  protected ArrayList<AdnetworkWorkerCommon> workers;
  protected LinkedList<AdnetworkWorkerCommon> queuedWorkers;

  protected int adType;
  protected GetInfo infoFetcher;

  /**
   * Seconds the queue may stay empty before a no-fill is reported. Each poll replaces it with the
   * AD_NOFILL event interval.
   */
  private int intervalSeconds = 5 * 60;
  private boolean isRunning = false;

  protected boolean needsStartEvent = true;
  protected String trackingId;
  protected String appId;
  protected String placementName;
  protected Runnable pollTask = null;
  protected Handler handler;
  protected Map<String, AdNetworkReadyInfo> readyInfoMap;

  /**
   * Seconds counted while workers exist but the queue is empty, in 3-second steps to match the
   * poll delay.
   */
  private int waitCounter;
  private boolean queueTriggered = false; // キューが3秒毎のポーリングで複数回処理されないようにするフラグ

  /**
   * The runnable is built once and reused, so removeCallbacks in pause and destroy can find the
   * same instance that reposts itself.
   */
  private Runnable createPollTask() {
    if (pollTask == null) {
      this.pollTask = new Runnable() {
        @Override
        public void run() {
          // Until ad info with an AD_NOFILL event exists, a poll only reschedules itself.
          if (infoFetcher.getAdInfo() != null) {
            AdInfoEvent adInfoEvent = infoFetcher.getAdInfo().adInfoEventMap.get(AdInfoEvent.EventType.AD_NOFILL.getKey());
            if (adInfoEvent != null) {
              intervalSeconds = adInfoEvent.getInterval();

              if (!workers.isEmpty() && workers.size() > 0) {
                if (queuedWorkers.isEmpty() || queuedWorkers.size() == 0) {
                  // Example: with an interval of 9, the third empty poll brings waitCounter to 9,
                  // reports a no-fill and restarts the count.
                  waitCounter += 3;
                  if (intervalSeconds <= waitCounter) {
                    // The time is in whole seconds, set back by the counted wait to estimate when
                    // the queue became empty.
                    long queueEmptyTime = (System.currentTimeMillis() / 1000);
                    queueEmptyTime -= waitCounter;
                    waitCounter = 0;
                    AdfurikunEventTracker.trackNoFill(MovieMediatorCommon.this, queueEmptyTime);
                  }
                  // Clearing the flag lets the next time the queue fills be reported again.
                  queueTriggered = false;
                } else if (!queuedWorkers.isEmpty() && queuedWorkers.size() > 0) {
                  // A fill is reported only on the first poll that finds the queue non-empty, and
                  // that poll also resets the empty wait.
                  if (!queueTriggered) {
                    waitCounter = 0;
                    queueTriggered = true;
                    AdfurikunEventTracker.trackQueueFilled(MovieMediatorCommon.this);
                  }
                }
              }
            }
          }

          // Reposts every 3000 ms on the mediator's background handler, whatever happened above.
          HandlerUtil.postDelayed(handler, createPollTask(), 3000);
        }
      };
    }
    return this.pollTask;
  }

  protected void initialize(Activity activity, String appId, int adType, String placementName) {
    this.activity = activity;
    // trackingId is the current time in milliseconds joined with appId, then passed through
    // StringConverter.
    this.trackingId = StringConverter.convert((System.currentTimeMillis()) + appId);
    this.appId = appId;
    this.adType = adType;
    this.placementName = placementName;

    this.logUtil = LogUtil.getInstance(activity);
    this.infoFetcher = new GetInfo(this.activity, this.appId, this.placementName, this.adType);

    String threadName;
    if (AdfurikunMovieType.AdType.NATIVE_AD_MOVIE.getValue() == this.adType) {
      threadName = "adfurikun_native_ad_movie";
    } else {
      threadName = "adfurikun_movie_reward";
    }
    // The poll task runs on this dedicated looper thread, off the main thread; the thread name
    // depends on the ad type.
    HandlerThread thread = new HandlerThread(threadName);
    thread.start();
    this.handler = new Handler(thread.getLooper());

    this.workers = new ArrayList<AdnetworkWorkerCommon>();
    this.queuedWorkers = new LinkedList<AdnetworkWorkerCommon>();

    this.readyInfoMap = new HashMap<String, AdNetworkReadyInfo>();
  }

  protected void reportExpired(String networkKey) {
    AdfurikunEventTracker.trackError(this, networkKey, new EventErrorInfo("expired"));
  }

  protected void reportPlayError(String networkKey, int errCode, String msg) {
    AdfurikunEventTracker.trackError(this, networkKey, new EventErrorInfo("play_error", errCode, msg));
  }

  /**
   * Records a load attempt only for a worker that is not already in the given queue; a null worker
   * is ignored.
   */
  protected void onWorkerReady(AdnetworkWorkerCommon worker, List<AdnetworkWorkerCommon> queueWorkers) {
    if (worker != null) {
      String networkKey = worker.networkKey;
      if (!queueWorkers.contains(worker)) {
        recordLoadAttempt(networkKey);
      }
    }
  }

  protected void reportStart() {
    // The start event is sent at most once while needsStartEvent stays false.
    if (this.needsStartEvent) {
      AdfurikunEventTracker.trackStart(this);
      this.needsStartEvent = false;
    }
  }

  /**
   * The first attempt for a network stores its time and sends a load event. Later attempts before
   * ready only raise that entry's retry count by one.
   */
  protected void recordLoadAttempt(String networkKey) {
    if (containsReadyInfo(networkKey)) {
      int retryCount = readyInfoMap.get(networkKey).getRetryCount();
      readyInfoMap.get(networkKey).setRetryCount(retryCount + 1);
    } else {
      readyInfoMap.put(networkKey, new AdNetworkReadyInfo(networkKey, System.currentTimeMillis()));
      AdfurikunEventTracker.trackLoad(this, networkKey);
    }
  }

  protected void reportNetworkError() {
    AdfurikunEventTracker.trackError(this, null, new EventErrorInfo("network_error"));
  }

  /**
   * Ready is reported only for a network with a recorded attempt, using its retry count and
   * attempt time. Removing the entry makes the next attempt count as a new load.
   */
  protected void reportLoaded(String networkKey) {
    if (containsReadyInfo(networkKey)) {
      AdNetworkReadyInfo adNetworkReadyInfo = readyInfoMap.get(networkKey);
      adNetworkReadyInfo.setReadyTime(System.currentTimeMillis());

      AdfurikunEventTracker.trackReady(this, networkKey, adNetworkReadyInfo.getRetryCount(), adNetworkReadyInfo.getTryTime());

      readyInfoMap.remove(networkKey);
    }
  }

  protected void reportQueueEmpty() {
    AdfurikunEventTracker.trackError(this, null, new EventErrorInfo("queue_empty"));
  }

  protected boolean containsReadyInfo(String networkKey) {
    return readyInfoMap.containsKey(networkKey);
  }

  /**
   * Removing and nulling pollTask stops future polls and lets a later startPolling begin a new
   * loop.
   */
  protected void destroy() {
    if (this.infoFetcher != null) {
      this.infoFetcher.destroy();
    }
    if (this.readyInfoMap != null) {
      this.readyInfoMap.clear();
      this.readyInfoMap = null;
    }
    if (pollTask != null) {
      this.handler.removeCallbacks(pollTask);
      this.pollTask = null;
    }
  }

  /**
   * Starts only when no poll task exists, so repeated calls never create parallel loops; the empty
   * wait restarts at zero.
   */
  protected void startPolling() {
    if (pollTask == null) {
      waitCounter = 0;
      isRunning = true;
      HandlerUtil.post(handler, createPollTask());
    }
  }


  /**
   * Removes the pending poll but keeps the runnable and waitCounter, so resume carries on with the
   * same count.
   */
  protected void pause() {
    if (pollTask != null) {
      isRunning = false;
      this.handler.removeCallbacks(pollTask);
    }
  }

  /**
   * Reposts only when not running. Calling this before startPolling also starts the loop, but
   * without resetting waitCounter.
   */
  protected void resume() {
    if (!isRunning) {
      isRunning = true;
      HandlerUtil.post(handler, createPollTask());
    }
  }

}
