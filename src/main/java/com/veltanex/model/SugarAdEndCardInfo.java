/*
 * Holds the end card's URL read from its JSON; a missing "url" key leaves the URL null, and the
 * JSON object itself must be non-null.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * EndCardに関わる情報を表すクラスです。
 */
public class SugarAdEndCardInfo implements Serializable {

    private String mEndCardUrl;

    public SugarAdEndCardInfo(JSONObject endCardJson) {
        mEndCardUrl = endCardJson.optString("url", null);
    }

    /**
     * EndCardのURLを取得します。
     */
    public String getEndCardUrl() {
        return mEndCardUrl;
    }
}
