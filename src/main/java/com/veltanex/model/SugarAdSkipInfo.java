/*
 * Parses the "skip" block of an ad into the skip button's type, image and position, plus the
 * timing values that decide whether the ad can be skipped and whether an end card follows.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * SkipButtonのフォーマットに関わる情報を表すクラスです。
 *
 */
public class SugarAdSkipInfo implements Serializable {

    private String mSkipBcUrl;

    private SkipBtnType mSkipBtnType;

    private String mSkipBtnImg;

    private SkipBtnPos mSkipBtnPos;

    private int mSkipAfter;

    private int mSkipTo;

    public SugarAdSkipInfo(JSONObject sugarSkipJson) {
        // With a null object no field is set, so mSkipAfter and mSkipTo keep 0. isSkippable and
        // shouldShowEndCard then both return true.
        if (sugarSkipJson != null) {
            mSkipBcUrl = sugarSkipJson.optString("bc", null);
            try {
                // A missing btn_type defaults to TYPE1, while an out-of-range index falls back to
                // UNDEFINED, unlike the hover info. btn_pos works the same way with RIGHT_BOTTOM
                // as its default.
                mSkipBtnType = SkipBtnType.values()[sugarSkipJson.optInt("btn_type", SkipBtnType.TYPE1.ordinal())];
            } catch (Exception e) {
                mSkipBtnType = SkipBtnType.UNDEFINED;
            }
            mSkipBtnImg = sugarSkipJson.optString("btn_img", null);
            try {
                mSkipBtnPos = SkipBtnPos.values()[sugarSkipJson.optInt("btn_pos", SkipBtnPos.RIGHT_BOTTOM.ordinal())];
            } catch (Exception e) {
                mSkipBtnPos = SkipBtnPos.UNDEFINED;
            }
            // The -1 default makes the ad not skippable; 0 or more makes isSkippable true.
            mSkipAfter = sugarSkipJson.optInt("after", -1);
            mSkipTo = sugarSkipJson.optInt("to", 0);
        }
    }

    /**
     * 広告のSkipボタンの出現時間を取得します。
     */


    public int getSkipAfter() {
        return mSkipAfter;
    }

    /**
     * 広告のSkipボタンの指定BcUrlを取得します。
     */


    public String getSkipBcUrl() {
        return mSkipBcUrl;
    }

    /**
     * 広告のSkipボタンの指定ボタン画像を取得します。
     */


    public String getSkipBtnImg() {
        return mSkipBtnImg;
    }

    /**
     * 広告のSkipボタンの表示位置を取得します。
     */


    public SkipBtnPos getSkipBtnPos() {
        return mSkipBtnPos;
    }

    /**
     * 広告のSkipボタンのTypeを取得します。
     */


    public SkipBtnType getSkipBtnType() {
        return mSkipBtnType;
    }

    /**
     * 広告がスキップ可能かどうか
     */


    public boolean isSkippable() {
        if (mSkipAfter >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 広告再生後に endCard を表示するかどうか
     */


    public boolean shouldShowEndCard() {
        // Only a "to" of 1 hides the end card; the default 0 and any other value show it.
        boolean result = true;
        if (mSkipTo == 1) {// 1 の場合、endCardは表示しない
            result = false;
        }
        return result;
    }

    public enum SkipBtnType {

        UNDEFINED,

        TYPE1,

        TYPE2
    }

    public enum SkipBtnPos {

        UNDEFINED,

        RIGHT_BOTTOM,

        LEFT_BOTTOM,

        LEFT_TOP,

        RIGHT_TOP
    }
}
