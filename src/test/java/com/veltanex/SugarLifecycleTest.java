/*
 * Drives one activity through stop and restart and sends connectivity broadcasts, then checks
 * through ServerRecords and the SDK's readiness when the zone workers load and when the download
 * beacons go out. Six zones are set up on StandInServer, the SDK is configured once, and the test
 * waits for lz1 and lz2 before clearing the server's records. After that, each check sees only
 * requests made after the lifecycle or network change before it. The steps must run in this order,
 * because each phase relies on the readiness and the clock times left by the one before.
 */
package com.veltanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background / foreground and connectivity, as the program goes: the app's only activity
 * stops and starts again, and the system broadcasts each connectivity change.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarLifecycleTest {

    private static final String[] ZONES = {"lz1", "lz2", "lz3", "lz4", "lz5", "lz6"};

    private Activity activity;

    @Test
    public void backgroundAndOfflinePauseWorkersAndEvents() {
        StandInServer.start();
        for (int i = 0; i < ZONES.length; i++) {
            // The second argument alternates between 1 and 2: i = 0 (lz1) gives 1, i = 1 (lz2)
            // gives 2, and so on up to lz6, which gets 2.
            StandInServer.addZone(ZONES[i], i % 2 == 0 ? 1 : 2);
        }
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        activity = app.get();
        SugarSdk sdk = SugarSdk.getInstance();
        sdk.configure(activity, "", "app-life", ZONES);
        DeviceHost.idleUntil(() -> sdk.isReady("lz1") && sdk.isReady("lz2"), 20000);
        // Read while the initial network is still active, so that the same network can be reported
        // again after each offline step.
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Forgets the initial loads, so that the emptiness checks below count only requests made
        // after this point.
        StandInServer.clear();

        // in the background a reconnect is only noted: the idle workers lz3 and lz4 stay idle
        app.pause().stop();
        connectivity(online);
        // One second of idle time lets any work started by the broadcast run before the check that
        // lz3 sent no load.
        DeviceHost.idleFor(1000);
        assertTrue(ServerRecords.loadAds("lz3").isEmpty());
        // in the foreground they load at once, and the 5-second rounds start again
        long resumedAt = SystemClock.uptimeMillis();
        app.restart().resume();
        DeviceHost.idleUntil(() -> sdk.isReady("lz3") && sdk.isReady("lz4"), 20000);

        // offline, the next round does not start lz5 and lz6
        connectivity(null);
        // Offline, the clock is run past resumedAt + 6000, which is beyond one 5-second round; lz5
        // having no load request shows that the round was skipped.
        DeviceHost.idleUntil(() -> SystemClock.uptimeMillis() > resumedAt + 6000, 20000);
        assertTrue(ServerRecords.loadAds("lz5").isEmpty());
        // online they load at once; the app goes to the background while those requests are out
        connectivity(online);
        // Stopping right after the reconnect puts the app in the background while the lz5 and lz6
        // requests and downloads are still out.
        app.pause().stop();
        DeviceHost.idleUntil(() -> sdk.isReady("lz5") && sdk.isReady("lz6"), 20000);
        // The extra 500 ms gives any beacon that would go out in the background time to be
        // recorded before the negative check.
        DeviceHost.idleFor(500);
        // the videos came, but the download beacons wait for the foreground
        assertTrue(ServerRecords.recorded("GET video.vendor.example/lz5-"));
        assertFalse(ServerRecords.recorded("beacon.vendor.example/dlstart_video?impid=lz5-"));
        long foreground = SystemClock.uptimeMillis();
        app.restart().resume();
        DeviceHost.idleUntil(() -> ServerRecords.recorded("beacon.vendor.example/dlfinish_video?impid=lz5-")
                && ServerRecords.recorded("beacon.vendor.example/dlfinish_video?impid=lz6-"), 20000);

        // a drop shorter than a round, halfway between rounds, leaves one round: the next is 5 s on
        DeviceHost.idleUntil(() -> (SystemClock.uptimeMillis() - foreground) % 5000 >= 2500, 6000);
        connectivity(null);
        connectivity(online);
        long reconnected = SystemClock.uptimeMillis();
        StandInServer.clear();
        // Ends lz1's wait now, so any round that ran before reconnected + 4500 would have loaded
        // it and made the check below fail.
        SugarWorkerManager.workerIdle("lz1");
        DeviceHost.idleUntil(() -> SystemClock.uptimeMillis() > reconnected + 4500, 10000);
        assertTrue(ServerRecords.loadAds("lz1").isEmpty());
        // lz1 is then expected to load at the round 5 s after the reconnect.
        ServerRecords.awaitLoadAd("lz1");
    }

    /** The system's connectivity broadcast, with the active network it reports (null: none). */
    private void connectivity(NetworkInfo active) {
        // Needs the activity field to be set first, because the ConnectivityManager is taken from
        // it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's receivers on the main looper before returning, so the caller's next
        // step already sees the SDK's reaction.
        ShadowLooper.idleMainLooper();
    }
}
