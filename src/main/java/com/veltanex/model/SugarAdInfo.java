/*
 * Holds the loaded ads for one zone id and marks which of them are playback targets. prepareAd
 * reconciles the list with a newer SugarAds response. It clears every target flag, re-adds ads in
 * the new play order (taking the new object first, otherwise the loaded one with the same id),
 * then drops whatever was not re-added. add removes an earlier ad with the same id before
 * appending, so list order follows the order of add calls. The target, id and URL queries read
 * this list.
 */
package com.veltanex.model;

import com.a.f.c_2;
import com.veltanex.logger.SugarSdkLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 広告情報が受け取ったAd情報かどうかを表します。
 */

public class SugarAdInfo {

    public String mZoneId;
    private List<SugarAd> mLoadAds;

    // コンストラクタです。
    public SugarAdInfo(final String zoneId) {
        super();
        mZoneId = zoneId;

        mLoadAds = new ArrayList<SugarAd>();
    }

    // ダウンロードを開始する広告を追加します。
    public void add(final SugarAd sugarAd) {
        // A null ad is only logged; prepareAd passes null when an id is in neither the new ads nor
        // the loaded ones.
        if (sugarAd == null) {
            SugarSdkLogger.ignoreNotDownLoadedAd();
        } else {
            SugarAd oldSugarAd = getSugarAd(sugarAd.getAdId());
            if (oldSugarAd != null) {
                // ダウンロードしたものは重複チェックし重複するものは除去
                mLoadAds.remove(oldSugarAd);
            }
            // Every ad that passes through add becomes a playback target, which is what
            // removeIgnoreTargetAd later keeps.
            sugarAd.setPlaybackTarget(true);
            mLoadAds.add(sugarAd);
        }
    }

    // 広告リストを返します。
    public List<SugarAd> getLoadAds() {
        return mLoadAds;
    }

    // アセットのURLリストを返します
    public List<URL> getReferencedAssetUrls() {
        List<URL> referencedAssetUrls = new ArrayList<>();
        for (final SugarAd sugarAd : mLoadAds) {
            final URL assetUrl = sugarAd.getVideoUrl();
            // URLs that are equal to one already collected are skipped, and a null video URL is
            // added at most once.
            if (!referencedAssetUrls.contains(assetUrl)) {
                referencedAssetUrls.add(assetUrl);
            }
        }
        return referencedAssetUrls;
    }

    public SugarAd getSugarAd(final String adId) {
        // Returns null early when c_2.b holds for the id or c_2.a holds for the list; otherwise
        // returns the first ad with an equal id.
        if (c_2.b(adId)) {
            return null;
        }
        if (c_2.a(this.mLoadAds)) {
            return null;
        }
        for (final SugarAd sugarAd : this.mLoadAds) {
            if (adId.equals(sugarAd.getAdId())) {
                return sugarAd;
            }
        }
        return null;
    }

    // 再生ターゲットとするAd情報のリストを返します。
    public List<SugarAd> getTargetAdList() {
        List<SugarAd> targetAds = new ArrayList<SugarAd>();
        for (SugarAd loadAd : mLoadAds) {
            if (loadAd.isPlaybackTarget()) {
                targetAds.add(loadAd);
            }
        }
        return targetAds;
    }

    // 再生ターゲットとするAdのIdのリストを返します。
    public List<String> getTargetImpIds() {
        List<String> targetIds = new ArrayList<String>();
        for (SugarAd sugarAd : getTargetAdList()) {
            // Ids failing c_2.d are left out, so this list can be shorter than getTargetAdList.
            if (c_2.d(sugarAd.getAdId())) {
                targetIds.add(sugarAd.getAdId());
            }
        }
        return targetIds;
    }

    // メディアファイルのURLがこのAdInfoに関連するものかどうか
    public boolean isRelatedToUrl(final URL url) {
        for (SugarAd loadAd : mLoadAds) {
            // Matches by comparing the string forms of the URLs, skipping ads without a video URL.
            if (loadAd.getVideoUrl() != null && url.toString().equals(loadAd.getVideoUrl().toString())) {
                return true;
            }
        }
        return false;
    }

    // 最新のAds情報を保存します。
    public void prepareAd(final SugarAds newSugarAds) {
        /*
         * ロード済みの広告と最新の広告枠情報からこのロード済み広告情報の保持する広告リストを更新する。
         * - 削除対象の広告は配信されている広告枠に一致しないもの
         * - あらかじめ再生ターゲットとなる広告を未ダウンロード状態にリセットする
         */

        HashMap<String, SugarAd> newAds = newSugarAds.getSugarAds();
        if (newAds == null) {
            // 広告情報は存在しないが、ロード済み広告はそのまま呼び出し側で処理するので、何もせずそのまま返す
            return;
        }
        // Flags must be cleared first so that only ads re-added below count as targets.
        resetPlaybackTarget();

        // 新しく配信されたIdに基づいて、デバイス上に落ちている広告を再生ターゲット（isPlaybackTarget）とする
        ArrayList<String> newPlayOrder = newSugarAds.getPlayOrder();
        // Example: loaded [A, B] and play order [B, C], with C in the new map and B not. B is
        // taken from the loaded list, removed and appended as a target, and C is appended. A is
        // still unflagged and is removed, leaving [B, C].
        for (int i = 0; i < newPlayOrder.size(); i++) {
            String newId = newPlayOrder.get(i);
            SugarAd sugarAd = newAds.get(newId);
            if (sugarAd == null) {
                sugarAd = this.getSugarAd(newId);// このSugarAds上ロード済み広告情報から取得
            }
            this.add(sugarAd);
        }
        // 再生ターゲットとして設定されなかった古い広告情報はホルダーから削除する
        removeIgnoreTargetAd();
    }

    public void removeAd(final SugarAd sugarAd) {
        if (sugarAd == null) {
            return;
        }
        // ロード済み広告に含まれていれば削除
        if (mLoadAds.contains(sugarAd)) {
            // SugarAd does not override equals, so this removes only the first occurrence of this
            // same instance.
            mLoadAds.remove(sugarAd);
        }
    }

    // ロード済み広告をリセットします。
    public void removeAds() {
        mLoadAds.clear();
    }

    // 再生ターゲットでない広告をロード済み広告リストから削除します。
    public void removeIgnoreTargetAd() {
        if (c_2.a(mLoadAds)) {
            return;
        }
        List<SugarAd> removeTargets = new ArrayList<SugarAd>();
        for (SugarAd loadAd : mLoadAds) {
            if (!loadAd.isPlaybackTarget()) {
                removeTargets.add(loadAd);
            }
        }
        for (SugarAd removeTarget : removeTargets) {
            mLoadAds.remove(removeTarget);
        }
    }

    /**
     * ロード済み広告の再生ターゲット指定をリセットします。
     */
    public void resetPlaybackTarget() {
        if (c_2.a(mLoadAds)) {
            return;
        }

        for (SugarAd loadAd : mLoadAds) {
            loadAd.setPlaybackTarget(false);
        }
    }
}
