import android.app.Activity;

import com.veltanex.sdk.VeltaNexFullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceHost;
import jp.tjkapp.adfurikunsdk.moviereward.unityplugin.AdfurikunMovieInterController;
import jp.tjkapp.adfurikunsdk.moviereward.unityplugin.AdfurikunMovieNativeAdViewController;
import jp.tjkapp.adfurikunsdk.moviereward.unityplugin.AdfurikunMovieRewardController;
import jp.tjkapp.adfurikunsdk.moviereward.unityplugin.AdfurikunUnityManager;
import jp.tjkapp.adfurikunsdk.moviereward.unityplugin.UnityMovieListener;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part for the Unity bridge: start the SDK, play a reward and an interstitial video,
 * then a native ad view inside the game's screen. Every callback and Unity message is printed.
 * Run: mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    static final String REWARD_APP = "unity-reward", INTER_APP = "unity-inter", NATIVE_APP = "unity-native";
    static final String REWARD_ZONE = "zone-reward", INTER_ZONE = "zone-inter", FEED_ZONE = "zone-feed";
    /**
     * Each placement below receives this same comma-separated list of all three zones.
     */
    static final String ALL_ZONES = REWARD_ZONE + "," + INTER_ZONE + "," + FEED_ZONE;

    /** Every line printed, so the game can wait for what reached it. */
    final List<String> lines = new CopyOnWriteArrayList<>();

    @Test
    public void run() {
        // Kept so the original stream can be put back once the run is done.
        PrintStream out = System.out;
        // Autoflush is on, and only println(String) is overridden, so text written through print
        // or other println overloads is echoed but never recorded.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                // Recorded before echoing; the list is copy-on-write, so seen() can iterate it
                // while new lines are being added.
                lines.add(line);
                super.println(line);
            }
        });
        StandInServer.start();
        StandInServer.addZone(REWARD_ZONE, 1);
        StandInServer.addZone(INTER_ZONE, 2);
        StandInServer.addZone(FEED_ZONE, 4);
        StandInServer.addPlacement(REWARD_APP, 13, "net-app", REWARD_ZONE, ALL_ZONES, 30);
        StandInServer.addPlacement(INTER_APP, 14, "net-app", INTER_ZONE, ALL_ZONES, 30);
        StandInServer.addPlacement(NATIVE_APP, 15, "net-app", FEED_ZONE, ALL_ZONES, 30);
        DeviceHost.mediaDuration(3000);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

        // The manager is initialized with the game activity before any controller is.
        AdfurikunUnityManager.initialize(game.get(), "player-1");
        UnityMovieListener listener = new UnityMovieListener() {
            public void onPrepareSuccess(String appId) { print("onPrepareSuccess " + appId); }
            public void onStartPlaying(String appId, String key) { print("onStartPlaying " + appId + " " + key); }
            public void onFinishedPlaying(String appId, String key) { print("onFinishedPlaying " + appId + " " + key); }
            public void onFailedPlaying(String appId, String key) { print("onFailedPlaying " + appId + " " + key); }
            public void onAdClose(String appId, String key) { print("onAdClose " + appId + " " + key); }
        };
        AdfurikunMovieRewardController.initialize(game.get(), REWARD_APP, listener);
        AdfurikunMovieInterController.initialize(game.get(), INTER_APP, listener);
        // Both full-screen controllers must report prepare success before either is played.
        DeviceHost.idleUntil(() -> seen("onPrepareSuccess " + REWARD_APP) && seen("onPrepareSuccess " + INTER_APP), 60000);

        print("isPrepared " + REWARD_APP + " " + AdfurikunMovieRewardController.isPrepared(REWARD_APP));
        AdfurikunMovieRewardController.play(REWARD_APP);
        // Each play is followed at once by playFullScreen, which waits for the start request that
        // play made.
        playFullScreen(game, REWARD_APP);

        print("isPrepared " + INTER_APP + " " + AdfurikunMovieInterController.isPrepared(INTER_APP));
        AdfurikunMovieInterController.play(INTER_APP);
        playFullScreen(game, INTER_APP);

        // Native ad view: shown at x, y, w, h inside the UnityLayout root over the game's screen.
        AdfurikunMovieNativeAdViewController.initialize(game.get(), NATIVE_APP);
        // Gives the native controller a short idle between initialize and load.
        DeviceHost.idleFor(100);
        AdfurikunMovieNativeAdViewController.load(NATIVE_APP);
        // The native view has no listener here; its progress is seen only in SDK-printed lines of
        // the form stateName:...;appID:..., which the recording stream captures.
        DeviceHost.idleUntil(() -> seen("stateName:LoadFinish;appID:" + NATIVE_APP), 60000);
        AdfurikunMovieNativeAdViewController.show(NATIVE_APP, 0, 100, 320, 180);
        // Play is issued after show, and the wait below needs the PlayStart state line for this
        // app id.
        AdfurikunMovieNativeAdViewController.play(NATIVE_APP);
        DeviceHost.idleUntil(() -> seen("stateName:PlayStart;appID:" + NATIVE_APP), 10000);
        // Called after PlayStart, so the page finishes while the native video plays.
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> seen("stateName:PlayFinish;appID:" + NATIVE_APP), 30000);
        DeviceHost.idleFor(1000);
        // Takes no app id, so it applies to the controller as a whole rather than one placement.
        AdfurikunMovieNativeAdViewController.onDestroy();
        DeviceHost.idleFor(100);
        print("done");
        // Restores the stream saved at the start.
        System.setOut(out);
    }

    /** Drives the full-screen ad that play started: surface, end card page, end, "Close". */
    void playFullScreen(ActivityController<Activity> game, String appId) {
        // The ad's activity exists only once the game has recorded a start request for it, so
        // launching before this would open a screen that play never asked for.
        DeviceHost.idleUntil(() -> shadowOf(game.get()).peekNextStartedActivity() != null, 10000);
        ActivityController<VeltaNexFullScreen> ad = DeviceHost.launch(game, VeltaNexFullScreen.class);
        print("started " + ad.get().getLocalClassName());
        // The listener prints "onStartPlaying <appId> <key>", and seen() matches that by
        // substring, so the unknown key does not matter.
        DeviceHost.idleUntil(() -> seen("onStartPlaying " + appId), 10000);
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> seen("onFinishedPlaying " + appId), 30000);
        DeviceHost.click("Close");
        // The close click must yield the close callback and leave the ad activity finishing before
        // control returns to the game.
        DeviceHost.idleUntil(() -> seen("onAdClose " + appId) && ad.get().isFinishing(), 10000);
        DeviceHost.back(ad, game);
    }

    boolean seen(String text) {
        // Substring match anywhere in a line, so the "[game] " prefix and the text after the app
        // id are ignored.
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    static void print(String line) {
        // The "[game] " prefix marks lines from this test; the SDK's own state lines have none.
        System.out.println("[game] " + line);
    }
}
