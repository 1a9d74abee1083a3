/*
 * Drives the shared SugarSdk singleton through its setters and configure, then checks the requests
 * recorded by StandInServer and read through ServerRecords. State carries from test to test: the
 * custom ID and attributes set in b show up in the requests that c's successful configure leads
 * to. So b must run before c, and every rejected call must come before the one success.
 */
package com.veltanex;

import android.app.Activity;
import android.provider.Settings;

import com.veltanex.config.SugarConfig;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * configure, and the custom ID, user attributes, test device and test mode.
 * configure accepts one successful call per JVM, so the methods run in name order: the rejected
 * calls, then the user data, then the call that succeeds and the requests it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SugarSdkConfigureTest {

    @Test
    public void a_rejectedCallsLeaveTheSdkUnconfigured() {
        // getInstance returns the same object in every test, so whatever is set on it here is
        // still there in b and c.
        SugarSdk sdk = SugarSdk.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The other arguments have the shape that succeeds in c, so the null activity alone causes
        // this rejection.
        sdk.configure(null, "", "app", "z1");
        assertFalse(sdk.isConfigured());

        // Under this ShadowBuild manufacturer and model, the same call is rejected. The reset puts
        // back the default build values so the later calls are not affected.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTHWI");
        sdk.configure(activity, "", "app", "z1");
        assertFalse(sdk.isConfigured());
        ShadowBuild.reset();

        // the limit counts the list as given, duplicates included
        sdk.configure(activity, "", "app", "z1", "z2", "z3", "z4", "z5", "z6", "z7", "z8", "z9", "z10", "z1");
        // Eleven entries, ten distinct: the call is rejected on the raw count. In c, by contrast,
        // a duplicate inside an accepted list is only logged and skipped.
        assertFalse(sdk.isConfigured());

        // An empty list of zone IDs is rejected.
        sdk.configure(activity, "", "app");
        assertFalse(sdk.isConfigured());

        // A single ID one character over MAX_ZONE_ID_LENGTH rejects the whole call, even though z1
        // alone would pass. In c, an ID of exactly the maximum is accepted.
        sdk.configure(activity, "", "app", "z1", "x".repeat(SugarSdk.MAX_ZONE_ID_LENGTH + 1));
        assertFalse(sdk.isConfigured());
    }

    @Test
    public void b_customIdAndUserAttributesAreCheckedAndTyped() {
        SugarSdk sdk = SugarSdk.getInstance();
        // An empty ID and one over MAX_CUSTOM_ID_LENGTH both leave getCustomID null, while exactly
        // the maximum is kept whole.
        sdk.setCustomID("");
        assertNull(sdk.getCustomID());
        sdk.setCustomID("c".repeat(SugarSdk.MAX_CUSTOM_ID_LENGTH + 1));
        assertNull(sdk.getCustomID());
        sdk.setCustomID("c".repeat(SugarSdk.MAX_CUSTOM_ID_LENGTH));
        assertEquals(SugarSdk.MAX_CUSTOM_ID_LENGTH, sdk.getCustomID().length());
        // This value stays on the singleton and is expected as custom_id in c's ad requests.
        sdk.setCustomID("user-1");

        sdk.setUserAttribute("age", 30);
        sdk.setUserAttribute("score", 2.5);
        sdk.setUserAttribute("since", 1700000000000L);
        sdk.setUserAttribute("vip", true);
        // A null key is ignored without throwing.
        sdk.setUserAttribute(null, "ignored");
        assertEquals(30, sdk.getUserAttributeAsInt("age"));
        assertEquals(2.5, sdk.getUserAttributeAsDouble("score"), 0);
        assertEquals(1700000000000L, sdk.getUserAttributeAsLong("since"));
        // The Boolean is read back through the untyped getter, which returns the stored object
        // itself.
        assertEquals(Boolean.TRUE, sdk.getUserAttribute("vip"));
        // another type or no value gives 0 or null
        assertEquals(0, sdk.getUserAttributeAsLong("age"));
        // The getters do not convert between types: the double 2.5 read as an int gives 0, not 2.
        assertEquals(0, sdk.getUserAttributeAsInt("score"));
        assertNull(sdk.getUserAttributeAsString("age"));
        assertEquals(0, sdk.getUserAttributeAsInt("missing"));
        assertNull(sdk.getUserAttribute("missing"));
    }

    @Test
    public void c_configuredZonesRequestAdsWithTheOptionsUserDataAndTestMode() throws Exception {
        // Starts the server whose recorded requests ServerRecords waits on below.
        StandInServer.start();
        StandInServer.addZone("z1", 1);
        StandInServer.addZone("z2", 2);
        StandInServer.addZone("z3", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This advertising ID is what addTestDevice later matches against.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "device-ad-id");
        SugarSdk sdk = SugarSdk.getInstance();
        // Test mode is set before configure, so the very first requests already carry it.
        sdk.setTest(true);
        String longestZone = "L".repeat(SugarSdk.MAX_ZONE_ID_LENGTH);

        // Options are comma-separated key:value pairs. The second z1 is logged and skipped, which
        // leaves z1, z2, z3 and the longest allowed ID. bid_floor_z9 names a zone that is not
        // configured, so it is dropped.
        sdk.configure(activity, "app_name:MyApp,bid_floor_z1:120,bid_floor_z9:50", "app-c", "z1", "z2", "z1", "z3", longestZone);
        assertTrue(sdk.isConfigured());
        assertTrue(ShadowLog.getLogsForTag("VeltaNex").stream().anyMatch(log -> log.msg.contains("duplicate zone ID ignored, zone=z1")));
        // An ID of exactly MAX_ZONE_ID_LENGTH gets a worker.
        assertNotNull(sdk.getWorker(longestZone));
        // bid_floor_ is taken only for a configured zone
        assertFalse(sdk.getClientOptionMap().containsKey("bid_floor_z9"));

        // two workers run at first, z1 and z2, in test mode
        JSONObject z1 = ServerRecords.awaitLoadAd("z1");
        JSONObject z2 = ServerRecords.awaitLoadAd("z2");
        assertEquals("app-c", z1.getString("app_id"));
        assertEquals("MyApp", z1.getString("app_name"));
        // z1's floor option 120 is sent as the string "120" under bid_floor. z2 had no floor
        // option, so its request has no bid_floor field.
        assertEquals("120", z1.getString("bid_floor"));
        assertFalse(z2.has("bid_floor"));
        // custom_id and user_attributes come from b, which shows they persisted on the singleton.
        assertEquals("user-1", z1.getString("custom_id"));
        JSONObject attributes = z1.getJSONObject("user_attributes");
        assertEquals(30, attributes.getInt("age"));
        assertEquals(2.5, attributes.getDouble("score"), 0);
        assertEquals(SugarConfig.DEVICE_TEST_MODE, z1.getInt("test_mode"));

        // a device added as a test device asks for test ads with test mode off; z3 runs at the next round
        sdk.setTest(false);
        // Test mode is now off, yet z3's request still carries DEVICE_TEST_MODE, because the
        // advertising ID set above is now listed as a test device.
        sdk.addTestDevice("device-ad-id");
        assertEquals(SugarConfig.DEVICE_TEST_MODE, ServerRecords.awaitLoadAd("z3").getInt("test_mode"));

        // A second configure leaves the SDK configured but adds nothing: no worker exists for z9.
        sdk.configure(activity, "", "app-c", "z9");
        assertTrue(sdk.isConfigured());
        assertNull(sdk.getWorker("z9"));
    }
}
