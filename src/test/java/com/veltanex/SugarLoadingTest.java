/*
 * Checks that the configured zones' workers request ads carrying the device's ad settings and
 * download each video into the cache dir. It also checks that each video is recorded as ready in
 * the asset list file and that availability listeners are told of each change. The static heard
 * list is filled by the listener added in method a and read again in method b, so b depends on a
 * having run first under NAME_ASCENDING. Method b drives lz1's worker by hand and checks that an
 * ad the zone holds is named in the request and keeps the zone ready without a second download.
 */
package com.veltanex;

import android.app.Activity;
import android.provider.Settings;

import com.veltanex.config.SugarConfig;
import com.veltanex.listener.VeltaNexAdAvailabilityListener;

import host.DeviceHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Loading and availability. One configure per JVM: the first method configures six zones,
 * of which two load at first; the second loads one of them again.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SugarLoadingTest {

    private static final String[] ZONES = {"lz1", "lz2", "lz3", "lz4", "lz5", "lz6"};

    /** What the availability listener heard, "zone=available". */
    private static final List<String> heard = new ArrayList<>();

    /**
     * Keeps one zone's events in the order they were heard; the "=" after the id stops lz1 from
     * also matching an id such as lz10.
     */
    private static List<String> heard(String zoneId) {
        return heard.stream().filter(event -> event.startsWith(zoneId + "=")).collect(Collectors.toList());
    }

    @Test
    public void a_workersRequestAdsDownloadVideosAndReportAvailabilityOncePerChange() throws Exception {
        StandInServer.start();
        for (int i = 0; i < ZONES.length; i++) {
            StandInServer.addZone(ZONES[i], i % 2 == 0 ? 1 : 2);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android secure settings that the request is expected to carry: advertising_id becomes
        // ad_id, and limit_ad_tracking 1 becomes lat 1.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "load-ad-id");
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        SugarSdk sdk = SugarSdk.getInstance();
        sdk.addAdAvailabilityListener((zoneId, available) -> heard.add(zoneId + "=" + available));

        sdk.configure(activity, "", "app-load", ZONES);
        DeviceHost.idleUntil(() -> heard.contains("lz1=true") && heard.contains("lz2=true"), 20000);

        // The first recorded load for lz1; its impids array is empty because the zone held no ad
        // yet.
        JSONObject body = ServerRecords.loadAds("lz1").get(0);
        assertEquals("app-load", body.getString("app_id"));
        assertEquals("load-ad-id", body.getString("ad_id"));
        assertEquals(1, body.getInt("lat"));
        assertEquals("Android", body.getString("os"));
        assertEquals("1.8.1", body.getString("sdk_ver"));
        // The same version as one number: 1 * 10000 + 8 * 100 + 1 = 10801.
        assertEquals(10801, body.getInt("sdk_ver_num"));
        assertFalse(body.getString("ua").isEmpty());
        assertEquals(SugarConfig.DEVICE_PRODUCT_MODE, body.getInt("test_mode"));
        assertEquals(0, body.getJSONArray("impids").length());

        // each video is in the cache dir, and the asset list on file names it as ready for its zone
        List<String> assets = Files.readAllLines(new File(activity.getCacheDir(), "veltanex_asset_list.l").toPath());
        // Two lines, one for each zone that has loaded (lz1 and lz2).
        assertEquals(2, assets.size());
        for (String line : assets) {
            JSONObject asset = new JSONObject(line);
            String zoneId = asset.getJSONArray("zone_ids").getString(0);
            assertTrue(asset.getString("url").startsWith("https://video.vendor.example/" + zoneId + "-"));
            assertEquals(SugarConfig.SUGAR_ASSET_STATUS_READY, asset.getInt("status"));
            File movie = new File(asset.getString("dir"), "movie.mp4");
            assertTrue(movie.getPath().startsWith(activity.getCacheDir().getPath()));
            assertEquals(32, movie.length()); // the stand-in's video
        }

        // not playable once the ads came, playable once their videos did
        assertEquals(List.of("lz1=false", "lz1=true"), heard("lz1"));
        // lz3 has not loaded yet, so only the first two zones are ready.
        assertTrue(sdk.isReady("lz1"));
        assertFalse(sdk.isReady("lz3"));

        // the same availability again is not told, unless a listener was added since
        sdk.notifyAdAvailabilityChange("lz1", true);
        // Still 2: lz1 was already true for this listener, so the repeated call told it nothing.
        assertEquals(2, heard("lz1").size());
        List<String> second = new ArrayList<>();
        sdk.addAdAvailabilityListener((zoneId, available) -> second.add(zoneId + "=" + available));
        // After an add, the same value is told to every listener again: second receives lz1=true
        // and heard grows to 3.
        sdk.notifyAdAvailabilityChange("lz1", true);
        assertEquals(List.of("lz1=true"), second);
        assertEquals(3, heard("lz1").size());
        // a listener may take itself off when told, and the others are still told
        sdk.addAdAvailabilityListener(new VeltaNexAdAvailabilityListener() {
            @Override
            public void onVeltaNexAdAvailabilityChange(String zoneId, boolean available) {
                sdk.removeAdAvailabilityListener(this);
            }
        });
        sdk.addAdAvailabilityListener((zoneId, available) -> second.add(zoneId + "=" + available));
        // Removing a listener from inside its own callback must not stop the others: heard reaches
        // 4, and second reaches 3 because two of its listeners are now registered.
        sdk.notifyAdAvailabilityChange("lz1", true);
        assertEquals(4, heard("lz1").size());
        assertEquals(3, second.size());

        // workers take turns: when lz1's wait ends, the next worker after lz2 is still lz3
        SugarWorkerManager.workerIdle("lz1");
        // lz1 is idle and comes earlier in ZONES, yet the rotation continues after the last
        // started worker, lz2.
        assertEquals("lz3", SugarWorkerManager.getInstance().getNextWorker().getZoneId());
    }

    /** The next load of a ready zone names its ad, which the response plays again. */
    @Test
    public void b_aReadyZoneStaysReadyAcrossItsNextLoad() throws Exception {
        SugarSdk sdk = SugarSdk.getInstance();
        // A fresh activity for this method, because Robolectric renews the environment for each
        // method while the SDK keeps its single instance.
        sdk.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        StandInServer.clear();
        // The count before the reload; an equal count at the end shows that the ready zone told
        // listeners nothing new.
        int told = heard("lz1").size();
        SugarWorker worker = SugarWorkerManager.getWorker("lz1");

        SugarWorkerManager.workerIdle("lz1"); // its load interval is over
        SugarWorkerManager.runWorker(worker);
        // Idles until the worker is back in WAIT, which marks that this load has completed.
        DeviceHost.idleUntil(() -> worker.getStatus() == SugarWorker.Status.WAIT, 20000);

        // The request names the held ad in impids: exactly one entry, prefixed with lz1-.
        JSONArray held = ServerRecords.loadAds("lz1").get(0).getJSONArray("impids");
        assertEquals(1, held.length());
        assertTrue(held.getString(0).startsWith("lz1-"));
        assertTrue(sdk.isReady("lz1"));
        assertEquals(List.of(held.getString(0)), worker.getPlayableAdIds());
        assertEquals(told, heard("lz1").size());
        // No video GET since clear(), so the held ad's video is used as it is, with no new
        // download.
        assertFalse(ServerRecords.recorded("GET video.vendor.example/"));
    }
}
