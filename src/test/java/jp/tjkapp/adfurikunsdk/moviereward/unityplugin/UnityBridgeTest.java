/*
 * Runs the Unity bridge end to end. AdfurikunUnityManager starts the SDK, the reward and
 * interstitial controllers register app IDs with their own UnityMovieListener, and each play opens
 * VeltaNexFullScreen, which play builds and drives through DeviceHost. Assertions read either the
 * strings the listeners append or StandInServer's request log, which is cleared between phases so
 * later checks see only new traffic. The phases build on each other: load, pause, play, resume,
 * play, destroy, and finally a play ended before its end.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;

import com.veltanex.sdk.VeltaNexFullScreen;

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
public class UnityBridgeTest {

    private static final String ZONES = "zr,zr2,zi,zi2";
    /**
     * Synchronized lists, so callback appends and the test's reads do not race.
     */
    private final List<String> reward = Collections.synchronizedList(new ArrayList<>());
    private final List<String> inter = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so play can read the intent this activity recorded as started.
     */
    private Activity activity;

    /**
     * Start, reward video and interstitial video as the game calls them. R's settings are not there at first (404), and are fetched
     * again while it loads. The zones of R2 and I2 never fill, so their polling sends a no-fill
     * event every 3 s while they load. Each listener hears only its own app IDs.
     */
    @Test
    public void rewardAndInterstitialFromUnity() {
        StandInServer.start();
        StandInServer.addZone("zr", 1);
        StandInServer.addZone("zi", 2);
        // R has no placement yet, so its settings fetches fail until it is added after the second
        // one.
        StandInServer.addPlacement("R2", 13, "net", "zr2", ZONES, 3);
        StandInServer.addPlacement("I", 14, "net", "zi", ZONES, 3);
        StandInServer.addPlacement("I2", 14, "net", "zi2", ZONES, 3);
        // Every video decodes as 1500 ms long, short enough for a play to reach its end within the
        // waits.
        DeviceHost.mediaDuration(1500);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdfurikunUnityManager.initialize(activity, "u1");
        AdfurikunUnityManager.initialize(activity, "u2"); // ignored: the SDK starts once
        AdfurikunMovieRewardController.initialize(activity, "R", listener(reward));
        // The third fetch, made once the placement exists, lets R load; that makes the count of 3
        // checked below.
        DeviceHost.idleUntil(() -> settingsFetches("R") == 2, 10000);
        StandInServer.addPlacement("R", 13, "net", "zr", ZONES, 3);
        DeviceHost.idleUntil(() -> reward.contains("prepare R") && events("ready", "R").size() == 1, 30000);
        // The regex pins the order of the last fields in the ready body and accepts any digits for
        // retry_count and try_time.
        assertTrue(events("ready", "R").get(0).matches(".*\"adnetwork_key\":\"6000\",\"retry_count\":\\d+,\"try_time\":\\d+}"));
        assertEquals(1, events("start", "R").size());
        assertEquals(1, events("load", "R").size());
        AdfurikunMovieRewardController.initialize(activity, "R2", listener(reward));
        AdfurikunMovieInterController.initialize(activity, "I", listener(inter));
        AdfurikunMovieInterController.initialize(activity, "I2", listener(inter));
        DeviceHost.idleUntil(() -> inter.contains("prepare I") && !events("nofill", "R2").isEmpty() && !events("nofill", "I2").isEmpty(), 30000);
        for (String appId : new String[]{"R", "R2", "I", "I2"}) {
            // R was fetched three times and each other ID once, all with the user ID from the
            // first initialize.
            assertEquals(appId.equals("R") ? 3 : 1, settingsFetches(appId));
        }
        assertTrue(AdfurikunMovieRewardController.isPrepared("R"));
        assertTrue(AdfurikunMovieInterController.isPrepared("I"));

        // Paused, no ID loads or polls: after R's play no load event, no no-fill for R2 or I2.
        AdfurikunMovieRewardController.onPause();
        AdfurikunMovieInterController.onPause();
        DeviceHost.idleFor(300);
        StandInServer.clear();
        play(() -> AdfurikunMovieRewardController.play("R"), reward, "R", true);
        assertEquals(Arrays.asList("prepare R", "start R 6000", "finish R 6000", "close R 6000"), reward);
        quietFor4s();
        // An empty type matches every event, and the alternation covers R, R2 and I2 at once.
        assertEquals(Collections.emptyList(), events("", "R|R2|I2"));
        AdfurikunMovieRewardController.onResume();
        AdfurikunMovieInterController.onResume();
        // Resuming restarts both R's loading and the polling of the IDs that never fill.
        DeviceHost.idleUntil(() -> !events("load", "R").isEmpty() && !events("nofill", "R2").isEmpty() && !events("nofill", "I2").isEmpty(), 10000);

        play(() -> AdfurikunMovieInterController.play("I"), inter, "I", true);
        assertEquals(Arrays.asList("prepare I", "start I 6000", "finish I 6000", "close I 6000"), inter);
        assertTrue(reward.stream().noneMatch(e -> e.contains(" I")));

        // Destroyed, the reward IDs are gone: play does nothing, and nothing more is sent for them.
        AdfurikunMovieRewardController.onDestroy();
        DeviceHost.idleFor(300);
        StandInServer.clear();
        // A copy of what the reward listener has heard, to show the play adds nothing to it.
        List<String> heard = new ArrayList<>(reward);
        AdfurikunMovieRewardController.play("R");
        quietFor4s();
        assertEquals(heard, reward);
        assertEquals(Collections.emptyList(), events("", "R|R2"));

        // Not played to the end: the play error reaches the error endpoint; the game hears fail, close.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the network's next ad
        DeviceHost.idleUntil(() -> AdfurikunMovieInterController.isPrepared("I"), 20000);
        // Cleared so this play's exact sequence can be compared.
        inter.clear();
        play(() -> AdfurikunMovieInterController.play("I"), inter, "I", false);
        assertEquals(Arrays.asList("start I 6000", "fail I 6000", "close I 6000"), inter);
        DeviceHost.idleUntil(() -> !events("error", "I").isEmpty(), 10000);
        // The interrupted play is reported as play_error with code 5 and the destroyed-activity
        // message.
        assertTrue(events("error", "I").get(0).endsWith("\"ad_type\":14,\"adnetwork_key\":\"6000\",\"error_type\":\"play_error\",\"error_code\":5,\"error_message\":\"the activity was destroyed\"}"));
    }

    /**
     * Plays full screen as the system would: the started activity, its surface, its end card page,
     * Close; or, not to the end, the activity finishes (back key) once the ad started.
     */
    private void play(Runnable play, List<String> events, String appId, boolean toTheEnd) {
        play.run();
        // Gives the play time to start its activity before the intent is read.
        DeviceHost.idleFor(100);
        // A started activity is only recorded, so the full-screen activity is built here from the
        // recorded intent.
        ActivityController<VeltaNexFullScreen> screen = Robolectric.buildActivity(VeltaNexFullScreen.class, shadowOf(activity).getNextStartedActivity()).setup();
        DeviceHost.idleUntil(() -> events.contains("start " + appId + " 6000"), 10000);
        if (toTheEnd) {
            // Finishing the end card page lets the ad reach its finish.
            DeviceHost.finishPages();
            DeviceHost.idleUntil(() -> events.contains("finish " + appId + " 6000"), 10000);
            // Close is found by its text on the end card and clicked.
            DeviceHost.click("Close");
        } else {
            // finish, then the lifecycle down to destroy, stands in for the back key once start
            // has been heard.
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        DeviceHost.idleUntil(() -> events.contains("close " + appId + " 6000"), 10000);
    }

    /** Lets more than one 3 s polling / loading period pass, then waits for what it sent to arrive. */
    private static void quietFor4s() {
        // 4 s of looper time covers more than one 3 s period. The real-time idle that follows lets
        // the requests made in it reach the log.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        DeviceHost.idleFor(1000);
    }

    /** The settings requests for the app ID, each with the platform info. */
    private static long settingsFetches(String appId) {
        // Only fetches whose query ends with platform=unity and user_id=u1 are counted, so one
        // made with another user ID would not count.
        return StandInServer.requests().stream().filter(r -> r.startsWith("GET settings.mediation.example/getinfo?app_id=" + appId + "&ad_type=1")
                && r.endsWith("&platform=unity&user_id=u1")).count();
    }

    /** Bodies of the mediation events of that type ("" for all) sent for the app IDs that match. */
    private static List<String> events(String type, String appIds) {
        List<String> found = new ArrayList<>();
        for (String request : StandInServer.requests()) {
            // appIds goes into a regex group, so it may be an alternation such as R|R2. The type
            // is matched as a prefix, so "" takes every event.
            if (request.startsWith("POST event.mediation.example/" + type) && request.matches(".*\"app_id\":\"(" + appIds + ")\".*")) {
                // The body starts after the space that follows the path.
                found.add(request.substring(request.indexOf(' ', 5) + 1));
            }
        }
        return found;
    }

    private static UnityMovieListener listener(List<String> events) {
        return new UnityMovieListener() {
            public void onPrepareSuccess(String appId) {
                events.add("prepare " + appId);
            }

            public void onStartPlaying(String appId, String key) {
                events.add("start " + appId + " " + key);
            }

            public void onFinishedPlaying(String appId, String key) {
                events.add("finish " + appId + " " + key);
            }

            public void onFailedPlaying(String appId, String key) {
                events.add("fail " + appId + " " + key);
            }

            public void onAdClose(String appId, String key) {
                events.add("close " + appId + " " + key);
            }
        };
    }
}
