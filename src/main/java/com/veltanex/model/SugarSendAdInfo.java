/*
 * Builds the JSON body of one zone's ad request. The zone and the impids it already holds are
 * fixed at construction, while every other field is read from SugarSdk and SugarDevice on each
 * getSendInfo call, so two calls can give different bodies.
 */
package com.veltanex.model;

import com.veltanex.SugarDevice;
import com.veltanex.SugarSdk;
import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarDebugLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request of a zone. getSendInfo() builds the body from the current SDK and device state; a
 * null value leaves its key out.
 */
public class SugarSendAdInfo {

    private String mZoneId;

    private List<String> mImpIds;

    /**
     * @param impIds the impids of the ads the zone already holds
     */
    public SugarSendAdInfo(String zoneId, List<String> impIds) {
        mZoneId = zoneId;
        // The list is kept by reference and copied into a JSON array only when getSendInfo runs.
        mImpIds = impIds;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public JSONObject getSendInfo() {
        SugarSdk sdk = SugarSdk.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("zone_id", mZoneId);
            json.put("app_id", sdk.getAppId());
            // Test mode when the SDK is in test mode or SugarDevice.isTestDevice() is true;
            // otherwise product mode.
            json.put("test_mode", (sdk.isTest() || SugarDevice.isTestDevice())
                    ? SugarConfig.DEVICE_TEST_MODE : SugarConfig.DEVICE_PRODUCT_MODE);
            json.put("ad_id", SugarDevice.getAdvertisingId());
            json.put("lat", SugarDevice.limitAdTrackingValue());
            json.put("ua", SugarDevice.getUserAgent());
            json.put("os", SugarDevice.getOs());
            json.put("sdk_ver", SugarDevice.getSugarVersionName());
            json.put("sdk_ver_num", SugarDevice.getSugarVersionNum());
            json.put("ip", SugarDevice.getIpAddress());
            json.put("app_name", SugarDevice.getAppName());
            json.put("app_category", SugarDevice.getAppCategory());
            json.put("adfully_ver", SugarDevice.getAdFullyVersionName());
            json.put("adstir_ver", SugarDevice.getAdStirVersionName());
            json.put("custom_id", SugarDevice.getUserId());
            JSONObject attributes = SugarDevice.getUserAttribute().toJSONObject();
            // Sent only when at least one attribute is set, so an empty object never appears in
            // the body.
            if (attributes.length() > 0) {
                json.put("user_attributes", attributes);
            }
            // The floor is looked up per zone: the option key is the prefix followed by the zone
            // ID, for example the prefix plus "z1" for zone "z1".
            json.put("bid_floor", sdk.getClientOptionMap().get(SugarConfig.CLIENT_OPTIONS_BID_FLOOR_PREFIX_KEY + mZoneId));
            json.put("impids", new JSONArray(mImpIds));
        } catch (JSONException e) {
            // A failed put is logged, and the partly built object is still returned.
            SugarDebugLogger.printStackTrace(e);
        }
        return json;
    }
}
