/*
 * Checks what the mediation layer sends to the event endpoint, how play callbacks are held while
 * no listener or activity can take them, and how a play made offline is handled. Every assertion
 * reads the request log kept by StandInServer; events picks out the POST bodies of one event type
 * for one app ID and parses them as JSON. The first test builds a MovieMediator directly and calls
 * its report and onWorkerReady methods by hand, driving its polling handler with tick. The other
 * two tests go only through the public AdfurikunSdk calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.DeviceHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieMediatorCommonTest {

    /**
     * Kept in a field so tick can reach the mediator's handler.
     */
    private MovieMediator mediator;

    /** Placement event tracking: the rules of MovieMediatorCommon, on a mediator that has its settings but no network worker. */
    @Test
    public void eventTrackingRules() throws Exception {
        StandInServer.start();
        // The last argument, 6, is the settings value that the polling comment below reads as 6 s
        // of empty queue.
        StandInServer.addPlacement("M", 13, "net", "zm", "zm", 6);
        // With onAdInfo empty, fetched settings start nothing, so the test alone decides when
        // workers exist.
        mediator = new MovieMediator(Robolectric.buildActivity(Activity.class).setup().get(), "M", 13) {
            @Override
            void onAdInfo(AdInfo adInfo) {
            }
        };
        // The settings arrive later, so the looper is idled until getAdInfo returns them.
        mediator.infoFetcher.fetch(mediator);
        DeviceHost.idleUntil(() -> mediator.infoFetcher.getAdInfo() != null, 10000);
        AdnetworkWorkerCommon worker = new AdnetworkWorkerCommon() {
        };
        // networkKey is what every event below reports as adnetwork_key.
        worker.networkKey = "6000";

        // Start is reported twice, yet only one start event is counted at the end.
        mediator.reportStart();
        mediator.reportStart();
        long firstTry = System.currentTimeMillis();
        // Three calls while the worker is outside the queue: the ready event later shows
        // retry_count 2, so the first call is the try and the other two are retries.
        mediator.onWorkerReady(worker, mediator.queuedWorkers);
        mediator.onWorkerReady(worker, mediator.queuedWorkers);
        mediator.onWorkerReady(worker, mediator.queuedWorkers);
        mediator.queuedWorkers.add(worker);
        mediator.onWorkerReady(worker, mediator.queuedWorkers); // already queued: not an attempt
        // The 200 ms sleep sets a floor for try_time.
        Thread.sleep(200);
        // Sends ready and clears the recorded attempt, which is why the second reportLoaded sends
        // nothing.
        mediator.reportLoaded("6000");
        long readyAt = System.currentTimeMillis();
        mediator.reportLoaded("6000"); // no attempt recorded: nothing sent
        mediator.onWorkerReady(worker, Collections.emptyList()); // after ready, a new first attempt
        // Each first attempt sends a load event, so the first try and the one after ready make two
        // loads, while only one ready was sent.
        DeviceHost.idleUntil(() -> events("load", "M").size() == 2 && events("ready", "M").size() == 1, 10000);
        JSONObject ready = events("ready", "M").get(0);
        // One string compares four fields at once.
        assertEquals("M 13 6000 2", ready.getString("app_id") + " " + ready.getInt("ad_type") + " " + ready.getString("adnetwork_key") + " " + ready.getInt("retry_count"));
        // try_time is at least the 200 ms slept and at most the wall time from the first attempt
        // to reportLoaded, so it is counted from the first attempt, not the last.
        assertTrue(ready.toString(), ready.getLong("try_time") >= 200 && ready.getLong("try_time") <= readyAt - firstTry);
        assertEquals("6000", events("load", "M").get(0).getString("adnetwork_key"));

        // Errors tied to a network carry adnetwork_key; network_error and queue_empty do not.
        // play_error keeps its code 7 and message.
        mediator.reportExpired("6000");
        mediator.reportPlayError("6000", 7, "bad file");
        mediator.reportNetworkError();
        mediator.reportQueueEmpty();
        DeviceHost.idleUntil(() -> events("error", "M").size() == 4, 10000);
        List<String> errors = new ArrayList<>();
        for (JSONObject error : events("error", "M")) {
            errors.add(error.optString("adnetwork_key", "-") + " " + error.getString("error_type") + " " + error.getInt("error_code") + " " + error.optString("error_message", "-"));
        }
        // Sorted, because the four events may reach the server in any order.
        Collections.sort(errors);
        assertEquals(Arrays.asList("- network_error 0 -", "- queue_empty 0 -", "6000 expired 0 -", "6000 play_error 7 bad file"), errors);

        // Polling every 3 s: queue filled once per filled period, no-fill after the settings' 6 s of empty queue.
        mediator.workers.add(worker);
        mediator.startPolling();
        // Runs what startPolling posted to the mediator's own looper.
        shadowOf(mediator.handler.getLooper()).idle();
        // Two ticks with the worker queued make one filled period and one queue_filled event.
        tick();
        tick();
        mediator.queuedWorkers.clear();
        tick();
        // before and after bracket this tick in whole seconds. The no-fill event's
        // queue_empty_time must fall within that span shifted back by the 6 s from the settings.
        long before = System.currentTimeMillis() / 1000;
        tick();
        long after = System.currentTimeMillis() / 1000;
        // Refilling the queue starts a second filled period, so queue_filled reaches 2.
        mediator.queuedWorkers.add(worker);
        tick();
        tick();
        DeviceHost.idleUntil(() -> events("nofill", "M").size() >= 1 && events("queue_filled", "M").size() >= 2, 10000);
        // The extra 300 ms lets any duplicate arrive before the exact counts are asserted.
        DeviceHost.idleFor(300);
        assertEquals(1, events("nofill", "M").size());
        assertEquals(2, events("queue_filled", "M").size());
        long emptySince = events("nofill", "M").get(0).getLong("queue_empty_time");
        assertTrue(emptySince + " " + before, emptySince >= before - 6 && emptySince <= after - 6);
        // Polling sent no further start or ready events.
        assertEquals("1 1", events("start", "M").size() + " " + events("ready", "M").size());
    }

    /** Play callbacks that could not be delivered go to the next listener; a new play forgets them. */
    @Test
    public void undeliveredCallbacksAreResentToTheNextListener() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        AdfurikunSdk.initialize(first.get());
        AdfurikunSdk.addAppId("P", AdfurikunMovieType.AdType.REWARD);
        List<String> a = new ArrayList<>();
        List<String> b = new ArrayList<>();
        List<String> c = new ArrayList<>();

        AdfurikunSdk.play("P"); // nothing queued: fails, and there is no listener
        // The failure held for lack of a listener reaches the first listener set, with a null
        // network key.
        AdfurikunSdk.setAdfurikunMovieListener(listener(a));
        DeviceHost.idleFor(100);
        assertEquals(Arrays.asList("fail P null"), a);

        // Destroying the only activity leaves the SDK without a current one.
        first.pause().stop().destroy();
        AdfurikunSdk.play("P"); // no current activity
        DeviceHost.idleFor(100);
        // Still one entry: with no activity, the failure is held back even though listener a is
        // set.
        assertEquals(1, a.size());
        // A new activity plus a new listener receives the held failure.
        AdfurikunSdk.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        AdfurikunSdk.setAdfurikunMovieListener(listener(b));
        DeviceHost.idleFor(100);
        assertEquals(Arrays.asList("fail P null"), b);
        AdfurikunSdk.setAdfurikunMovieListener(listener(b)); // resent once only
        DeviceHost.idleFor(100);
        assertEquals(1, b.size());

        AdfurikunSdk.play("P"); // delivered at once
        AdfurikunSdk.setAdfurikunMovieListener(listener(c));
        DeviceHost.idleFor(100);
        // The second failure went straight to b, so c, set afterwards, has nothing resent to it.
        assertEquals(Arrays.asList("fail P null", "fail P null"), b);
        assertEquals(0, c.size());
    }

    /** Offline, a play sends network_error and fails without a network key; the queued ad stays. */
    @Test
    public void anOfflinePlayKeepsTheQueue() throws Exception {
        StandInServer.start();
        StandInServer.addZone("zo", 1);
        StandInServer.addPlacement("O", 13, "net", "zo", "zo", 300);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        List<String> heard = new ArrayList<>();
        AdfurikunSdk.initialize(activity);
        AdfurikunSdk.setAdfurikunMovieListener(listener(heard));
        AdfurikunSdk.addAppId("O", AdfurikunMovieType.AdType.REWARD);
        AdfurikunSdk.startLoading("O");
        // Waits until the ad is prepared and its ready event is sent before going offline.
        DeviceHost.idleUntil(() -> heard.contains("prepare O") && events("ready", "O").size() == 1, 20000);

        // Clearing the active network and broadcasting the change makes the device appear offline,
        // as the system would report it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AdfurikunSdk.play("O");
        DeviceHost.idleUntil(() -> events("error", "O").size() == 1, 10000);
        // The game hears fail with a null network key, and nothing else after prepare.
        assertEquals(Arrays.asList("prepare O", "fail O null"), heard);
        JSONObject error = events("error", "O").get(0);
        assertEquals("network_error -", error.getString("error_type") + " " + error.optString("adnetwork_key", "-"));
        // The queued ad is still prepared after the failed play.
        assertTrue(AdfurikunSdk.isPrepared("O"));

        // back online, the ad still queued is not counted again
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the next load check
        DeviceHost.idleFor(1000);
        // Still one load and one ready: the ad kept in the queue was neither loaded nor reported
        // again.
        assertEquals("1 1", events("load", "O").size() + " " + events("ready", "O").size());
        AdfurikunSdk.removeAppId("O");
    }

    /** Runs the poll tick that 3 s bring. */
    private void tick() {
        // Advances the main looper by 3 s, then runs the mediator's looper, where the polling work
        // is posted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(mediator.handler.getLooper()).idle();
    }

    private static List<JSONObject> events(String type, String appId) {
        List<JSONObject> found = new ArrayList<>();
        for (String request : StandInServer.requests()) {
            // A space must follow the type, so one type that is the prefix of another does not
            // match. The app ID is matched in the raw JSON text.
            if (request.startsWith("POST event.mediation.example/" + type + " ") && request.contains("\"app_id\":\"" + appId + "\"")) {
                try {
                    // Log entries have the form method, space, path, space, body. The search
                    // starts at 5, past the space after POST, so it finds the space after the
                    // path.
                    found.add(new JSONObject(request.substring(request.indexOf(' ', 5) + 1)));
                } catch (JSONException e) {
                    throw new AssertionError(request, e);
                }
            }
        }
        return found;
    }

    private static AdfurikunMovieListener listener(List<String> events) {
        return new AdfurikunMovieListener() {
            public void onPrepareSuccess(String appId) {
                events.add("prepare " + appId);
            }

            public void onStartPlaying(MovieData data) {
                events.add("start " + data.adfurikunAppId + " " + data.adnetworkKey);
            }

            public void onFinishedPlaying(MovieData data) {
                events.add("finish " + data.adfurikunAppId + " " + data.adnetworkKey);
            }

            public void onFailedPlaying(MovieData data) {
                events.add("fail " + data.adfurikunAppId + " " + data.adnetworkKey);
            }

            public void onAdClose(MovieData data) {
                events.add("close " + data.adfurikunAppId + " " + data.adnetworkKey);
            }
        };
    }
}
