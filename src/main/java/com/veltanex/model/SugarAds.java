/*
 * Parses one load-ad response body into its message, a map of ads by ID, and the play order.
 * Missing keys fall back to defaults: no "message" gives "", and no "play_order" gives an empty
 * list.
 */
package com.veltanex.model;

import com.veltanex.exception.SugarLoadAdResponseException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's response: {"message": "...", "ads": [ad, ...], "play_order": [impid, ...]}.
 * "ads" holds only the ads that are new to the zone; "play_order" lists the impids to play, in
 * order, and may name ads that the zone already holds. An ad that SugarAd rejects is left out.
 */
public class SugarAds {

    private String mMessage;

    private HashMap<String, SugarAd> mSugarAds;

    private ArrayList<String> mPlayOrder = new ArrayList<String>();

    public SugarAds(String body) throws JSONException {
        // String.valueOf turns a null body into "null", which is not a JSON object, so the
        // constructor throws JSONException.
        JSONObject json = new JSONObject(String.valueOf(body));
        mMessage = json.optString("message", "");
        JSONArray ads = json.optJSONArray("ads");
        if (ads == null) {
            // With no "ads", the play order is never read, so getSugarAds is null and getPlayOrder
            // is empty.
            return;
        }
        mSugarAds = new HashMap<String, SugarAd>();
        for (int i = 0; i < ads.length(); i++) {
            try {
                SugarAd ad = new SugarAd(ads.getJSONObject(i));
                // Ads are keyed by getAdId, so two ads with the same ID keep only the later one.
                mSugarAds.put(ad.getAdId(), ad);
            } catch (SugarLoadAdResponseException e) {
            }
        }
        JSONArray playOrder = json.optJSONArray("play_order");
        for (int i = 0; playOrder != null && i < playOrder.length(); i++) {
            // A JSONException here is not caught, so it fails the whole constructor, unlike a
            // rejected ad, which is only skipped.
            mPlayOrder.add(playOrder.getString(i));
        }
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * impid → ad, or null when the response has no "ads".
     */
    public HashMap<String, SugarAd> getSugarAds() {
        return mSugarAds;
    }

    public ArrayList<String> getPlayOrder() {
        return mPlayOrder;
    }
}
