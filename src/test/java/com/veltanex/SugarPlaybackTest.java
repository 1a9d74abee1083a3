/*
 * Plays each ad type the SDK offers, inside one test. Five zones are set up on StandInServer,
 * REWARD ones with type 1, INTER with 2 and BILLBOARD with 3. The SDK is configured from an
 * activity in onCreate, and the test waits until all five zones are ready. Each flow then calls a
 * show method, starts the requested activity through open, drives it with DeviceHost and checks
 * the ordered events Events heard and the beacon requests the server recorded. Events.take empties
 * the list after each flow, and each flow must close its activity before the next show call,
 * because the SDK refuses a second ad while one plays.
 */
package com.veltanex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.veltanex.listener.GlosssomAdsBillboardAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;
import com.veltanex.sdk.GlossomBillboardAdActivity;
import com.veltanex.sdk.VeltaNexAdReward;
import com.veltanex.sdk.VeltaNexFullScreen;
import com.veltanex.view.SugarDetailCardView;
import com.veltanex.view.SugarHoverDetailButton;
import com.veltanex.view.SugarSkipButton;
import com.veltanex.view.SugarSoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import host.DeviceHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing the ads that SugarSdk loaded from the stand-in server. The SDK configures
 * once per JVM and keeps its first application, data dir and main-looper work, which Robolectric
 * renews for each test method, so the flows run in order inside one test, each on its zone's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarPlaybackTest {

    /**
     * Each flow uses its own zone, so the beacons it counts match only that zone's impid prefix.
     */
    private static final String REWARD = "rewardA";
    private static final String REWARD_SKIP = "rewardB";
    private static final String INTER = "inter";
    private static final String BILLBOARD = "billboard";
    private static final String REWARD_BACK = "rewardC";

    /**
     * One listener for both the reward and the billboard callbacks; it is passed to every show
     * call and is also set as the reward listener.
     */
    private final Events events = new Events();

    @Test
    public void playsEachAdType() {
        SugarSdk sdk = SugarSdk.getInstance();
        StandInServer.start();
        StandInServer.addZone(REWARD, 1);
        StandInServer.addZone(REWARD_SKIP, 1);
        StandInServer.addZone(INTER, 2);
        StandInServer.addZone(BILLBOARD, 3);
        StandInServer.addZone(REWARD_BACK, 1);
        // Sets the duration the media reports to 4000 ms, long enough for the 1sec and 2sec played
        // points checked in the first flow.
        DeviceHost.mediaDuration(4000);
        // The app configures in its activity's onCreate.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // Configured after create but before start, so the SDK has to work from an activity that
        // is not yet started.
        sdk.configure(host.get(), null, "app1", REWARD, REWARD_SKIP, INTER, BILLBOARD, REWARD_BACK);
        host.start().resume();
        sdk.setSugarAdRewardListener(events);
        // 60 s of idle time allows all five zones to fetch their ads and videos.
        DeviceHost.idleUntil(() -> sdk.isReady(REWARD) && sdk.isReady(REWARD_SKIP)
                && sdk.isReady(INTER) && sdk.isReady(BILLBOARD) && sdk.isReady(REWARD_BACK), 60000);

        rewardVideoPlaysToEndSendsBeaconsAndRewards();
        interstitialVideoPlaysAndReplaysFromEndCard();
        billboardSoundButtonAndClose();
        skipButtonAfterDelaySkipsToEndCardWithoutReward();
        backKeyAtOnceEndsTheAdWithoutReward();
    }

    /** Reward video, with the played-point beacons. */
    private void rewardVideoPlaysToEndSendsBeaconsAndRewards() {
        assertTrue(SugarSdk.getInstance().showRewardVideo(REWARD, events));
        // Must follow the show call directly, because open takes the next intent the app's
        // activity started.
        ActivityController<?> ad = open(VeltaNexFullScreen.class);
        // The SDK's manifest, packaged by the build, is the one the activity runs with.
        assertEquals("com.veltanex", ad.get().getPackageName());
        // Another ad may not start while one plays.
        assertFalse(SugarSdk.getInstance().showVideo(INTER, events));

        DeviceHost.idleUntil(() -> events.has("start " + REWARD), 10000);
        // Lets pending page loads complete; the end card's page must finish loading before the
        // finish event comes.
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> events.has("finish " + REWARD + " true"), 10000);
        // The end card's Close button, which is expected to finish the ad activity, as close
        // checks.
        DeviceHost.click("Close");
        close(ad);

        // The reward is told after close, and its success is true because the video played to its
        // end.
        assertEquals(Arrays.asList("start " + REWARD, "finish " + REWARD + " true", "close " + REWARD,
                "reward " + REWARD + " true"), events.take());
        // Waiting for finish_video first means the start and played counts below are taken after
        // the whole play's beacons have gone out.
        waitForBeacon("finish_video?impid=" + REWARD + "-");
        assertEquals(1, beacons("start_video?impid=" + REWARD + "-"));
        // Each played point is sent once, at its second.
        assertEquals(1, beacons("played_video?impid=" + REWARD + "-\\d+&point=1sec"));
        assertEquals(1, beacons("played_video?impid=" + REWARD + "-\\d+&point=2sec"));
    }

    /** Interstitial video, with the hover-detail button and the end card's replay. */
    private void interstitialVideoPlaysAndReplaysFromEndCard() {
        // A show call for a zone of another type is refused.
        assertFalse(SugarSdk.getInstance().showRewardVideo(INTER, events));
        // The same zone is accepted through the show call that matches its type.
        assertTrue(SugarSdk.getInstance().showVideo(INTER, events));
        ActivityController<?> ad = open(VeltaNexFullScreen.class);

        // The hover-detail button pauses the video under the detail page; its Close resumes it.
        DeviceHost.idleUntil(() -> events.has("start " + INTER)
                && !DeviceHost.views(SugarHoverDetailButton.class).isEmpty(), 10000);
        // Opens the detail page, which should pause the video and send stop_video.
        DeviceHost.views(SugarHoverDetailButton.class).get(0).performClick();
        // Exactly one detail card is shown, and it has loaded the detail page.
        assertEquals(Collections.singletonList("https://video.vendor.example/detail.html"),
                DeviceHost.views(SugarDetailCardView.class).stream().filter(View::isShown)
                        .map(v -> shadowOf((WebView) v).getLastLoadedUrl()).collect(Collectors.toList()));
        waitForBeacon("stop_video?impid=" + INTER + "-");
        DeviceHost.click("Close");
        waitForBeacon("resume_video?impid=" + INTER + "-");
        // Counts in Events add up over the flow, so the first play ends at one start and one
        // finish, and the replay at two.
        playToEnd(1);
        DeviceHost.click("Replay");
        playToEnd(2);
        DeviceHost.click("Close");
        close(ad);

        assertEquals(Arrays.asList("start " + INTER, "pause " + INTER, "resume " + INTER, "finish " + INTER + " true",
                "start " + INTER, "finish " + INTER + " true", "close " + INTER), events.take());
        // The replay sends no beacons again.
        DeviceHost.idleFor(500);
        assertEquals(1, beacons("start_video?impid=" + INTER + "-"));
        assertEquals(1, beacons("finish_video?impid=" + INTER + "-"));
    }

    /** Billboard. */
    private void billboardSoundButtonAndClose() {
        assertTrue(SugarSdk.getInstance().showBillboardAd(BILLBOARD, events));
        ActivityController<?> ad = open(GlossomBillboardAdActivity.class);
        DeviceHost.idleUntil(() -> events.has("start " + BILLBOARD), 10000);

        // The first sound button found; the same view is clicked twice.
        View sound = DeviceHost.views(SugarSoundButton.class).get(0);
        sound.performClick();
        // With 1100 ms between the clicks, the second click is taken as well, so soundOff follows
        // soundOn.
        DeviceHost.idleFor(1100);
        sound.performClick();
        // Closed through the SDK rather than through a button in the popup.
        SugarSdk.getInstance().closeBillboardAd();
        // The popup is gone.
        assertTrue(DeviceHost.views(SugarSoundButton.class).isEmpty());
        close(ad);

        assertEquals(Arrays.asList("start " + BILLBOARD, "soundOn " + BILLBOARD, "soundOff " + BILLBOARD,
                "close " + BILLBOARD), events.take());
        // Closing the billboard is expected to send a skip_video beacon.
        waitForBeacon("skip_video?impid=" + BILLBOARD + "-");
    }

    /** The skip button, and the failed reward when skipped. */
    private void skipButtonAfterDelaySkipsToEndCardWithoutReward() {
        assertTrue(SugarSdk.getInstance().showRewardVideo(REWARD_SKIP, events));
        ActivityController<?> ad = open(VeltaNexFullScreen.class);
        DeviceHost.idleUntil(() -> events.has("start " + REWARD_SKIP), 10000);
        View skip = DeviceHost.views(SugarSkipButton.class).get(0);
        // Hidden when the play starts; it appears within 5 s, before the 4-second video ends.
        assertFalse(skip.isShown());

        DeviceHost.idleUntil(skip::isShown, 5000);
        // An immediate second click is ignored.
        skip.performClick();
        skip.performClick();
        DeviceHost.click("Close");
        close(ad);

        // Skip, then close, then a failed reward, with no finish event in between.
        assertEquals(Arrays.asList("start " + REWARD_SKIP, "skip " + REWARD_SKIP, "close " + REWARD_SKIP,
                "reward " + REWARD_SKIP + " false"), events.take());
        // The sec parameter is expected to be exactly 1 here, the second recorded for the skip.
        waitForBeacon("skip_video?impid=" + REWARD_SKIP + "-\\d+&sec=1");
        DeviceHost.idleFor(500);
        assertEquals(1, beacons("skip_video?impid=" + REWARD_SKIP + "-"));
        // A skipped ad sends no finish beacon.
        assertEquals(0, beacons("finish_video?impid=" + REWARD_SKIP + "-"));
    }

    /** Reward video: the back key as the ad opens, before its hover-detail button is built. */
    private void backKeyAtOnceEndsTheAdWithoutReward() {
        assertTrue(SugarSdk.getInstance().showRewardVideo(REWARD_BACK, events));
        ActivityController<?> ad = open(VeltaNexFullScreen.class);
        // The activity finishes at once, as the back key would by default, before the video starts
        // or the hover-detail button exists.
        ad.get().finish();
        ad.pause().stop().destroy();
        DeviceHost.idleFor(500);
        // No start event: finish false, then close, then reward false.
        assertEquals(Arrays.asList("finish " + REWARD_BACK + " false", "close " + REWARD_BACK,
                "reward " + REWARD_BACK + " false"), events.take());
    }

    /** Starts the activity that the show call asked for. */
    private static ActivityController<?> open(Class<? extends Activity> type) {
        // getNextStartedActivity takes the next queued intent, so the class name check confirms
        // which activity the show call asked for.
        Intent intent = shadowOf(SugarSdk.getInstance().getActivity()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, using the SDK's own
        // intent and its extras.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The ad activity finished itself; the system then destroys it. */
    private static void close(ActivityController<?> ad) {
        // Fails the flow if the ad's own Close, or finish, did not end the activity.
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
    }

    /** Plays the video to its end; the end card's page finishes loading on the way. */
    private void playToEnd(int times) {
        DeviceHost.idleUntil(() -> events.count("start ") == times, 10000);
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> events.count("finish ") == times, 10000);
    }

    private static long beacons(String regex) {
        // Only "?" is escaped, so the rest of the argument stays a regex (such as \d+ in callers),
        // and the trailing .* allows any further query. For example, "start_video?impid=rewardA-"
        // becomes start_video\?impid=rewardA- followed by .* after the escaped host.
        String pattern = "GET beacon\\.vendor\\.example/" + regex.replace("?", "\\?") + ".*";
        return StandInServer.requests().stream().filter(r -> r.matches(pattern)).count();
    }

    private static void waitForBeacon(String regex) {
        // Waits for exactly one match, so a duplicate beacon would keep it waiting until the
        // timeout.
        DeviceHost.idleUntil(() -> beacons(regex) == 1, 10000);
    }

    /** What the app's listeners hear, in order. */
    static class Events implements GlosssomAdsBillboardAdListener, VeltaNexAdRewardListener {
        /**
         * A synchronized list, so that adds from callbacks and the test's reads do not interleave;
         * take locks it to copy and clear in one step.
         */
        private final List<String> list = Collections.synchronizedList(new ArrayList<>());

        /** The events heard so far, which are then forgotten. */
        List<String> take() {
            synchronized (list) {
                List<String> taken = new ArrayList<>(list);
                list.clear();
                return taken;
            }
        }

        boolean has(String event) {
            return list.contains(event);
        }

        long count(String prefix) {
            // Copies first, because the copy constructor's toArray call takes the list's lock,
            // whereas streaming the list itself would not.
            return new ArrayList<>(list).stream().filter(e -> e.startsWith(prefix)).count();
        }

        @Override public void onVeltaNexVideoStart(String zoneId) { list.add("start " + zoneId); }
        @Override public void onVeltaNexVideoPause(String zoneId) { list.add("pause " + zoneId); }
        @Override public void onVeltaNexVideoResume(String zoneId) { list.add("resume " + zoneId); }
        @Override public void onVeltaNexVideoSkip(String zoneId) { list.add("skip " + zoneId); }
        @Override public void onVeltaNexVideoFinish(String zoneId, boolean ok) { list.add("finish " + zoneId + " " + ok); }
        @Override public void onVeltaNexVideoClose(String zoneId) { list.add("close " + zoneId); }
        @Override public void onGlosssomAdsBillboardAdSoundOn(String zoneId) { list.add("soundOn " + zoneId); }
        @Override public void onGlosssomAdsBillboardAdSoundOff(String zoneId) { list.add("soundOff " + zoneId); }
        /**
         * The reward event records the zone and whether the reward succeeded, as "reward zone
         * true/false".
         */
        @Override public void onVeltaNexAdReward(VeltaNexAdReward reward) {
            list.add("reward " + reward.getZoneId() + " " + reward.isSuccess());
        }
    }
}
