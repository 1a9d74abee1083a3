/*
 * Parses the "hover" block of an ad into the detail button's link, its label and its corner
 * position, filling in defaults for missing values.
 */
package com.veltanex.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * HOVERで表示される情報を表すモデルクラスです。
 *
 */

public class SugarAdHoverDetailInfo implements Serializable {

    private String mHoverDetailMessage;

    private String mHoverDetailUrl;

    private static final String DEFAULT_BTN_TXT = "詳しくはこちら";

    private HoverDetailBtnPos mHoverDetailBtnPos;

    public SugarAdHoverDetailInfo(JSONObject sugarHoverJson) {
        // With a null object every field stays null, including the label.
        if (sugarHoverJson != null) {
            // optString without a fallback gives "" for a missing key, so the URL is empty rather
            // than null. A missing or empty message gets the default label.
            mHoverDetailUrl = sugarHoverJson.optString("url");
            mHoverDetailMessage = sugarHoverJson.optString("message");
            if (TextUtils.isEmpty(mHoverDetailMessage)) {
                mHoverDetailMessage = DEFAULT_BTN_TXT;
            }
            try {
                // A missing btn_pos defaults to RIGHT_BOTTOM's ordinal, and an out-of-range value
                // falls back to RIGHT_BOTTOM, while 0 maps to UNDEFINED.
                mHoverDetailBtnPos = HoverDetailBtnPos.values()[sugarHoverJson.optInt("btn_pos", HoverDetailBtnPos.RIGHT_BOTTOM.ordinal())];
            } catch (Exception e) {
                mHoverDetailBtnPos = HoverDetailBtnPos.RIGHT_BOTTOM;
            }
        }
    }

    /**
     * Hover詳細ボタンの位置を取得します。
     */

    public HoverDetailBtnPos getHoverDetailBtnPos() {
        return mHoverDetailBtnPos;
    }

    /**
     * Hover詳細ボタンのテキストを取得します。
     */

    public String getHoverDetailMessage() {
        return mHoverDetailMessage;
    }

    /**
     * Hover詳細ボタンの飛び先URLを取得します。
     */

    public String getHoverDetailUrl() {
        return mHoverDetailUrl;
    }

    public enum HoverDetailBtnPos {

        UNDEFINED,

        RIGHT_BOTTOM,

        LEFT_BOTTOM,

        LEFT_TOP,

        RIGHT_TOP,
    }
}
