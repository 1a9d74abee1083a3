/*
 * Builds one ad from a JSON object of an ad response. It copies the ad id, the video URL and the
 * tracking URLs from the object and from its nested "ext" object, and rejects incomplete ads by
 * throwing SugarLoadAdResponseException. The optional skip, hover, end card and played-point parts
 * are parsed into their own model objects, and they are left null or empty when they are absent or
 * unreadable. After construction only the direction and the playback-target flag change;
 * SugarAdInfo sets that flag when it holds the ad. The slot-type helpers compare the parsed
 * SugarPosId.
 */
package com.veltanex.model;

import com.a.f.c_2;
import com.veltanex.exception.SugarLoadAdResponseException;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 広告を表すモデルクラスです。
 */
public class SugarAd implements Serializable, Cloneable {

    /**
     * Taken from "impid"; SugarAdInfo uses it to find and replace ads.
     */
    private String mAdId;

    /**
     * Stays null when "iurl" fails c_2.d or is not a well-formed URL. The final check in the
     * constructor tests the raw string, so an ad can be accepted while this is still null.
     */
    private URL mVideoUrl;

    /**
     * Index into SugarPosId.values() taken from "ext.posid". It becomes UNDEFINED when the index
     * is out of range, and the constructor then rejects the ad.
     */
    private SugarPosId mPosId;

    private long mVideoSize;

    /**
     * 視聴開始トラックURL
     */
    private String mStartUrl;

    /**
     * 視聴完了トラックURL
     */
    private String mFinishUrl;

    /**
     * 広告キャッシュ開始トラックURL
     */
    private String mStartDownloadUrl;

    /**
     * 広告キャッシュ完了トラックURL
     */
    private String mFinishDownloadUrl;

    /**
     * Background ステータス遷移トラックURL
     */
    private String mStopUrl;

    /**
     * 再生失敗トラックURL
     */
    private String mFailUrl;

    /**
     * Foreground ステータス遷移トラックURL
     */
    private String mResumeUrl;

    /**
     * VAST トラックURL
     */
    private String mPlayedPointUrl;

    /**
     * 広告のスキップに関わる情報
     */

    private SugarAdSkipInfo mSugarAdSkipInfo;

    /**
     * HOVER広告の詳細表示に関わる情報
     */

    private SugarAdHoverDetailInfo mSugarAdHoverDetailInfo;

    /**
     * endCardに関わる情報
     */

    private SugarAdEndCardInfo mSugarAdEndCardInfo;

    /**
     * VASTトラックURLのセット
     */
    private ArrayList<SugarPlayedPoint> mPlayedPoints;

    /**
     * 再生順を決定するためのオーダー
     */

    private int mDirection;

    /**
     * キャッシュ完了フラグと再生ターゲットとするフラグを保持する
     */
    private boolean isPlaybackTarget = false;

    public SugarAd(final JSONObject adObject) {

        JSONObject ext;
        try {
            // Without an "ext" object the ad cannot be built at all, so any failure here is turned
            // into the load exception before other fields are read.
            ext = adObject.getJSONObject("ext");
        } catch (final Exception e) {
            throw new SugarLoadAdResponseException();
        }
        mAdId = adObject.optString("impid", null);

        final String videoUrl = adObject.optString("iurl", null);

        mVideoUrl = null;
        if (c_2.d(videoUrl)) {

            try {
                mVideoUrl = new URL(videoUrl);
            } catch (final MalformedURLException e) {
            }
        }
        try {
            // A negative or too large posid throws ArrayIndexOutOfBoundsException, which is caught
            // below. For example, a posid of 99 with fewer constants gives UNDEFINED.
            mPosId = SugarPosId.values()[ext.optInt("posid", 0)];
        } catch (Exception e) {
            mPosId = SugarPosId.UNDEFINED;
        }

        mVideoSize = ext.optLong("video_size", 0);
        mStartUrl = ext.optString("start_video", null);
        mFinishUrl = ext.optString("finish_video", null);
        // The cache-start URL comes from the top-level "nurl", not from "ext" like the other
        // tracking URLs.
        mStartDownloadUrl = adObject.optString("nurl", null);
        mFinishDownloadUrl = ext.optString("dlfinish_video", null);
        mStopUrl = ext.optString("stop_video", null);
        mFailUrl = ext.optString("fail_video", null);
        mResumeUrl = ext.optString("resume_video", null);
        mPlayedPointUrl = ext.optString("played_video", null);

        // getJSONObject throws when the key is missing or not an object, so each optional block is
        // left null without failing the ad. Callers of getSkipInfo, getHoverDetailInfo and
        // getEndCardInfo must allow for null.
        try {
            mSugarAdSkipInfo = new SugarAdSkipInfo(ext.getJSONObject("skip"));
        } catch (final Exception e) {
        }
        try {
            mSugarAdHoverDetailInfo = new SugarAdHoverDetailInfo(ext.getJSONObject("hover"));
        } catch (final Exception e) {
        }
        try {
            mSugarAdEndCardInfo = new SugarAdEndCardInfo(ext.getJSONObject("endcard"));
        } catch (final Exception e) {
        }

        // Created before parsing, so the list is empty rather than null when "played_points" is
        // missing. If an element fails, the points parsed before it are kept and the rest are
        // dropped.
        mPlayedPoints = new ArrayList<>();
        try {
            JSONArray played_points = ext.getJSONArray("played_points");
            for (int i = 0; i < played_points.length(); i++) {
                mPlayedPoints.add(new SugarPlayedPoint(played_points.getJSONObject(i)));
            }

        } catch (final Exception e) {
        }

        // A missing "direction" gives 0.
        setDirection(ext.optInt("direction", 0));

        // Required values are the id, the video URL string, a defined slot, a non-zero video size,
        // and the start and finish URLs. Any one failing rejects the whole ad.
        if (c_2.b(mAdId)
                || c_2.b(videoUrl)
                || mPosId.equals(SugarPosId.UNDEFINED)
                || mVideoSize == 0
                || c_2.b(mStartUrl)
                || c_2.b(mFinishUrl)) {
            throw new SugarLoadAdResponseException();
        }
    }

    /**
     * この広告のImpIdを取得します。
     *
     * @return 広告のImpIdを返します。
     */
    public String getAdId() {
        return mAdId;
    }

    /**
     * 広告の表示順を取得します。
     *
     * @return 広告の再生順を返します。
     */
    public int getDirection() {
        return mDirection;
    }

    /**
     * この広告のEndCardなどの表示情報を取得します。
     *
     * @return 広告のEndCard情報を返します。
     */
    public SugarAdEndCardInfo getEndCardInfo() {
        return mSugarAdEndCardInfo;
    }

    /**
     * ExtとしてダウンロードするSkipBtnのファイル名を取得します。
     */
    public String getExtSkipBtnFileName() {
        // Builds adId, a hyphen and the last path segment of the skip button image URL; for
        // example, id A1 with file part /img/skip.png gives A1-skip.png. A malformed URL is
        // swallowed and the empty string is returned, as it is when no image is set. It
        // dereferences mSugarAdSkipInfo, so it expects the ad to have a skip block.
        String fileName = "";
        if (mSugarAdSkipInfo.getSkipBtnImg() != null) {
            try {
                URL url = new URL(mSugarAdSkipInfo.getSkipBtnImg());
                String segments[] = url.getFile().split("/");
                String skipBtnBaseName = segments[segments.length - 1];
                return mAdId + "-" + skipBtnBaseName;
            } catch (Exception e) {
            }
        }
        return fileName;
    }

    /**
     * 広告再生失敗時に打つ計測送信先URLを取得します。
     *
     * @return 広告再生失敗時に打つ計測送信先URLが返ります。
     */
    public String getFailUrl() {
        return mFailUrl;
    }

    /**
     * 広告ダウンロードの完了時に打つ計測送信先URLを取得します。
     *
     * @return 広告ダウンロードの完了時に打つ計測送信先URLが返ります。
     */

    public String getFinishDownloadUrl() {
        return mFinishDownloadUrl;
    }


    /**
     * 再生完了時に打つ計測送信先URLを取得します。
     *
     * @return 再生完了時に打つ計測送信先URLが返ります。
     */
    public String getFinishUrl() {
        return mFinishUrl;
    }

    /**
     * この広告のHoverDetail要素を取得します。
     *
     * @return 広告のHoverDetailが返ります。
     */

    public SugarAdHoverDetailInfo getHoverDetailInfo() {
        return mSugarAdHoverDetailInfo;
    }

    /**
     * VASTトラックの計測送信先URLを取得します。
     *
     * @return VASTトラックの計測送信先URLが返ります。
     */
    public String getPlayedPointUrl() {
        return mPlayedPointUrl;
    }

    /**
     * VASTトラックURLのセットを取得します。
     *
     * @return 設定されているVASTトラックのリストが返ります。
     */
    public ArrayList<SugarPlayedPoint> getPlayedPoints() {
        return mPlayedPoints;
    }

    /**
     * この広告の広告枠IDを取得します。
     *
     * @return 広告の広告枠IDが返ります。
     */
    public SugarPosId getPosId() {
        return mPosId;
    }

    /**
     * Foreground ステータス遷移トラックURLを取得します。
     *
     * @return 設定されているForeground ステータス遷移トラックURLが返ります／設定されていない場合はnullを返します。
     */

    public String getResumeUrl() {
        return mResumeUrl;
    }

    /**
     * この広告のSkipInfo要素を取得します。
     *
     * @return 広告のSkipInfoが返ります。
     */

    public SugarAdSkipInfo getSkipInfo() {
        return mSugarAdSkipInfo;
    }

    /**
     * 広告ダウンロード開始時に打つ計測送信先URLを取得します。
     *
     * @return 広告ダウンロード開始時に打つ計測送信先URLが返ります。
     */

    public String getStartDownloadUrl() {
        return mStartDownloadUrl;
    }

    /**
     * 再生開始時に打つ計測送信先URLを取得します。
     *
     * @return 再生開始時に打つ計測送信先URLが返ります。
     */
    public String getStartUrl() {
        return mStartUrl;
    }

    /**
     * Background ステータス遷移トラックURLを取得します。
     *
     * @return 設定されているBackground ステータス遷移トラックURLが返ります／設定されていない場合はnullを返します。
     */

    public String getStopUrl() {
        return mStopUrl;
    }

    /**
     * 広告動画ファイルのサイズを取得します。
     *
     * @return 広告動画ファイルのサイズを返します。
     */
    public long getVideoSize() {
        return mVideoSize;
    }

    /**
     * この広告の動画ファイルのURLを取得します。
     *
     * @return 広告の動画ファイルのURLが返ります。
     */
    public URL getVideoUrl() {
        return mVideoUrl;
    }


    /**
     * この広告が記事中広告かどうかを判別します。
     *
     * @return 記事中かどうか判別します。記事中の場合、trueが返却されます。
     */
    public boolean isBillBoard() {
        return (SugarPosId.BILL_BOARD.equals(mPosId));
    }

    /**
     * この広告がFEED広告かどうかを判別します。
     *
     * @return FEEDかどうか判別します。FEED広告の場合、trueが返却されます。
     */
    public boolean isFeed() {
        return (SugarPosId.FEED.equals(mPosId));
    }

    /**
     * この広告がインステ広告かどうかを判別します。
     *
     * @return インステかどうか判別します。インステ広告の場合、trueが返却されます。
     */
    public boolean isInterstitial() {
        return (SugarPosId.INTERSTITIAL.equals(mPosId));
    }

    /**
     * 広告に対して、再生ターゲットとするか否かを取得します。
     *
     * @return 再生ターゲット対象のものであればtrueが、そうでない場合にはfalseが返ります。
     */
    public boolean isPlaybackTarget() {
        // True only after a SugarAdInfo has added this ad and before it resets the flags; a
        // freshly parsed ad is false.
        return isPlaybackTarget;
    }

    /**
     * この広告がリワード動画広告かどうかを判別します。
     *
     * @return リワード動画広告かどうかを判別します。リワード動画広告の場合、trueが返却されます。
     */
    public boolean isReward() {
        return (SugarPosId.REWARD.equals(mPosId));
    }

    /**
     * 広告の表示順を登録します。
     *
     * @param direction : 表示順を設定します。
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * 広告に対して、再生ターゲットとするか否かを登録します。
     *
     * @param isPlaybackTarget : 再生ターゲットとするか否かを設定します。trueであれば再生ターゲットとして処理をします。
     */
    public void setPlaybackTarget(boolean isPlaybackTarget) {
        this.isPlaybackTarget = isPlaybackTarget;
    }


    // コピーを作成します。
    @Override
    public SugarAd clone() {
        SugarAd sugarAdClone = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the played-point list and
            // the info objects with this ad. On failure the stack trace is printed and null is
            // returned.
            sugarAdClone = (SugarAd) super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sugarAdClone;
    }
}
