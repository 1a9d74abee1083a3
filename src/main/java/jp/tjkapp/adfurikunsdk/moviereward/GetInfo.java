/*
 * Builds the settings URL from the app ID, the ad type and the platform info in AdfurikunSdk,
 * sends a GET through ApiRequest, and parses a successful body into AdInfo. The request field is
 * also the in-flight guard, and it is cleared before the mediator is called back.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.net.Uri;

import com.adlib.network.ApiRequest;
import com.adlib.network.Network;
import com.adlib.network.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one placement's settings. getAdInfo() stays null until a fetch succeeds.
 */
class GetInfo {

  private static final String GET_INFO_URL = "https://settings.mediation.example/getinfo";

  private Activity activity;
  private String appId;
  private int adType;
  /**
   * A failed fetch leaves this unchanged and passes it on, so settings from an earlier success
   * survive.
   */
  private AdInfo adInfo;
  private ApiRequest request;

  GetInfo(Activity activity, String appId, String placementName, int adType) {
    this.activity = activity;
    this.appId = appId;
    this.adType = adType;
  }

  AdInfo getAdInfo() {
    return adInfo;
  }

  /**
   * Does nothing while a fetch is running. The mediator gets the settings, or null when the fetch
   * failed, on the main thread.
   */
  void fetch(final MovieMediator mediator) {
    if (request != null) {
      return;
    }
    String url = Uri.parse(GET_INFO_URL).buildUpon()
        .appendQueryParameter("app_id", appId)
        .appendQueryParameter("ad_type", String.valueOf(adType))
        .appendQueryParameter("platform", AdfurikunSdk.getPlatform())
        .appendQueryParameter("user_id", AdfurikunSdk.getUserId())
        .build().toString();
    request = new ApiRequest(activity, new Network.Listener() {
      @Override
      public void finishLoad(NetworkResponse response) {
        // Cleared first so the mediator, while handling the result, can start another fetch.
        request = null;
        try {
          if (response.isSuccess()) {
            adInfo = new AdInfo(new JSONObject(response.getBody()));
          }
        } catch (JSONException e) {
          LogUtil.getInstance(activity).debug("getinfo " + appId + ": " + e.getMessage());
        }
        mediator.onAdInfo(adInfo);
      }
    }, url, Network.HttpMethod.GET, null);
    // When ApiRequest cannot start, the mediator hears null at once, inside this call.
    if (!request.canStart()) {
      request.cancel();
      request = null;
      mediator.onAdInfo(null);
    }
  }

  void destroy() {
    if (request != null) {
      request.cancel();
      request = null;
    }
  }

}
