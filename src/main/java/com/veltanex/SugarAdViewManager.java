/*
 * Coordinates one video ad view through a single shared instance that holds the current Activity,
 * one SugarAdViewInfo with the prepared ad, its listener and playback state, and a list of manager
 * listeners. A caller prepares an ad with prepareSugarAd and then calls startMovie. Playback
 * events come back as a SugarAdViewStatus. sendBeacon records each event in the view info and
 * fires the matching tracking URL, while sendVeltaNexAdListener forwards it to the publisher's
 * listener. On AD_CLOSE or AD_ERROR, sendVeltaNexAdListener stops the movie and logs the result,
 * and an error may also drop the cached video file.
 */
package com.veltanex;

import android.app.Activity;

import com.a.c.a_2;
import com.a.f.c_2;
import com.veltanex.exception.SugarViewException;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.GlosssomAdsBillboardAdListener;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.sdk.GlossomBillBoardAdLayout;
import com.veltanex.view.SugarAdViewInfo;
import com.veltanex.view.SugarViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every static method fetches the one instance from SingletonHolder on each call, so all callers
 * share the same view info, activity and listener list.
 */
public class SugarAdViewManager {
    
    /**
     * Private so that SingletonHolder is the only place an instance is created.
     */
    private SugarAdViewManager() {
    }
    
    /**
     * Written by setActivity and read by getActivity; it stays null until setActivity is first
     * called.
     */
    private Activity mActivity;
    
    /**
     * Built with the instance; most methods here just delegate to it, so it carries the ad, the
     * listener and the playback history.
     */
    private SugarAdViewInfo mAdViewInfo = new SugarAdViewInfo();
    
    /**
     * A plain list: adding the same listener twice makes closeBillboardAd call it twice, and each
     * remove call drops one occurrence.
     */
    private List<SugarAdViewManagerListener> mManagerListeners = new ArrayList<SugarAdViewManagerListener>();
    
    /**
     * Only acts when an ad holder exists and isReady() is false; in that case the listener
     * receives an unsuccessful finish and then a close for the holder's zone. When isReady() is
     * true, nothing is sent.
     */
    public static void activityFinish() {
        
        SugarViewHolder holder = getViewHolder();
        
        if (holder != null) {
            
            VeltaNexAdListener listener = getVeltaNexAdListener();
            
            // Finish is reported before close, matching the order used for a normal end of
            // playback.
            if (listener != null && !isReady()) {
                
                listener.onVeltaNexVideoFinish(holder.getZoneId(), false);
                listener.onVeltaNexVideoClose(holder.getZoneId());
            }
        }
        
    }
    
    public static void addSugarAdViewManagerListener(SugarAdViewManagerListener listener) {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mManagerListeners.add(listener);
    }
    
    public static boolean checkPlayMovie(String zoneId, SugarPosId posId) {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        return instance.mAdViewInfo.checkPlayMovie(zoneId, posId);
    }
    
    /**
     * Notifies listeners in registration order; a listener must not add or remove listeners from
     * inside the callback, because the ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    public static void closeBillboardAd() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        
        for (SugarAdViewManagerListener listener : instance.mManagerListeners) {
            
            listener.closeBillboardAd();
        }
    }

    public static Activity getActivity() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        return instance.mActivity;
    }

    public static VeltaNexAdListener getVeltaNexAdListener() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        return instance.mAdViewInfo.getVeltaNexAdListener();
    }

    /**
     * The JVM initializes SingletonHolder once, on first access, so the instance is created lazily
     * and shared by every caller.
     */
    public static SugarAdViewManager getInstance() {
        
        return SugarAdViewManager.SingletonHolder.sInstance;
    }
    
    /**
     * Returns null when no holder is prepared, which makes sendBeacon return without doing
     * anything.
     */
    private static SugarAd getSugarAd() {
        
        SugarViewHolder sugarViewHolder = getViewHolder();
        return sugarViewHolder == null ? null : sugarViewHolder.getSugarAd();
    }

    public static SugarViewHolder getSugarViewHolder() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        return instance.mAdViewInfo.getSugarViewHolder();
    }
    
    /**
     * Same lookup as getSugarViewHolder but also yields null if mAdViewInfo is null; the internal
     * callers use this guarded form.
     */
    private static SugarViewHolder getViewHolder() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        return instance.mAdViewInfo == null ? null : instance.mAdViewInfo.getSugarViewHolder();
    }
    
    public static boolean isReady() {
        
        return SugarAdViewManager.getInstance().mAdViewInfo.isReady();
    }
    
    /**
     * Needs a holder with a non-null SugarAd. When close is true it logs a close with the holder's
     * skipped flag; otherwise it logs an error carrying the exception message.
     */
    private static void logger(SugarViewHolder holder, boolean close) {
        
        SugarPosId posId = holder.getSugarAd().getPosId();
        String zoneId = holder.getZoneId();
        String adId = holder.getSugarAd().getAdId();

        if (close) {
            SugarSdkLogger.adClose(posId, holder.isSkipped(), zoneId, adId);
            
        } else {
            SugarViewException viewException = holder.getException();
            // Falls back to an empty message when the holder recorded no exception.
            String message = viewException != null ? viewException.getErrorMessage() : "";
            
            SugarSdkLogger.adError(posId, zoneId, adId, message);
        }
    }
    
    private static void loggerVideo(SugarViewHolder holder) {
        
        logger(holder, true);
    }
    
    public static void loggerVideoError(SugarViewHolder holder) {
        
        logger(holder, false);
    }
    
    public static void prepareSugarAd(String zoneId, SugarAd sugarAd,
            VeltaNexAdListener adListener,
            GlossomBillBoardAdLayout.AdLayoutVertical adLayoutVertical,
            GlossomBillBoardAdLayout.AdLayoutHorizontal adLayoutHorizontal) {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mAdViewInfo.prepareSugarAd(zoneId, sugarAd, adListener, adLayoutVertical, adLayoutHorizontal);
    }
    
    /**
     * Only a MediaPlayerError or IsNotMovieFile exception drops the ad's video URL from
     * SugarAssetManager; any other error, or no exception at all, leaves the asset in place.
     */
    private void removeAsset(SugarViewHolder holder) {
        
        SugarViewException exception = holder.getException();
        
        if (exception != null) {
            
            if (exception.getErrorCode() == SugarViewException.MediaPlayerError ||
                    exception.getErrorCode() == SugarViewException.IsNotMovieFile) {
                
                SugarAssetManager instance = SugarAssetManager.getInstance();
                instance.removeAsset(holder.getSugarAd().getVideoUrl());
            }
        }
    }
    
    public static void removeSugarAdViewManagerListener(SugarAdViewManagerListener listener) {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mManagerListeners.remove(listener);
    }
    
    /**
     * Shorthand for a beacon with no earnTime and no extra parameters.
     */
    public static void sendBeacon(SugarAdViewStatus status) {
        
        sendBeacon(status, null, null);
    }
    
    /**
     * Only updates the view info's record of the event; no URL is requested here.
     */
    private void sendBeacon(SugarAdViewStatus viewStatus, String earnTime) {
        
        this.mAdViewInfo.sendBeacon(viewStatus, earnTime);
    }
    
    /**
     * Maps the status to one of the ad's tracking URLs, records the event in the view info, and
     * then passes the URL with params to a_2.a when c_2.d(requestUrl) is true. If no ad is
     * prepared, the method returns before anything is recorded.
     */
    public static void sendBeacon(SugarAdViewStatus viewStatus, String earnTime,
            HashMap<String, String> params) {
        
        SugarAd sugarAd = getSugarAd();
        
        if (sugarAd == null) {
            return;
        }
        
        String requestUrl = null;
        
        if (SugarAdViewStatus.AD_START.equals(viewStatus)) {
            requestUrl = sugarAd.getStartUrl();
            
        } else if (SugarAdViewStatus.AD_PAUSE.equals(viewStatus)) {
            requestUrl = sugarAd.getStopUrl();
            
        } else if (SugarAdViewStatus.AD_RESUME.equals(viewStatus)) {
            requestUrl = sugarAd.getResumeUrl();
            
        } else if (SugarAdViewStatus.AD_FINISH.equals(viewStatus)) {
            requestUrl = sugarAd.getFinishUrl();
            
        } else if (SugarAdViewStatus.AD_ERROR.equals(viewStatus)) {
            requestUrl = sugarAd.getFailUrl();
            
        } else if (SugarAdViewStatus.AD_SKIP.equals(viewStatus)) {
            // Unlike the other statuses, the skip URL comes from the ad's skip info object.
            requestUrl = sugarAd.getSkipInfo().getSkipBcUrl();
            
        } else if (SugarAdViewStatus.AD_POINT.equals(viewStatus)) {
            requestUrl = sugarAd.getPlayedPointUrl();
        }
        
        // requestUrl is still null for AD_NONE, AD_PLAYBACK and AD_CLOSE, but the view info
        // records the event anyway.
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.sendBeacon(viewStatus, earnTime);
        
        if (c_2.d(requestUrl)) {
            a_2.a(requestUrl, params);
        }
    }
    
    /**
     * Translates a status into the publisher callback: AD_FINISH becomes finish(true) and AD_ERROR
     * becomes finish(false) with no close. AD_NONE, AD_PLAYBACK and AD_POINT produce no callback.
     * Nothing at all happens when there is no holder.
     */
    public static void sendVeltaNexAdListener(SugarAdViewStatus viewStatus) {
        
        SugarViewHolder holder = getViewHolder();
        
        if (holder != null) {
            VeltaNexAdListener listener = getVeltaNexAdListener();
            
            if (listener != null) {
                
                if (SugarAdViewStatus.AD_START.equals(viewStatus)) {
                    listener.onVeltaNexVideoStart(holder.getZoneId());
                    
                } else if (SugarAdViewStatus.AD_PAUSE.equals(viewStatus)) {
                    listener.onVeltaNexVideoPause(holder.getZoneId());
                    
                } else if (SugarAdViewStatus.AD_RESUME.equals(viewStatus)) {
                    listener.onVeltaNexVideoResume(holder.getZoneId());
                    
                } else if (SugarAdViewStatus.AD_SKIP.equals(viewStatus)) {
                    listener.onVeltaNexVideoSkip(holder.getZoneId());
                    
                } else if (SugarAdViewStatus.AD_FINISH.equals(viewStatus)) {
                    listener.onVeltaNexVideoFinish(holder.getZoneId(), true);
                    
                } else if (SugarAdViewStatus.AD_CLOSE.equals(viewStatus)) {
                    listener.onVeltaNexVideoClose(holder.getZoneId());
                    
                } else if (SugarAdViewStatus.AD_ERROR.equals(viewStatus)) {
                    listener.onVeltaNexVideoFinish(holder.getZoneId(), false);
                }
            }
            
            // This cleanup runs even when no listener is set, so playback is still stopped and
            // logged for close and error.
            if (SugarAdViewStatus.AD_CLOSE.equals(viewStatus) || SugarAdViewStatus.AD_ERROR.equals(viewStatus)) {
                stopMovie();
                
                if (SugarAdViewStatus.AD_CLOSE.equals(viewStatus)) {
                    loggerVideo(holder);
                    
                } else {
                    // Cached-file removal and error logging both read the exception stored on the
                    // holder.
                    getInstance().removeAsset(holder);
                    loggerVideoError(holder);
                }
            }
        }
    }
    
    /**
     * Sound on/off events reach only listeners that implement GlosssomAdsBillboardAdListener; any
     * other listener ignores them.
     */
    public static void sendGlosssomAdsBillboardAdListener(boolean soundOn) {
        
        SugarViewHolder holder = getViewHolder();
        
        if (holder != null) {
            VeltaNexAdListener listener = getVeltaNexAdListener();
            
            if (listener != null) {
                
                if (listener instanceof GlosssomAdsBillboardAdListener) {
                    
                    if (soundOn) {
                        ((GlosssomAdsBillboardAdListener) listener).onGlosssomAdsBillboardAdSoundOn(holder.getZoneId());
                        
                    } else {
                        ((GlosssomAdsBillboardAdListener) listener).onGlosssomAdsBillboardAdSoundOff(holder.getZoneId());
                    }
                }
            }
        }
    }
    
    /**
     * The played point is used twice: as the earnTime recorded in the view info and as the
     * __PLAYED_POINT__ URL parameter.
     */
    public static void sendPlayedPointBeacon(String playedPoint) {
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("__PLAYED_POINT__", playedPoint);
        sendBeacon(SugarAdViewStatus.AD_POINT, playedPoint, params);
    }
    
    public static void sendSkipBeacon(int currentPosition) {
        
        // Integer division truncates, so currentPosition 12999 is sent as "12".
        HashMap<String, String> params = new HashMap<String, String>();
        
        // position in milliseconds, reported in whole seconds
        params.put("__EVENT_SEC__", String.valueOf(currentPosition / 1000));
        // Skip beacons record no earnTime.
        sendBeacon(SugarAdViewStatus.AD_SKIP, null, params);
    }
    
    public static void setActivity(Activity activity) {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mActivity = activity;
    }
    
    public static void startMovie() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mAdViewInfo.startMovie();
    }
    
    public static void stopMovie() {
        
        SugarAdViewManager instance = SugarAdViewManager.getInstance();
        instance.mAdViewInfo.stopMovie();
    }
    
    /**
     * The instance methods below are plain delegates to mAdViewInfo and are reached through
     * getInstance().
     */
    public boolean canSendBeacon(SugarAdViewStatus viewStatus, String earnTime) {
        
        return this.mAdViewInfo.canSendBeacon(viewStatus, earnTime);
    }
    
    public int getInterruptSeek() {
        
        return this.mAdViewInfo.getInterruptSeek();
    }
    
    public SugarAdViewStatus getViewStatus() {
        
        return this.mAdViewInfo.getViewStatus();
    }
    
    public boolean isReplay() {
        
        return this.mAdViewInfo.isReplay();
    }
    
    public boolean isRunning() {
        
        return this.mAdViewInfo.isRunning();
    }
    
    /**
     * Records a status with its seek position and replay flag in the view info's history.
     */
    public void writeHistory(SugarAdViewStatus viewStatus, int seek, boolean isReplay) {
        
        this.mAdViewInfo.writeHistory(viewStatus, seek, isReplay);
    }
    
    /**
     * AD_CLOSE has no tracking URL but triggers the stop-and-log path; AD_POINT has a URL but no
     * listener callback.
     */
    public enum SugarAdViewStatus {
        AD_NONE, AD_START, AD_PLAYBACK, AD_PAUSE, AD_RESUME, AD_SKIP, AD_FINISH, AD_CLOSE, AD_POINT,
        AD_ERROR;
    }
    
    /**
     * Implemented by views that must close the billboard ad when closeBillboardAd is fanned out.
     */
    public interface SugarAdViewManagerListener {
        
        public void closeBillboardAd();
    }
    
    /**
     * Holding the instance in a nested class defers its creation until getInstance first touches
     * SingletonHolder.
     */
    private static class SingletonHolder {
        
        private static final SugarAdViewManager sInstance = new SugarAdViewManager();
    }
    
}
