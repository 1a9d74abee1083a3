// Stand-in for an outside view-tracking library (com.viewtracker): checks and builds requests.
package com.viewtracker.sdk.library.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class RequestHelper {

    /** Whether json holds any of the blocked keys (the RequestContext settings). */
    public static boolean isBlocked(JSONObject json, Set<String> blockedKeys) {
        if (blockedKeys != null) {
            for (String key : blockedKeys) {
                if (json.has(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The request: {"request": json, "weight": weight}. */
    public static JSONObject buildRequest(JSONObject json, double weight) {
        try {
            return new JSONObject().put("request", json).put("weight", weight);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
