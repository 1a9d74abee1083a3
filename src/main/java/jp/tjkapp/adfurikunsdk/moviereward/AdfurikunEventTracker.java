/*
 * Turns mediation milestones into JSON POSTs: each track method names an EventType and its extra
 * fields, send builds the body from the mediator's app ID, tracking ID and ad type, and post hands
 * it to ApiRequest. The endpoint comes from the settings held by the mediator's infoFetcher, so an
 * event is only posted once those settings exist. Delayed retries run on the mediator's handler.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import com.adlib.network.ApiRequest;
import com.adlib.network.Network;
import com.adlib.network.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a placement's events to the endpoints in its settings. An event whose type the settings
 * do not list, or sent before the settings arrive, is dropped.
 */
class AdfurikunEventTracker {

  static void trackStart(MovieMediatorCommon mediator) {
    send(mediator, AdInfoEvent.EventType.AD_START, null);
  }

  static void trackLoad(MovieMediatorCommon mediator, String networkKey) {
    send(mediator, AdInfoEvent.EventType.AD_LOAD, networkKey);
  }

  static void trackReady(MovieMediatorCommon mediator, String networkKey, int retryCount, long tryTime) {
    send(mediator, AdInfoEvent.EventType.AD_READY, networkKey, "retry_count", retryCount, "try_time", tryTime);
  }

  static void trackNoFill(MovieMediatorCommon mediator, long queueEmptyTime) {
    send(mediator, AdInfoEvent.EventType.AD_NOFILL, null, "queue_empty_time", queueEmptyTime);
  }

  static void trackQueueFilled(MovieMediatorCommon mediator) {
    send(mediator, AdInfoEvent.EventType.AD_QUEUE_FILLED, null);
  }

  static void trackError(MovieMediatorCommon mediator, String networkKey, EventErrorInfo errorInfo) {
    // errorInfo must not be null; one built from the type alone sends error_code 0 and no
    // error_message.
    send(mediator, AdInfoEvent.EventType.AD_ERROR, networkKey, "error_type", errorInfo.type, "error_code", errorInfo.code, "error_message", errorInfo.message);
  }

  /**
   * values are name, value pairs added to the body; a null value (or network key) is left out.
   */
  private static void send(final MovieMediatorCommon mediator, AdInfoEvent.EventType type, String networkKey, Object... values) {
    AdInfo adInfo = mediator.infoFetcher.getAdInfo();
    final AdInfoEvent event = adInfo != null ? adInfo.adInfoEventMap.get(type.getKey()) : null;
    if (event == null) {
      return;
    }
    JSONObject body = new JSONObject();
    try {
      body.put("event", type.getKey());
      body.put("app_id", mediator.appId);
      body.put("tracking_id", mediator.trackingId);
      body.put("ad_type", mediator.adType);
      body.put("adnetwork_key", networkKey);
      // values must alternate a String name and its value; an odd count throws
      // ArrayIndexOutOfBoundsException and a non-String name a ClassCastException, neither of
      // which is caught here.
      for (int i = 0; i < values.length; i += 2) {
        body.put((String) values[i], values[i + 1]);
      }
    } catch (JSONException e) {
    }
    // Even if a put threw, the body is posted with the fields added before it.
    post(mediator, event, body);
  }

  /**
   * When the requests running are at their limit, tries again a second later.
   */
  private static void post(final MovieMediatorCommon mediator, final AdInfoEvent event, final JSONObject body) {
    ApiRequest request = new ApiRequest(mediator.activity, new Network.Listener() {
      @Override
      public void finishLoad(NetworkResponse response) {
        mediator.logUtil.debug(event.getType() + " event " + (response.isSuccess() ? "sent" : "failed") + ": " + mediator.appId);
      }
    }, event.getUrl(), Network.HttpMethod.POST, body);
    // When canStart is false the request is cancelled and the same event and body are posted again
    // after 1000 ms, with no limit on the number of tries.
    if (!request.canStart()) {
      request.cancel();
      HandlerUtil.postDelayed(mediator.handler, new Runnable() {
        @Override
        public void run() {
          post(mediator, event, body);
        }
      }, 1000);
    }
  }

}
