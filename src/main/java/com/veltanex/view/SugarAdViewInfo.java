/*
 * Keeps the playback state of one ad slot: the view holder and listener of the prepared ad, a
 * ready flag, the time play started, and a history that records view status, interrupt seek and
 * which beacons have gone out. checkPlayMovie gates a play request and claims the slot by clearing
 * the ready flag. startMovie stamps the start time and resets the history, and stopMovie drops the
 * holder and listener and frees the slot again. Callers pair canSendBeacon with sendBeacon: the
 * check reads a flag in the history that the send then clears.
 */
package com.veltanex.view;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarSdk;
import com.veltanex.SugarWorkerManager;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.sdk.GlossomBillBoardAdLayout;

public class SugarAdViewInfo {

    private SugarViewHolder mHolder;
    private SugarAdViewHistory mHistory;
    private VeltaNexAdListener mVeltaNexAdListener;


    private long mStartPlayTime;            //? 広告開始時刻
    /**
     * Static, so one value serves every instance; isReady treats the slot as free once this many
     * milliseconds have passed since startMovie, even if stopMovie never ran.
     */
    private static long mPlayInterval = 30000;   //? 広告開始までのインターバル


    public SugarAdViewInfo() {
        mStartPlayTime = 0;
        mIsReady = true;
        mHistory = new SugarAdViewHistory();
    }

    /**
     * Answers from the history for each status; any status other than start, finish, skip or point
     * is always allowed.
     */
    public boolean canSendBeacon(SugarAdViewManager.SugarAdViewStatus status, String value) {
        if(SugarAdViewManager.SugarAdViewStatus.AD_START == status) {
            return mHistory.canSendStartBeacon();
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_FINISH == status) {
            return mHistory.canSendFinishBeacon();
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_SKIP == status) {
            return mHistory.canSendSkipBeacon();
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_POINT == status) {
            // A point beacon is checked per value only when c_2.d accepts the value; otherwise it
            // is allowed.
            return c_2.d(value) ? mHistory.canSendPlayedPointBeacon(value) :true;
        } else {
            return true;
        }
    }

    /**
     * Clears the history flag that canSendBeacon reads for the same status; statuses other than
     * the four handled ones change nothing.
     */
    public void sendBeacon(SugarAdViewManager.SugarAdViewStatus status, String value) {
        if(SugarAdViewManager.SugarAdViewStatus.AD_START == status) {
            mHistory.setCanSendStartBeacon(false);
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_FINISH == status) {
            mHistory.setCanSendFinishBeacon(false);
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_SKIP == status) {
            mHistory.setCanSendSkipBeacon(false);
        } else if(SugarAdViewManager.SugarAdViewStatus.AD_POINT == status) {

            if(c_2.d(value))
                mHistory.setCanSendPlayedPointBeacon(value);
        }
    }

    public void resetHistory() {
        mHistory.reset();
    }

    public SugarAdViewManager.SugarAdViewStatus getViewStatus() {
        return mHistory.getViewStatus();
    }

    public boolean isReplay() {
        return mHistory.isReplay();
    }

    //?!! EnterPoint FUNCTIONS !!?//////////////////////////////////////////////

    private boolean mIsReady;

    /**
     * True when the history shows AD_FINISH or a positive interrupt seek, so it reports a finished
     * or interrupted movie, not one still playing.
     */
    public boolean isRunning(){
        // finished movie or interrupted.
        return (SugarAdViewManager.SugarAdViewStatus.AD_FINISH == mHistory.getViewStatus() || getInterruptSeek() > 0);
    }

    public boolean isReady() {
        // Example: startMovie at 1000 ms leaves mIsReady false, yet from 31001 ms on this returns
        // true because 1000 + 30000 has passed.
        return mIsReady || (System.currentTimeMillis() > mStartPlayTime + mPlayInterval);
    }

    public void prepareSugarAd(String zoneId, SugarAd ad, VeltaNexAdListener listener, GlossomBillBoardAdLayout.AdLayoutVertical vertical, GlossomBillBoardAdLayout.AdLayoutHorizontal horizontal) {
        mHolder = new SugarViewHolder(zoneId, ad);
        mHolder.setVerticalLayout(vertical);
        mHolder.setHorizontalLayout(horizontal);
        mVeltaNexAdListener = listener;
    }

    public void startMovie() {
        mIsReady = false;
        mStartPlayTime = System.currentTimeMillis();
        resetHistory();
    }

    /**
     * The holder and listener are dropped, so getSugarViewHolder and getVeltaNexAdListener return
     * null until prepareSugarAd runs again.
     */
    public void stopMovie() {
        mIsReady = true;
        removeVeltaNexAdListener();
        mHolder = null;
        resetHistory();
    }

    public void removeVeltaNexAdListener() {
        mVeltaNexAdListener = null;
    }

    public SugarViewHolder getSugarViewHolder() {
        return mHolder;
    }

    /**
     * Checks in order the network, then whether SugarAdViewManager is ready, then whether the zone
     * matches the position type; the first failure is logged and returns false.
     */
    public boolean checkPlayMovie(String zoneId, SugarPosId posId) {
        boolean hasZone = true;
        if(!SugarSdk.isConnected()) {
            SugarSdkLogger.networkError(posId, zoneId);
            return false;
        }

        if (!SugarAdViewManager.isReady()) {
            SugarSdkLogger.otherZonePlayedError(posId, zoneId);
            return false;
        }
        // The slot is claimed before the zone lookup and given back at the zone failure below, so
        // a rejected zone leaves it ready.
        mIsReady = false;

        // A position other than these three keeps hasZone true and passes.
        if(posId.equals(SugarPosId.REWARD)) {
            hasZone = SugarWorkerManager.isReward(zoneId);
        } else if(posId.equals(SugarPosId.INTERSTITIAL)) {
            hasZone = SugarWorkerManager.isInterstitial(zoneId);
        } else if(posId.equals(SugarPosId.BILL_BOARD)) {
            hasZone = SugarWorkerManager.isBillBoard(zoneId);
        }

        if (!hasZone) {
            mIsReady = true;
            SugarSdkLogger.zoneIdTypeError(posId, zoneId);
            return false;
        }

        return hasZone;
    }



    public VeltaNexAdListener getVeltaNexAdListener() {
        return mVeltaNexAdListener;
    }

    public void writeHistory(SugarAdViewManager.SugarAdViewStatus viewStatus, int interruptSeek, boolean isReplay) {
        mHistory.write(viewStatus, interruptSeek, isReplay);
    }

    public int getInterruptSeek() {
        return mHistory.getInterruptSeek();
    }


}
