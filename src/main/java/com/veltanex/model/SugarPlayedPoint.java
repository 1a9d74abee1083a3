/*
 * Holds one played-point entry of an ad, a name and a time in seconds, with value equality so that
 * equal entries compare and hash alike.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * played_pointsの指定時間と、送信先URLを表現するクラスです。
 *
 */

public class SugarPlayedPoint implements Serializable {

    // played_pointsの指定時間を表す
    private int mSec = -1;
    // played_pointsに指定されている所定の送信名を表す
    private String mName = null;

    /**
     * A null object or missing keys leave the defaults: name null and sec -1.
     */
    public SugarPlayedPoint(JSONObject playedPointsObj) {
        if (playedPointsObj != null) {
            mName = playedPointsObj.optString("name", null);
            mSec = playedPointsObj.optInt("sec", -1);
        }
    }

    /**
     * Equal when o is a SugarPlayedPoint and name (null included) and sec both match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SugarPlayedPoint && (getName() == null ? ((SugarPlayedPoint) o).getName() == null : getName().equals(((SugarPlayedPoint) o).getName())) && getSec() == ((SugarPlayedPoint) o).getSec()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use name and sec. For example, name null and sec 5
        // hash to 5.
        return (mName == null ? 0 : mName.hashCode()) * 31 + mSec;
    }

    /**
     * played_pointsの計測送信先URLの名称を取得します。
     */

    public String getName() {
        return mName;
    }

    /**
     * played_pointsの指定時間を取得します。
     */

    public int getSec() {
        return mSec;
    }
}
