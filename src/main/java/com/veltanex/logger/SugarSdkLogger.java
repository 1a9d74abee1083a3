/*
 * One static method per SDK event, each building a fixed message and logging it at info, warning
 * or error level under the shared "VeltaNex" tag. Arguments are joined by string concatenation, so
 * a null prints as "null" and a SugarPosId prints its constant name, such as REWARD. The callers
 * choose which method to call; this class holds no state and checks nothing.
 */
package com.veltanex.logger;

import android.util.Log;

import com.veltanex.model.SugarPosId;

/**
 * The SDK's messages for the app developer, one per event.
 */
public class SugarSdkLogger {

    private static final String TAG = "VeltaNex";

    /**
     * These three level helpers are the only place Log is called in this class, so the tag and the
     * level mapping can be changed in one spot.
     */
    private static void i(String message) {
        Log.i(TAG, message);
    }

    private static void w(String message) {
        Log.w(TAG, message);
    }

    private static void e(String message) {
        Log.e(TAG, message);
    }

    // configure

    public static void sugarLibraryVersion(String version, String zoneIds) {
        // zoneIds arrives as one preformatted string and is printed unchanged after "zones=".
        i("VeltaNex SDK " + version + " configured, zones=" + zoneIds);
    }

    public static void minSdkVersionError() {
        // The limits in these configure messages (API level, zone count, ID length) are text only;
        // this class enforces none of them.
        e("configure failed: API level 16 or later is required");
    }

    public static void configureOverlapError() {
        e("configure failed: the SDK is already configured");
    }

    public static void configureActivityIsNull() {
        e("configure failed: the activity is null");
    }

    public static void configureKindleFire() {
        e("configure failed: Kindle Fire is not supported");
    }

    public static void configureLimitZoneIdError() {
        e("configure failed: more than 10 zone IDs");
    }

    public static void configureEmptyZoneIdError() {
        e("configure failed: no zone ID");
    }

    public static void configureDuplicateZoneIdWarning(String zoneId) {
        // Logged at warning level, unlike the other configure problems, which are logged as
        // errors.
        w("configure: duplicate zone ID ignored, zone=" + zoneId);
    }

    public static void configureZoneIdLengthError(String zoneId) {
        e("configure failed: zone ID longer than 1000 characters, zone=" + zoneId);
    }

    public static void configureOptinoFormatError(String option) {
        e("configure: invalid client option, option=" + option);
    }

    public static void configureInvalidZoneId(String zoneId) {
        e("invalid zone ID, zone=" + zoneId);
    }

    // device

    public static void setTestDeviceInfo(String advertisingId) {
        // Prints a call the developer can paste, with the advertising ID inside escaped quotes; a
        // null ID prints as "null" inside those quotes.
        i("to get test ads on this device, call SugarSdk.getInstance().addTestDevice(\"" + advertisingId + "\")");
    }

    public static void advertisingIdIsNull() {
        w("the advertising ID is not available");
    }

    public static void setTestDeviceWarning() {
        w("addTestDevice was called after configure");
    }

    public static void setCustomIdFailed(String reason) {
        e("setCustomID failed, reason=" + reason);
    }

    // loading

    public static void loadAdRequestParams(String params) {
        // params is logged as given, so the full request text goes into the info log.
        i("load ad request, params=" + params);
    }

    public static void loadAdPaused(String zoneId) {
        i("ad loading paused, zone=" + zoneId);
    }

    public static void loadAdResumed(String zoneId) {
        i("ad loading resumed, zone=" + zoneId);
    }

    public static void ignoreNotDownLoadedAd() {
        // Takes no IDs, so the message cannot say which ad was left out.
        w("an ad in the play order is neither in the response nor loaded, ignored");
    }

    public static void assetDownloaded(String url, String sourceId) {
        i("asset downloaded, url=" + url + ", source=" + sourceId);
    }

    public static void assetDownloadFailed(String url, String sourceId) {
        e("asset download failed, url=" + url + ", source=" + sourceId);
    }

    /**
     * adIds is one preformatted string; for example, zoneReady("z1", "a1,a2") logs "zone ready,
     * zone=z1, ads=a1,a2".
     */
    public static void zoneReady(String zoneId, String adIds) {
        i("zone ready, zone=" + zoneId + ", ads=" + adIds);
    }

    public static void zoneNotReady(String zoneId, String adIds) {
        i("zone not ready, zone=" + zoneId + ", ads=" + adIds);
    }

    // events

    public static void startEvent(String eventName) {
        i("event start, event=" + eventName);
    }

    public static void retryEvent(String eventName, int waitSec) {
        // waitSec is printed in seconds with an "s" suffix; for example, retryEvent("load", 5)
        // logs "event retry, event=load, wait=5s".
        w("event retry, event=" + eventName + ", wait=" + waitSec + "s");
    }

    public static void finishEvent(String eventName, boolean isSuccess) {
        i("event finish, event=" + eventName + ", success=" + isSuccess);
    }

    // show

    public static void networkError(SugarPosId posId, String zoneId) {
        // posId goes first and is printed by its constant name, so networkError(SugarPosId.REWARD,
        // "z1") logs "cannot show REWARD: no network, zone=z1".
        e("cannot show " + posId + ": no network, zone=" + zoneId);
    }

    public static void otherZonePlayedError(SugarPosId posId, String zoneId) {
        e("cannot show " + posId + ": another ad is playing, zone=" + zoneId);
    }

    public static void zoneIdTypeError(SugarPosId posId, String zoneId) {
        e("cannot show " + posId + ": the zone is of another type, zone=" + zoneId);
    }

    public static void showVideo(SugarPosId posId, String zoneId, String adId) {
        i("show " + posId + ", zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoStart(String zoneId, String adId) {
        i("video start, zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoPause(String zoneId, String adId) {
        i("video pause, zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoResume(String zoneId, String adId) {
        i("video resume, zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoSkip(String zoneId, String adId) {
        i("video skip, zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoFinish(String zoneId, String adId) {
        i("video finish, zone=" + zoneId + ", ad=" + adId);
    }

    public static void videoReplay(String zoneId, String adId) {
        i("video replay, zone=" + zoneId + ", ad=" + adId);
    }

    public static void endCardClick(String url) {
        i("end card click, url=" + url);
    }

    public static void loadStoreFailed(String zoneId, String adId, String url, String message) {
        // message is the failure text passed in, appended last, after the URL.
        e("cannot open link, zone=" + zoneId + ", ad=" + adId + ", url=" + url + ", error=" + message);
    }

    public static void adClose(SugarPosId posId, boolean isSkipped, String zoneId, String adId) {
        // The posId starts the message, and isSkipped prints as true or false.
        i(posId + " closed, skipped=" + isSkipped + ", zone=" + zoneId + ", ad=" + adId);
    }

    public static void adError(SugarPosId posId, String zoneId, String adId, String message) {
        // Logged at error level with the posId first; for example, INTERSTITIAL, "z1", "a1",
        // "timeout" logs "INTERSTITIAL error, zone=z1, ad=a1, error=timeout".
        e(posId + " error, zone=" + zoneId + ", ad=" + adId + ", error=" + message);
    }
}
