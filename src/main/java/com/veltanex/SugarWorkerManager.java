/*
 * Keeps one SugarWorker per zone ID in a shared map and drives them as a group. init rebuilds that
 * map from a zone list, and the static per-zone queries hand each question to the matching worker,
 * giving false, an empty list or null when the zone has no worker. Running is gated by
 * isRunWorker: startWorker sets it and calls request, which tops up running workers through
 * runWorker and getNextWorker and, under auto request, reposts itself on a main-thread handler.
 * stopWorker clears the flag, drops the pending round and pauses every worker. isLoadAdTracking is
 * set by getAdvertisingInfo and cleared by startWorker, and while it is set, onResume and network
 * changes do nothing.
 */
package com.veltanex;

import android.os.Handler;
import android.os.Looper;

import com.a.b.a_2;
import com.a.f.c_2;
import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarDebugLogger;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.model.SugarZone;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class SugarWorkerManager {

    /**
     * Maps zone ID to worker. It is null until the first init, which creates it, and later init
     * calls clear it rather than replace it.
     */
    private ConcurrentHashMap<String, SugarWorker> mWorkers;
    /**
     * Last limit-ad-tracking value stored by checkLimitAdTracking or setLimitAdTracking, kept to
     * detect a switch from limited to not limited.
     */
    private boolean isLimitAdTracking;
    /**
     * While true, onResume and networkNotificationWorker return without acting.
     */
    public boolean isLoadAdTracking;
    /**
     * True between startWorker and stopWorker. request does nothing while it is false, which is
     * what ends the repost chain.
     */
    private boolean isRunWorker;
    /**
     * Zone of the worker most recently passed to runWorker. getNextWorker starts its search just
     * after this worker's order number.
     */
    private String zoneIdOfLastRunningWorker;
    /**
     * Bound to the main looper, so every request round runs on the main thread.
     */
    private final Handler mRequestHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRequestTask = new Runnable() {
        @Override
        public void run() {
            request();
        }
    };

    /**
     * The JVM initialises this holder on the first getInstance call, which gives one lazily
     * created instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final SugarWorkerManager sInstance = new SugarWorkerManager();
    }

    private SugarWorkerManager() {
    }

    public static SugarWorkerManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * getAdvertisingInfo sets isLoadAdTracking back to true right after it is cleared here, so
     * after init the loop waits for startWorker.
     */
    public static void init(List zoneIdList) {
        getInstance().isRunWorker = false;
        getInstance().isLoadAdTracking = false;
        getInstance().isLimitAdTracking = false;
        getInstance().zoneIdOfLastRunningWorker = null;

        if (getInstance().mWorkers == null) {
            getInstance().mWorkers = new ConcurrentHashMap<String, SugarWorker>();
        } else {
            getInstance().mWorkers.clear();
        }
        getInstance().getAdvertisingInfo();
        getInstance().initWorker(zoneIdList);
    }

    private void initWorker(List<String> zoneIdList) {

        // When c_2.a(zoneIdList) is true no worker is built, and the map stays empty after init.
        if (!c_2.a(zoneIdList)) {
            int orderNo = 1;
            // Order numbers are contiguous from 1, which is what getNextWorker's wrap-around
            // expects, so a duplicate zone ID is skipped: ["a","b","a"] gives a=1 and b=2.
            for (int i = 0; i < zoneIdList.size(); i++) {
                if (mWorkers.containsKey(zoneIdList.get(i))) {
                    continue;
                }
                SugarZone zone = new SugarZone(zoneIdList.get(i));
                zone.setOrderNo(orderNo);
                SugarWorker worker = new SugarWorker(zone);
                SugarWorkerManager.putWorker(zoneIdList.get(i), worker);
                orderNo = orderNo + 1;
            }
        }
    }

    public static void putWorker(String key, SugarWorker worker) {
        getInstance().mWorkers.put(key, worker);
    }

    public static void setUpTest(List<String> zoneIdList) {
        init(zoneIdList);
    }

    /**
     * Only a switch from limited to not limited resets each worker's load interval, and any other
     * transition just stores the new value. For example, if true is stored and the device now
     * reports false, every interval is reset and false is stored.
     */
    public static void checkLimitAdTracking() {

        boolean isLimitAdTracking = SugarDevice.isLimitAdTracking();
        if (!isLimitAdTracking && getInstance().isLimitAdTracking) {
            for (Entry<String, SugarWorker> entry : getInstance().mWorkers.entrySet()) {
                SugarWorker worker = entry.getValue();
                worker.resetLoadIntervalSeconds();
            }
        }
        getInstance().isLimitAdTracking = isLimitAdTracking;
    }

    /**
     * Called from init and onResume. startWorker is the only place that clears the flag again.
     */
    private void getAdvertisingInfo() {
        getInstance().isLoadAdTracking = true;

        SugarDevice.updateSugarDeviceData();
    }

    /**
     * An unknown zone returns null and sends no notification. Otherwise availability is reported
     * as false when no ad came back, or when taking this ad left the worker without stock.
     */
    public static SugarAd getNextPlayableAd(String zoneId, SugarPosId sugarPosId) {

        SugarAd ad = null;
        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            ad = worker.getNextPlayableAd(sugarPosId);
            if (ad != null) {
                if (!worker.isExistStock()) {
                    SugarSdk.getInstance().notifyAdAvailabilityChange(zoneId, false);
                }
            } else {
                SugarSdk.getInstance().notifyAdAvailabilityChange(zoneId, false);
            }
        }

        return ad;
    }

    /**
     * Returns an empty list for an unknown zone, otherwise whatever list the worker returns.
     */
    public static List<String> getPlayableAdIds(String zoneId) {

        List<String> adIds = new ArrayList<String>();
        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            adIds = worker.getPlayableAdIds();
        }

        return adIds;
    }

    /**
     * Unlike getPlayableAdIds, this returns null instead of an empty list for an unknown zone.
     */
    public static ArrayList<String> getDownLoadedAdIds(String zoneId) {

        ArrayList<String> adIds = null;
        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            adIds = worker.getDownLoadedAdIds();
        }

        return adIds;
    }

    /**
     * Recounted on every call by checking each worker for RUNNING status.
     */
    public int runningWorkerCount() {
        int count = 0;

        for (Entry<String, SugarWorker> entry : mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();

            if (SugarWorker.Status.RUNNING == worker.getStatus()) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Merges the asset URLs of all workers in first-seen order, and the contains check drops any
     * URL already added.
     */
    public static List<URL> getReferencedAssetUrls() {

        List<URL> referencedAssetUrls = new ArrayList<URL>();

        for (Entry<String, SugarWorker> entry : getInstance().mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();

            for (URL assetUrl : worker.getReferencedAssetUrls()) {
                if (!referencedAssetUrls.contains(assetUrl)) {
                    referencedAssetUrls.add(assetUrl);
                }
            }
        }

        return referencedAssetUrls;
    }

    /**
     * onFinishLoadAsset uses this to find every zone whose worker reports a link to the finished
     * URL.
     */
    public static List<String> getZoneIdsRelatedToUrl(URL sender) {

        List<String> zoneIds = new ArrayList<String>();

        for (Entry<String, SugarWorker> entry : getInstance().mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();

            if (worker.isRelatedToUrl(sender)) {
                zoneIds.add(worker.getZoneId());
            }
        }

        return zoneIds;
    }

    /**
     * This check and the three after it return false for an unknown zone, otherwise they return
     * the worker's own answer.
     */
    public static boolean isInterstitial(String zoneId) {
        boolean result = false;

        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            result = worker.isInterstitial();
        }

        return result;
    }

    public static boolean isReward(String zoneId) {
        boolean result = false;

        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            result = worker.isReward();
        }

        return result;
    }

    public static boolean isBillBoard(String zoneId) {
        boolean result = false;

        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            result = worker.isBillBoard();
        }

        return result;
    }

    public static boolean isFeed(String zoneId) {
        boolean result = false;

        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            result = worker.isFeed();
        }

        return result;
    }

    public static boolean isConfigured(String zoneId) {

        return getInstance().mWorkers.containsKey(zoneId);
    }

    public static boolean isEmpty() {

        return getInstance().mWorkers.isEmpty();
    }

    /**
     * Returns false early when a_2.e() is true, when SugarSdk reports no connection, or when
     * c_2.b(zoneId) is true. Only past those checks is an unknown zone logged as an invalid zone
     * ID.
     */
    public static boolean isReady(String zoneId) {
        boolean result = false;

        if (a_2.e()) {
            return result;
        }

        if (!SugarSdk.isConnected()) {
            return result;
        }

        if (c_2.b(zoneId)) {
            return result;
        }

        SugarWorker worker = getWorker(zoneId);
        if (isConfigured(zoneId) && worker != null) {
            result = worker.isReady();
        } else {
            SugarSdkLogger.configureInvalidZoneId(zoneId);
        }

        return result;
    }

    /**
     * Linear scan that returns the first match, or null when no worker has this number.
     */
    public SugarWorker getWorkerByOrderNo(int orderNo) {
        SugarWorker sugarWorker = null;
        for (Entry<String, SugarWorker> entry : mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();
            if (worker.getOrderNo() == orderNo) {
                sugarWorker = worker;
                break;
            }
        }

        return sugarWorker;
    }

    // Round-robin search for the next idle worker, starting after the last one run
    public SugarWorker getNextWorker() {
        SugarWorker sugarWorker = null;

        // Starting from 0 makes the first search begin with order number 1.
        int orderNo = 0;
        if (zoneIdOfLastRunningWorker != null) {
            orderNo = mWorkers.get(zoneIdOfLastRunningWorker).getOrderNo();
        }

        // Tries each order number once and wraps past the worker count back to 1. With three
        // workers and the last run at 2, it checks 3, then 1, then 2, and returns null if none is
        // idle.
        for (int i = 1; i <= mWorkers.size(); i++) {
            orderNo += 1;
            if (orderNo > mWorkers.size()) {
                orderNo = 1;
            }

            SugarWorker worker = getWorkerByOrderNo(orderNo);
            if (worker != null && worker.isIdle()) {
                sugarWorker = worker;
                break;
            }

        }

        return sugarWorker;
    }

    /**
     * Returns null when the map is empty or holds no such key.
     */
    public static SugarWorker getWorker(String key) {

        if (isEmpty()) {
            return null;
        }
        return getInstance().mWorkers.get(key);
    }

    /**
     * The zone is recorded before running so the next round-robin search continues after this
     * worker. A null worker is ignored.
     */
    public static void runWorker(SugarWorker worker) {

        if (worker != null) {
            getInstance().zoneIdOfLastRunningWorker = worker.getZoneId();
            worker.run();
        }
    }

    public static void workerIdle(String zoneId) {
        SugarWorker worker = getWorker(zoneId);
        if (worker != null) {
            worker.setStatusIdle();
        }
    }

    public static void setLimitAdTracking(boolean isLimitAdTracking) {
        getInstance().isLimitAdTracking = isLimitAdTracking;
    }

    /**
     * A malformed URL is only printed as a stack trace, so no availability change and no download
     * log follow. For each related zone whose worker is not mid-load, availability is reported as
     * that worker's current isReady value, and then the download result is logged.
     */
    public static void onFinishLoadAsset(String sourceId, String url, boolean isSucceeded) {

        try {
            URL sender = new URL(url);

            List<String> zoneIds = getZoneIdsRelatedToUrl(sender);
            for (String zoneId : zoneIds) {
                SugarWorker worker = getWorker(zoneId);

                if (worker != null && !worker.isAdLoading()) {
                    SugarSdk.getInstance().notifyAdAvailabilityChange(worker.getZoneId(),
                            worker.isReady());
                    SugarDebugLogger.d("[DEUBUG] zone=" + worker.getZoneId() + ", worker="
                            + worker.isReady());
                }
            }

            if (isSucceeded) {
                SugarSdkLogger.assetDownloaded(url, sourceId);
            } else {
                SugarSdkLogger.assetDownloadFailed(url, sourceId);
            }
        } catch (MalformedURLException e) {
            SugarDebugLogger.printStackTrace(e);
        }
    }

    public static void onPause() {

        if (getInstance().isRunWorker) {
            getInstance().stopWorker();
        }
    }

    public static void onPauseWorker() {

        for (Entry<String, SugarWorker> entry : getInstance().mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();
            SugarSdkLogger.loadAdPaused(worker.getZoneId());
            worker.onPause();
        }
    }

    /**
     * startWorker clears isLoadAdTracking and getAdvertisingInfo sets it again, so later onResume
     * and network calls do nothing until startWorker runs once more.
     */
    public static void onResume() {

        if (!getInstance().isRunWorker && !getInstance().isLoadAdTracking) {
            getInstance().startWorker();
            getInstance().getAdvertisingInfo();
        }
    }

    public static void onResumeWorker() {

        for (Entry<String, SugarWorker> entry : getInstance().mWorkers.entrySet()) {
            SugarWorker worker = entry.getValue();
            SugarSdkLogger.loadAdResumed(worker.getZoneId());
            worker.onResume();
        }
    }

    /**
     * Once past both guards, losing the connection stops the loop and regaining it starts it.
     * startWorker does nothing if the loop is already running.
     */
    public static void networkNotificationWorker(boolean connected) {

        if (!SugarSdk.getInstance().isConfigured()) {
            return;
        }

        if (getInstance().isLoadAdTracking) {
            return;
        }

        if (!connected) {
            getInstance().stopWorker();
        } else {
            getInstance().startWorker();
        }
    }

    /**
     * Acts only when auto request is off, running the named zone's worker at once. An unknown zone
     * gives null, which runWorker ignores.
     */
    public void requestWorker(String zoneId) {
        if (SugarSdk.getInstance().isAutoRequest()) {
            return;
        }

        SugarWorker worker = getWorker(zoneId);
        runWorker(worker);
    }

    // Keeps at most two workers running at the same time
    public void runWorker() {
        int maxWorkerCount = SugarConfig.WORKER_RUNNING_MAX_NUM;

        int workerCount = SugarWorkerManager.getInstance().runningWorkerCount();
        // Caps the target at the number of workers. For example, a limit of 2 with one worker
        // gives a target of 1.
        if (maxWorkerCount >= mWorkers.size()) {
            maxWorkerCount = mWorkers.size();
        }

        // Starts only the missing workers: with 1 running and a target of 2 there is one
        // getNextWorker call, and if no worker is idle, runWorker receives null and nothing
        // starts.
        for (int i = workerCount; i < maxWorkerCount; i++) {
            SugarWorker worker = SugarWorkerManager.getInstance().getNextWorker();

            SugarWorkerManager.runWorker(worker);
        }
    }

    public void startWorker() {
        isLoadAdTracking = false;
        // isLoadAdTracking is cleared even when this returns without starting, whether because the
        // loop is already running or because there are no workers.
        if (!isRunWorker && getInstance().mWorkers != null && getInstance().mWorkers.size() != 0) {
            isRunWorker = true;

            // request runs the first round at once, and onResumeWorker then resumes and logs every
            // worker.
            request();
            onResumeWorker();
        }
    }

    public void request() {
        // Both conditions are read again on every posted round, so a cleared isRunWorker ends the
        // chain at its next run.
        if (isRunWorker && SugarSdk.getInstance().isConfigured()) {
            runWorker();

            if (SugarSdk.getInstance().isAutoRequest()) {
                // The 5-second chain runs on the main thread and keeps going until stopWorker
                // removes its pending round or auto request is turned off.
                mRequestHandler.postDelayed(mRequestTask, SugarConfig.WORKER_LOOP_INTERVAL);
            }
        }

    }

    /**
     * Removing the callback drops a round that is already posted, so no round fires after
     * stopping. Every worker is then paused and logged.
     */
    public void stopWorker() {

        isRunWorker = false;
        mRequestHandler.removeCallbacks(mRequestTask);
        onPauseWorker();
    }

}
