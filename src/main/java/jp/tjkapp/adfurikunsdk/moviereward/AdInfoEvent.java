/*
 * Holds one event entry parsed from the settings JSON; AdfurikunEventTracker looks it up by an
 * EventType key and posts to its URL.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event endpoint from the placement settings.
 */
class AdInfoEvent {

  enum EventType {
    AD_START("start"),
    AD_LOAD("load"),
    AD_READY("ready"),
    AD_NOFILL("nofill"),
    AD_QUEUE_FILLED("queue_filled"),
    AD_ERROR("error");

    private final String key;

    EventType(String key) {
      this.key = key;
    }

    String getKey() {
      return key;
    }
  }

  private String type;
  private String url;
  private int interval;

  AdInfoEvent(JSONObject json) throws JSONException {
    // getString throws JSONException when type or url is missing, so such an entry fails to build,
    // while a missing interval becomes 0 through optInt.
    type = json.getString("type");
    url = json.getString("url");
    interval = json.optInt("interval");
  }

  String getType() {
    return type;
  }

  String getUrl() {
    return url;
  }

  /**
   * Seconds; only the no-fill event uses it.
   */
  int getInterval() {
    return interval;
  }

}
