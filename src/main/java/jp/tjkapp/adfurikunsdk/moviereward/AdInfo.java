/*
 * Parses a placement settings JSON into event endpoints keyed by type, and network params keyed by
 * network in response order. Both arrays and every key read are required; any missing one throws
 * JSONException, and no AdInfo is made.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Placement settings from GetInfo: the event endpoints by type key, and the networks in the
 * order given, each with its params as strings.
 */
class AdInfo {

  public Map<String, AdInfoEvent> adInfoEventMap = new HashMap<String, AdInfoEvent>();
  public LinkedHashMap<String, Bundle> adnetworkParams = new LinkedHashMap<String, Bundle>();

  AdInfo(JSONObject json) throws JSONException {
    JSONArray events = json.getJSONArray("events");
    for (int i = 0; i < events.length(); i++) {
      AdInfoEvent event = new AdInfoEvent(events.getJSONObject(i));
      // Two events of the same type keep only the later one.
      adInfoEventMap.put(event.getType(), event);
    }

    JSONArray adnetworks = json.getJSONArray("adnetworks");
    for (int i = 0; i < adnetworks.length(); i++) {
      JSONObject params = adnetworks.getJSONObject(i).getJSONObject("params");
      Bundle bundle = new Bundle();
      Iterator<String> keys = params.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // Each param value is stored as a string in the bundle; for example, {"app_id":"x"} gives
        // app_id = "x".
        bundle.putString(key, params.getString(key));
      }
      // A repeated adnetwork_key replaces the bundle but keeps the first entry's place in the
      // order.
      adnetworkParams.put(adnetworks.getJSONObject(i).getString("adnetwork_key"), bundle);
    }
  }

}
