/*
 * Adapts the SugarSdk of com.veltanex to the mediator: readiness is SugarSdk.isReady for the zone,
 * availability changes for that zone repost the mediator's load task, and the SDK's video
 * callbacks become onPlayEvent codes. play uses a full-screen reward or interstitial show, or
 * builds a SugarAdView by hand in playFeed for a native ad view. adView is non-null only while
 * such a FEED ad exists, and pauseVideo, resumeVideo, changeAdSize and destroy act only on it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarSdk;
import com.veltanex.SugarWorkerManager;
import com.veltanex.exception.SugarViewException;
import com.veltanex.listener.VeltaNexAdAvailabilityListener;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;
import com.veltanex.view.SugarAdView;
import com.veltanex.view.SugarViewHolder;

/**
 * Worker for the com.veltanex network. placementId is its zone; options hold "app_id" (the
 * network's app ID) and "all_zone_ids" (every zone of that app, comma separated), because
 * SugarSdk is configured only once per process, by the first worker.
 */
class VeltaNexWorker extends AdnetworkWorkerCommon {

  /**
   * Matched against the network keys of the settings by MovieMediator.onAdInfo.
   */
  static final String NETWORK_KEY = "6000";

  private SugarAdView adView;
  /**
   * Set by playFeed to the view the FEED ad was added to, and used to remove it later.
   */
  private AdfurikunMovieNativeAdView nativeAdView;

  private VeltaNexAdAvailabilityListener availabilityListener = new VeltaNexAdAvailabilityListener() {
    @Override
    public void onVeltaNexAdAvailabilityChange(String zoneId, boolean isPlayable) {
      // Changes for other zones are ignored, since each worker owns one zone.
      if (placementId.equals(zoneId)) {
        ((MovieMediator) mediator).onWorkerChanged();
      }
    }
  };

  private VeltaNexAdListener adListener = new VeltaNexAdListener() {
    @Override
    public void onVeltaNexVideoStart(String zoneId) {
      ((MovieMediator) mediator).onPlayEvent(MovieMediator.PLAY_START, networkKey);
    }

    // Pause, resume and skip produce no mediator event.
    @Override
    public void onVeltaNexVideoPause(String zoneId) {
    }

    @Override
    public void onVeltaNexVideoResume(String zoneId) {
    }

    @Override
    public void onVeltaNexVideoSkip(String zoneId) {
    }

    /**
     * Not finished: the error of the ad being shown goes with the play error event.
     */
    @Override
    public void onVeltaNexVideoFinish(String zoneId, boolean isFinished) {
      // Example: with no holder or no exception the error goes out as code 0 and a fixed message,
      // then onPlayEvent clears playingWorker.
      if (isFinished) {
        ((MovieMediator) mediator).onPlayEvent(MovieMediator.PLAY_FINISH, networkKey);
      } else {
        SugarViewHolder holder = SugarAdViewManager.getSugarViewHolder();
        SugarViewException e = holder != null ? holder.getException() : null;
        mediator.reportPlayError(networkKey, e != null ? e.getErrorCode() : 0, e != null ? e.getErrorMessage() : "not finished");
        ((MovieMediator) mediator).onPlayEvent(MovieMediator.PLAY_FAILED, networkKey);
      }
    }

    @Override
    public void onVeltaNexVideoClose(String zoneId) {
      ((MovieMediator) mediator).onPlayEvent(MovieMediator.PLAY_CLOSE, networkKey);
    }
  };

  @Override
  protected void initialize(Activity activity, String placementId, Bundle options, String appId, String slotName, String networkKey, MovieMediatorCommon mediator) {
    super.initialize(activity, placementId, options, appId, slotName, networkKey, mediator);
    // mediaType decides in play between the interstitial and the reward show call.
    this.mediaType = mediator.adType;

    SugarSdk sdk = SugarSdk.getInstance();
    // Without all_zone_ids, only the first worker's own zone is passed to configure; the comma
    // split gives the list of zones.
    if (!sdk.isConfigured()) {
      sdk.configure(activity, null, options.getString("app_id"), options.getString("all_zone_ids", placementId).split(","));
    }
    // Added on every initialize and removed only in destroy, so each worker must be destroyed to
    // stop these callbacks.
    sdk.addAdAvailabilityListener(availabilityListener);
  }

  boolean isPrepared() {
    return SugarSdk.getInstance().isReady(placementId);
  }

  /**
   * Reward and interstitial play full screen; with a native ad view, a FEED ad plays inside it.
   */
  void play(AdfurikunMovieNativeAdView nativeAdView) {
    SugarSdk sdk = SugarSdk.getInstance();
    // The SDK gets this worker's activity before each show.
    sdk.setActivity(activity);
    boolean isShown;
    if (nativeAdView != null) {
      isShown = playFeed(nativeAdView);
    } else if (mediaType == AdfurikunMovieType.AdType.INTERSTITIAL.getValue()) {
      isShown = sdk.showVideo(placementId, adListener);
    } else {
      isShown = sdk.showRewardVideo(placementId, adListener);
    }
    // A show that does not start sends the play error and a failure with the network key, so a
    // native listener sees PLAY_ERROR rather than NO_AD.
    if (!isShown) {
      mediator.reportPlayError(networkKey, 0, "not shown");
      ((MovieMediator) mediator).onPlayEvent(MovieMediator.PLAY_FAILED, networkKey);
    }
  }

  /**
   * As SugarSdk prepares a billboard, but the SugarAdView goes into the native ad view, sized to
   * it, and is removed when the ad closes.
   */
  private boolean playFeed(AdfurikunMovieNativeAdView view) {
    // No playable FEED ad for the zone returns false, so play reports it as not shown.
    if (!SugarAdViewManager.checkPlayMovie(placementId, SugarPosId.FEED)) {
      return false;
    }
    // stopMovie matches this when no ad follows, and destroy matches it while the view is still
    // shown.
    SugarAdViewManager.startMovie();
    SugarAd ad = SugarWorkerManager.getNextPlayableAd(placementId, SugarPosId.FEED);
    if (ad == null) {
      SugarAdViewManager.stopMovie();
      return false;
    }
    SugarAdViewManager.prepareSugarAd(placementId, ad, adListener, AdLayoutVertical.MIDDLE, AdLayoutHorizontal.MIDDLE);
    SugarAdViewManager.setActivity(activity);
    SugarViewHolder holder = SugarAdViewManager.getSugarViewHolder();
    // The holder takes the native view's current size; changeAdSize updates it later.
    holder.setWidth(view.adWidth);
    holder.setHeight(view.adHeight);

    nativeAdView = view;
    adView = new SugarAdView(activity, holder);
    adView.setSugarAdViewListener(new SugarAdView.SugarAdViewListener() {
      @Override
      public void onPrepared() {
        nativeAdView.addView(adView);
        adView.show();
      }

      /**
       * Called from inside the closing view, so it is torn down afterwards.
       */
      @Override
      public void onMovieClose() {
        // Clearing adView now makes pauseVideo, resumeVideo, changeAdSize and destroy skip the
        // closing view before the posted removal runs.
        final SugarAdView closedView = adView;
        final AdfurikunMovieNativeAdView parent = nativeAdView;
        adView = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            parent.removeView(closedView);
            closedView.onDestroy();
          }
        });
      }
    });
    adView.prepare();
    return true;
  }

  void pauseVideo() {
    if (adView != null) {
      adView.onPause();
    }
  }

  void resumeVideo() {
    if (adView != null) {
      adView.onResume();
    }
  }

  void changeAdSize(int width, int height) {
    // Resizes only while a FEED ad exists; rotate is passed the current orientation after the
    // holder gets the new size.
    SugarViewHolder holder = SugarAdViewManager.getSugarViewHolder();
    if (adView != null && holder != null) {
      holder.setWidth(width);
      holder.setHeight(height);
      adView.rotate(activity.getResources().getConfiguration().orientation);
    }
  }

  /**
   * A FEED ad still showing is stopped without callbacks.
   */
  void destroy() {
    // Removed first so no availability change reaches the mediator during teardown.
    SugarSdk.getInstance().removeAdAvailabilityListener(availabilityListener);
    if (adView != null) {
      SugarAdViewManager.stopMovie();
      // nativeAdView is set whenever adView is, because only playFeed creates the view.
      nativeAdView.removeView(adView);
      adView.onDestroy();
      adView = null;
    }
  }

}
