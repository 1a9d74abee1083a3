/*
 * Filters the request lines that StandInServer recorded. Each load_ad line holds the method, the
 * target and then a JSON body, and the helpers parse these bodies and select them by zone.
 */
package com.veltanex;

import host.DeviceHost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** What the stand-in server recorded, read by the loading tests. */
final class ServerRecords {

    private static final String LOAD_AD = "POST adreq.vendor.example/load_ad ";

    private ServerRecords() {
    }

    /** The bodies of the zone's load_ad requests, in arrival order. */
    static List<JSONObject> loadAds(String zoneId) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String line : StandInServer.requests()) {
            // The prefix ends with the space, so the body is the rest of the line; a line whose
            // rest is not valid JSON fails the test.
            if (line.startsWith(LOAD_AD)) {
                try {
                    JSONObject body = new JSONObject(line.substring(LOAD_AD.length()));
                    if (zoneId.equals(body.optString("zone_id"))) {
                        bodies.add(body);
                    }
                } catch (JSONException e) {
                    throw new AssertionError(line, e);
                }
            }
        }
        return bodies;
    }

    /** The zone's first load_ad body, running the main looper until it comes. */
    static JSONObject awaitLoadAd(String zoneId) {
        // Every line is parsed again for the return, and the first body is returned even if
        // several arrived during the wait.
        DeviceHost.idleUntil(() -> !loadAds(zoneId).isEmpty(), 20000);
        return loadAds(zoneId).get(0);
    }

    /** Whether a recorded request line contains the text. */
    static boolean recorded(String text) {
        // Matches the text anywhere in a line, so the method, the target and the body all count.
        return StandInServer.requests().stream().anyMatch(line -> line.contains(text));
    }
}
