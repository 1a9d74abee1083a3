/*
 * Runs the Unity-facing native ad view controller end to end under Robolectric, against
 * StandInServer and DeviceHost. Standard output is wrapped so every callback line that
 * UnityPlayer.UnitySendMessage prints lands in messages, and StandInServer records every HTTP
 * request, which sent counts by substring. The test waits on both with DeviceHost.idleUntil. Each
 * step relies on the state the one before left (loaded, shown, played, closed, reloaded,
 * re-initialized), so the steps cannot be reordered on their own.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veltanex.view.SugarAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.DeviceHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityNativeAdViewTest {

    /**
     * Must match the line UnityPlayer.UnitySendMessage prints for this game object and method,
     * trailing space included; what follows it is the bare message.
     */
    private static final String TO_UNITY = "UnitySendMessage AdfurikunMovieNativeAdViewUtility.MovieNativeAdViewCallback ";
    /**
     * Matched against recorded request lines; the closing quote keeps requests for NX, whose body
     * holds "app_id":"NX", from counting as N.
     */
    private static final String FOR_N = "\"app_id\":\"N\"";
    /**
     * Filled from whatever thread prints and read by the test thread, hence the synchronized list.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    /** The native ad view: what reaches Unity through UnitySendMessage (the stand-in prints it), and where the view goes. */
    @Test
    public void nativeAdViewFromUnity() throws InterruptedException {
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line.startsWith(TO_UNITY)) {
                    // For example a printed line ending in "MovieNativeAdViewCallback
                    // stateName:LoadFinish;appID:N;adnetworkKey:;" is stored as
                    // "stateName:LoadFinish;appID:N;adnetworkKey:;".
                    messages.add(line.substring(TO_UNITY.length()));
                }
                super.println(line);
            }
        });
        StandInServer.start();
        StandInServer.addZone("zn", 4);
        // Placement N gets a 3 s no-fill interval, which the 3.5 s wait in assertNoneForN is sized
        // against; no placement is added for NX, so its settings request gets the server's 404.
        StandInServer.addPlacement("N", 15, "net", "zn", "zn", 3);
        DeviceHost.mediaDuration(1500);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdfurikunUnityManager.initialize(activity, "u1");
        // Unity calls from its own thread: a load right after initialize is not lost
        Thread unity = new Thread(() -> {
            AdfurikunMovieNativeAdViewController.initialize(activity, "N");
            AdfurikunMovieNativeAdViewController.initialize(activity, "NX"); // no placement settings
            AdfurikunMovieNativeAdViewController.load("N");
            AdfurikunMovieNativeAdViewController.load("NX");
        });
        unity.start();
        unity.join();
        DeviceHost.idleUntil(() -> messages.contains("stateName:LoadFinish;appID:N;adnetworkKey:;"), 30000);
        DeviceHost.idleUntil(() -> messages.contains("stateName:LoadError;appID:NX;adnetworkKey:0;"), 10000);
        AdfurikunMovieNativeAdViewController.play("NX");
        DeviceHost.idleUntil(() -> messages.contains("stateName:PlayFail;appID:NX;adnetworkKey:1;"), 10000); // NO_AD

        // Coordinates are floats; the asserts below show left and top cut down (10.9 to 10) while
        // width and height round (240.4 to 240, 135.6 to 136).
        AdfurikunMovieNativeAdViewController.show("N", 10.9f, 20f, 240.4f, 135.6f);
        DeviceHost.idleFor(100);
        View root = activity.getWindow().getDecorView().findViewWithTag("AdfurikunMoiveNativeViewRoot");
        View view = root.findViewWithTag("AdfurikunMoiveNativeView_N");
        assertSame(root, view.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals("10 20 240 136", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertEquals(View.VISIBLE, view.getVisibility());

        AdfurikunMovieNativeAdViewController.startAutoReload("N");
        AdfurikunMovieNativeAdViewController.play("N");
        DeviceHost.idleUntil(() -> messages.contains("stateName:PlayStart;appID:N;adnetworkKey:;"), 10000);
        View ad = ((ViewGroup) view).getChildAt(0);
        assertTrue(ad instanceof SugarAdView);
        assertEquals("240x136", ad.getWidth() + "x" + ad.getHeight());
        AdfurikunMovieNativeAdViewController.pause("N");
        // Pausing must send the stop_video beacon exactly once; resuming below likewise sends
        // resume_video once.
        DeviceHost.idleUntil(() -> sent("/stop_video?") == 1, 5000);
        DeviceHost.idleFor(2000); // the 1.5 s video would end
        assertFalse(messages.toString().contains("PlayFinish"));
        AdfurikunMovieNativeAdViewController.play("N");
        DeviceHost.idleUntil(() -> sent("/resume_video?") == 1, 5000);
        DeviceHost.finishPages();
        DeviceHost.idleUntil(() -> messages.contains("stateName:PlayFinish;appID:N;adnetworkKey:true;"), 10000);
        DeviceHost.click("Close");
        DeviceHost.idleUntil(() -> ad.getParent() == null, 5000);

        // The queue is empty now, so N sends no-fill every 3 s until onPause; onResume restarts it.
        AdfurikunMovieNativeAdViewController.onPause();
        assertNoneForN();
        AdfurikunMovieNativeAdViewController.onResume();
        DeviceHost.idleUntil(() -> sent(FOR_N) > 0, 10000);

        // Auto reload: the next ad (loaded after the network's 60 s wait) plays by itself.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // The count reaches 2 only when the reloaded ad starts by itself, since play was called
        // once for N; idling the main looper 61 s moves its clock past the 60 s wait.
        DeviceHost.idleUntil(() -> messages.stream().filter(m -> m.equals("stateName:PlayStart;appID:N;adnetworkKey:;")).count() == 2, 20000);

        AdfurikunMovieNativeAdViewController.hide("N");
        DeviceHost.idleFor(100);
        // Hiding detaches the view from the root instead of changing its visibility, and showing
        // again re-attaches the same view object.
        assertNull(view.getParent());

        AdfurikunMovieNativeAdViewController.show("N", 0, 0, 320, 180);
        DeviceHost.idleFor(100);
        assertSame(root, view.getParent());

        // initialized again, N shows its new view in place of the old one
        AdfurikunMovieNativeAdViewController.initialize(activity, "N");
        AdfurikunMovieNativeAdViewController.show("N", 0, 0, 320, 180);
        DeviceHost.idleFor(100);
        View newView = root.findViewWithTag("AdfurikunMoiveNativeView_N");
        assertNotSame(view, newView);
        assertNull(view.getParent());
        AdfurikunMovieNativeAdViewController.onDestroy();
        assertNoneForN();
        assertNull(newView.getParent());
    }

    private static long sent(String part) {
        // Counts only requests recorded since the last clear; requests() returns a copy taken
        // under the list's lock, so server threads adding lines do not change the stream
        // mid-count.
        return StandInServer.requests().stream().filter(r -> r.contains(part)).count();
    }

    /** Nothing more is sent for N (after what was in flight). */
    private static void assertNoneForN() {
        DeviceHost.idleFor(1000);
        // The 1 s idle lets requests already in flight land before clear drops them; the 3.5 s
        // after it exceeds the 3 s no-fill interval, so a timer still running would have sent at
        // least one request for N.
        StandInServer.clear();
        DeviceHost.idleFor(3500);
        assertEquals(0, sent(FOR_N));
    }
}
