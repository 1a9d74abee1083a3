package com.veltanex.model;

import com.veltanex.exception.SugarLoadAdResponseException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's response: {"message": "...", "ads": [ad, ...]}. The play order is the order of
 * the "ads" array; an ad that SugarAd rejects is left out.
 */
public class SugarAds {

    private String mMessage;

    private HashMap<String, SugarAd> mSugarAds;

    private ArrayList<String> mPlayOrder = new ArrayList<String>();

    public SugarAds(String body) throws JSONException {
        JSONObject json = new JSONObject(String.valueOf(body));
        mMessage = json.optString("message", "");
        JSONArray ads = json.optJSONArray("ads");
        if (ads == null) {
            return;
        }
        mSugarAds = new HashMap<String, SugarAd>();
        for (int i = 0; i < ads.length(); i++) {
            try {
                SugarAd ad = new SugarAd(ads.getJSONObject(i));
                mSugarAds.put(ad.getAdId(), ad);
                mPlayOrder.add(ad.getAdId());
            } catch (SugarLoadAdResponseException e) {
            }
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
