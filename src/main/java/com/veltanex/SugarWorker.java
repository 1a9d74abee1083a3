/*
 * Loads one zone's ads, one instance per zone, with SugarWorkerManager driving it. run() starts a
 * SugarAdLoader unless the worker is already RUNNING; on either result finishLoad moves it to WAIT
 * and posts mIdleRunnable for the uptime mIdleAt, and that runnable asks the manager, through
 * workerIdle, to make the worker idle. A successful load also feeds the response to SugarAdInfo,
 * records pos ids on the zone, starts downloads and reports availability; a failed load only
 * reports availability. onPause and onResume remove and re-post the same runnable without moving
 * mIdleAt, so a wait that ran out during a pause ends as soon as the worker resumes.
 */
package com.veltanex;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarDebugLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarAdInfo;
import com.veltanex.model.SugarAds;
import com.veltanex.model.SugarPosId;
import com.veltanex.model.SugarSendAdInfo;
import com.veltanex.model.SugarZone;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one zone's ads. run() requests the ads (RUNNING), has their videos downloaded, reports the
 * zone's availability and then waits the load interval (WAIT) before it is IDLE again. The stock
 * is the ads the last response named (playback targets); a played ad leaves it.
 */
public class SugarWorker {

    public enum Status {
        IDLE,
        RUNNING,
        WAIT
    }

    private final SugarZone mZone;

    private final SugarAdInfo mAdInfo;

    private Status mStatus = Status.IDLE;

    /**
     * Set only to the default, in the constructor and in resetLoadIntervalSeconds.
     */
    private int mLoadIntervalSeconds;

    /** uptime at which the wait ends */
    private long mIdleAt;

    /**
     * While set, finishLoad does not post the idle runnable; onResume posts it.
     */
    private boolean mIsPaused;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A single instance, so that removeCallbacks can cancel whatever is pending.
     */
    private final Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            SugarWorkerManager.workerIdle(getZoneId());
        }
    };

    public SugarWorker(SugarZone zone) {
        mZone = zone;
        mAdInfo = new SugarAdInfo(zone.getZoneId());
        resetLoadIntervalSeconds();
    }

    public Status getStatus() {
        return mStatus;
    }

    public boolean isIdle() {
        return mStatus == Status.IDLE;
    }

    public boolean isAdLoading() {
        return mStatus == Status.RUNNING;
    }

    public void setStatusIdle() {
        // Cancels a pending idle so it cannot fire after the worker has already been made idle.
        mHandler.removeCallbacks(mIdleRunnable);
        mStatus = Status.IDLE;
    }

    public void resetLoadIntervalSeconds() {
        mLoadIntervalSeconds = SugarConfig.DEFAULT_NEXT_LOAD_INTERVAL_SECOND;
    }

    public void run() {
        // A worker in IDLE or in WAIT loads again at once, and a pending idle is cancelled first.
        if (mStatus == Status.RUNNING) {
            return;
        }
        mHandler.removeCallbacks(mIdleRunnable);
        mStatus = Status.RUNNING;
        SugarWorkerManager.checkLimitAdTracking();

        // The request carries the target imp ids of the current stock.
        SugarAdLoader loader = new SugarAdLoader(new SugarSendAdInfo(getZoneId(), mAdInfo.getTargetImpIds()));
        loader.setSugarAdLoaderListener(new SugarAdLoader.SugarAdLoaderListener() {
            @Override
            public void onFinishLoad(String zoneId, SugarAds ads) {
                // Runs before downloadAssets so that the target list reflects the new response.
                mAdInfo.prepareAd(ads);
                if (ads.getSugarAds() != null) {
                    for (SugarAd ad : ads.getSugarAds().values()) {
                        // Each ad's pos id is set on the zone in turn, so the zone keeps the last
                        // one in iteration order.
                        mZone.setPosId(ad.getPosId());
                    }
                }
                finishLoad();
                SugarAssetManager.getInstance().downloadAssets(zoneId, mAdInfo.getTargetAdList());
                // Downloads finish later, so this reports only videos already on disk; completed
                // downloads reach the manager through onFinishLoadAsset.
                SugarSdk.getInstance().notifyAdAvailabilityChange(zoneId, isReady());
            }

            @Override
            public void onFailedLoad(String zoneId, String reason, boolean isCancelled) {
                SugarDebugLogger.d("load ad failed, zone=" + zoneId + ", reason=" + reason);
                // A failed load also waits the full interval before the worker is idle again.
                finishLoad();
                SugarSdk.getInstance().notifyAdAvailabilityChange(zoneId, isReady());
            }
        });
        loader.load();
    }

    /**
     * Starts the wait before the next load; the wait stands still while the worker is paused.
     */
    private void finishLoad() {
        mStatus = Status.WAIT;
        // For example, an interval of 30 gives uptime plus 30,000 ms; the long literal keeps the
        // multiplication out of int range.
        mIdleAt = SystemClock.uptimeMillis() + mLoadIntervalSeconds * 1000L;
        if (!mIsPaused) {
            // A paused worker only records mIdleAt; onResume posts at that same time.
            mHandler.postAtTime(mIdleRunnable, mIdleAt);
        }
    }

    public void onPause() {
        mIsPaused = true;
        mHandler.removeCallbacks(mIdleRunnable);
    }

    public void onResume() {
        mIsPaused = false;
        mHandler.removeCallbacks(mIdleRunnable);
        // Only a waiting worker has an idle to re-post; IDLE and RUNNING leave nothing pending.
        if (mStatus == Status.WAIT) {
            mHandler.postAtTime(mIdleRunnable, mIdleAt);
        }
    }

    private boolean isDownloaded(SugarAd ad) {
        // An ad without a video never counts as downloaded.
        return ad.getVideoUrl() != null
                && SugarAssetManager.getInstance().isExistMovieFile(ad.getVideoUrl().toString(), getZoneId());
    }

    /**
     * Takes the first downloaded ad of the type out of the stock, or returns null.
     */
    public SugarAd getNextPlayableAd(SugarPosId posId) {
        for (SugarAd ad : mAdInfo.getTargetAdList()) {
            // Scans the target list in order, so the first downloaded ad of the pos id wins.
            if (ad.getPosId() == posId && isDownloaded(ad)) {
                // It stays in the loaded ads, so its video is kept until the next response drops it.
                ad.setPlaybackTarget(false);
                return ad;
            }
        }
        return null;
    }

    public boolean isExistStock() {
        return isReady();
    }

    public boolean isReady() {
        // For example, a stock of two ads with one video downloaded is ready; once that ad is
        // taken by getNextPlayableAd, the worker is not ready until another video is downloaded or
        // a new load supplies one.
        return !getPlayableAdIds().isEmpty();
    }

    /**
     * The stock's downloaded ads.
     */
    public List<String> getPlayableAdIds() {
        return getDownloadedAdIds(mAdInfo.getTargetAdList());
    }

    /**
     * All loaded ads whose video is downloaded, played ones included.
     */
    public ArrayList<String> getDownLoadedAdIds() {
        // Also counts ads already taken out of the stock, whose videos stay referenced until a
        // later response drops them.
        return getDownloadedAdIds(mAdInfo.getLoadAds());
    }

    private ArrayList<String> getDownloadedAdIds(List<SugarAd> ads) {
        ArrayList<String> adIds = new ArrayList<String>();
        for (SugarAd ad : ads) {
            if (isDownloaded(ad)) {
                adIds.add(ad.getAdId());
            }
        }
        return adIds;
    }

    public List<URL> getReferencedAssetUrls() {
        return mAdInfo.getReferencedAssetUrls();
    }

    public boolean isRelatedToUrl(URL url) {
        return mAdInfo.isRelatedToUrl(url);
    }

    public String getZoneId() {
        return mZone.getZoneId();
    }

    public int getOrderNo() {
        return mZone.getOrderNo();
    }

    public boolean isInterstitial() {
        return mZone.isInterstitial();
    }

    public boolean isReward() {
        return mZone.isReward();
    }

    public boolean isBillBoard() {
        return mZone.isBillBoard();
    }

    public boolean isFeed() {
        return mZone.isFeed();
    }
}
