/*
 * A key-to-value map of user attributes whose typed getters match the stored type exactly; for
 * example, a value set as Integer 5 reads 5 from getInt but 0 from getLong or getDouble.
 */
package com.veltanex.sdk;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user's attributes (the custom ID is the "id" attribute), sent with each ad request. A getter
 * gives 0 or null when the key is absent or holds another type; a null key is ignored.
 */
public class SugarUserAttribute {

    private final HashMap<String, Object> mAttributes = new HashMap<String, Object>();

    public void set(String key, Object value) {
        if (key != null) {
            // A later set with the same key replaces the earlier value.
            mAttributes.put(key, value);
        }
    }

    public Object get(String key) {
        return key == null ? null : mAttributes.get(key);
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Double ? (Double) value : 0;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public JSONObject toJSONObject() {
        // Builds a new JSONObject from the map on each call.
        return new JSONObject(mAttributes);
    }
}
