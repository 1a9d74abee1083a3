import android.app.Activity;

import com.veltanex.SugarSdk;
import com.veltanex.listener.GlosssomAdsBillboardAdListener;
import com.veltanex.sdk.GlossomBillboardAdActivity;
import com.veltanex.sdk.VeltaNexFullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.DeviceHost;
import standin.StandInServer;

/**
 * An app's part for the ad-network client: configure SugarSdk with a reward and a billboard zone,
 * wait until both are ready, play the reward video to its end, then show and close a billboard.
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    static final String REWARD = "reward-zone";
    static final String BILLBOARD = "billboard-zone";

    /**
     * Written only by listener callbacks and read only by idleUntil conditions; started, finished
     * and closed serve both ads in turn.
     */
    boolean started;
    boolean finished;
    boolean closed;
    boolean rewarded;

    @Test
    public void run() {
        StandInServer.start();
        StandInServer.addZone(REWARD, 1);
        StandInServer.addZone(BILLBOARD, 3);
        DeviceHost.mediaDuration(3000);
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();

        SugarSdk sdk = SugarSdk.getInstance();
        sdk.setCustomID("player-42");
        sdk.setUserAttribute("level", 7);
        sdk.setUserAttribute("country", "JP");
        sdk.setUserAttribute("vip", true);
        // Every availability change is printed, so the log shows each zone turning ready or not
        // ready.
        sdk.addAdAvailabilityListener((zoneId, ok) -> print("availability " + zoneId + " " + ok));
        sdk.setSugarAdRewardListener(reward -> {
            print("reward " + reward.getZoneId() + " success=" + reward.isSuccess());
            rewarded = true;
        });
        // The second argument is assembled around the REWARD zone id, so renaming that constant
        // changes the string configure receives.
        sdk.configure(app.get(), "app_name:Demo,bid_floor_" + REWARD + ":120", "demo-app", REWARD, BILLBOARD);
        print("configured " + sdk.isConfigured());
        // Showing is only attempted once both zones report ready; the condition is polled until it
        // holds.
        DeviceHost.idleUntil(() -> sdk.isReady(REWARD) && sdk.isReady(BILLBOARD), 60000);
        print("ready " + REWARD + " and " + BILLBOARD);
        StandInServer.requests().stream().filter(r -> r.contains("\"zone_id\":\"" + REWARD + "\"")).findFirst()
                .ifPresent(r -> print("ad request " + r));

        // Reward video: the end card page must finish loading while the video plays.
        print("showRewardVideo " + sdk.showRewardVideo(REWARD, listener()));
        ActivityController<VeltaNexFullScreen> full = start(app, VeltaNexFullScreen.class);
        DeviceHost.idleUntil(() -> started, 10000);
        // Called only after the start callback, so the page finishes while the video is already
        // running and before the wait for the finish callback.
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> finished, 30000);
        DeviceHost.click("Close");
        // The close click must produce both the close callback and the reward callback, and the
        // full-screen activity must be finishing, before control returns to the app.
        DeviceHost.idleUntil(() -> closed && rewarded && full.get().isFinishing(), 10000);
        DeviceHost.back(full, app);

        // Billboard: its view is a popup window over the app.
        started = finished = closed = false;
        print("showBillboardAd " + sdk.showBillboardAd(BILLBOARD, listener()));
        ActivityController<GlossomBillboardAdActivity> billboard = start(app, GlossomBillboardAdActivity.class);
        DeviceHost.idleUntil(() -> started, 10000);
        // Keeps the billboard on screen for a while before the app closes it.
        DeviceHost.idleFor(1500);
        print("closeBillboardAd");
        // Closed from the app's side through the SDK, not by a click, and the wait below then
        // needs the close callback and a finishing billboard activity.
        sdk.closeBillboardAd();
        DeviceHost.idleUntil(() -> closed && billboard.get().isFinishing(), 10000);
        DeviceHost.back(billboard, app);
        DeviceHost.idleFor(1000);
        print("done");
    }

    <T extends Activity> ActivityController<T> start(ActivityController<Activity> app, Class<T> type) {
        // Launches the SDK screen the preceding show call asked for, on top of the app activity.
        ActivityController<T> ad = DeviceHost.launch(app, type);
        print("started " + ad.get().getLocalClassName());
        return ad;
    }

    /**
     * Each call builds a new listener, but all of them set the same test fields, so only one ad
     * may be in progress at a time.
     */
    GlosssomAdsBillboardAdListener listener() {
        return new GlosssomAdsBillboardAdListener() {
            public void onVeltaNexVideoStart(String zoneId) { print("start " + zoneId); started = true; }
            public void onVeltaNexVideoPause(String zoneId) { print("pause " + zoneId); }
            public void onVeltaNexVideoResume(String zoneId) { print("resume " + zoneId); }
            public void onVeltaNexVideoSkip(String zoneId) { print("skip " + zoneId); }
            public void onVeltaNexVideoFinish(String zoneId, boolean ok) { print("finish " + zoneId + " " + ok); finished = true; }
            public void onVeltaNexVideoClose(String zoneId) { print("close " + zoneId); closed = true; }
            public void onGlosssomAdsBillboardAdSoundOn(String zoneId) { print("sound on " + zoneId); }
            public void onGlosssomAdsBillboardAdSoundOff(String zoneId) { print("sound off " + zoneId); }
        };
    }

    /**
     * The "[app]" prefix separates these lines from anything the SDK prints.
     */
    static void print(String line) {
        System.out.println("[app] " + line);
    }
}
