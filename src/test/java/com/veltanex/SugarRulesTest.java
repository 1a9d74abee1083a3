/*
 * Exercises, with hand-built JSON and no server, the parsing and bookkeeping that loading rests
 * on. SugarAd rejects an ad that lacks required fields, SugarAds keeps the good ads and the play
 * order, and SugarAdInfo rebuilds a zone's ad list from each response. FileBasedList keeps its
 * items as lines in a file in the cache dir, and AdRequestTask passes a prepared payload only to
 * listeners with a matching tag. The ad and response helpers build minimal valid JSON that each
 * test then strips or changes. The tests share only the application's cache dir, and each uses its
 * own file names.
 */
package com.veltanex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.veltanex.adtask.AdRequestTask;
import com.veltanex.adtask.AdTask;
import com.veltanex.config.SugarConfig;
import com.veltanex.exception.SugarLoadAdResponseException;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarAdInfo;
import com.veltanex.model.SugarAds;
import com.veltanex.model.SugarAsset;
import com.veltanex.model.SugarPosId;
import com.viewtracker.sdk.library.core.event.listener.AdResultListener;
import com.viewtracker.sdk.library.core.request.RequestContext;

import host.DeviceHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules loading rests on, without a server: ad parsing, the play order a response leaves,
 * FileBasedList and AdRequestTask.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarRulesTest {

    /**
     * The smallest ad the tests accept: impid, iurl and an ext object holding posid, a nonzero
     * video_size and both beacon URLs. Each rejection case removes or zeroes one of these.
     */
    private static JSONObject ad(String impId, int posId) throws JSONException {
        return new JSONObject().put("impid", impId).put("iurl", "https://video.vendor.example/" + impId + ".mp4")
                .put("ext", new JSONObject().put("posid", posId).put("video_size", 32)
                        .put("start_video", "https://beacon.vendor.example/start_video")
                        .put("finish_video", "https://beacon.vendor.example/finish_video"));
    }

    /** A response that plays the given impids, of which only the new ones come as ads. */
    private static String response(List<String> playOrder, String... newImpIds) throws JSONException {
        // Every new ad gets posid 1. play_order may name impids that are not in ads, which is how
        // an ad the zone already holds stays in play.
        JSONArray ads = new JSONArray();
        for (String impId : newImpIds) {
            ads.put(ad(impId, 1));
        }
        return new JSONObject().put("ads", ads).put("play_order", new JSONArray(playOrder)).toString();
    }

    private static void assertRejected(JSONObject ad) {
        assertThrows(SugarLoadAdResponseException.class, () -> new SugarAd(ad));
    }

    private static List<String> impIds(List<SugarAd> ads) {
        return ads.stream().map(SugarAd::getAdId).collect(Collectors.toList());
    }

    @Test
    public void anAdWithoutWhatItNeedsIsRejected() throws Exception {
        // posid 1 and 4 are accepted (4 gives FEED), while 0 and values().length are rejected
        // below.
        assertEquals(SugarPosId.FEED, new SugarAd(ad("a1", 4)).getPosId());
        JSONObject noExt = ad("a1", 1);
        noExt.remove("ext");
        assertRejected(noExt);
        assertRejected(ad("a1", 0));
        assertRejected(ad("a1", SugarPosId.values().length));
        JSONObject noSize = ad("a1", 1);
        // A video_size of 0 is rejected just as a missing field is.
        noSize.getJSONObject("ext").put("video_size", 0);
        assertRejected(noSize);
        JSONObject noStart = ad("a1", 1);
        noStart.getJSONObject("ext").remove("start_video");
        assertRejected(noStart);
        JSONObject noFinish = ad("a1", 1);
        noFinish.getJSONObject("ext").remove("finish_video");
        assertRejected(noFinish);
    }

    @Test
    public void aResponseKeepsItsGoodAdsInItsOrder() throws Exception {
        JSONObject bad = ad("x", 1);
        bad.remove("ext");
        // The order is b2, a bad ad, then a1: the bad ad is dropped without failing the whole
        // response.
        SugarAds ads = new SugarAds(new JSONObject().put("ads", new JSONArray().put(ad("b2", 2)).put(bad).put(ad("a1", 1)))
                .put("play_order", new JSONArray().put("a1").put("held").put("b2")).toString());
        // The message is an empty string, not null, when the response carries none.
        assertEquals("", ads.getMessage());
        // play_order is kept as given, including "held", which has no ad in this response.
        assertEquals(List.of("a1", "held", "b2"), ads.getPlayOrder());
        assertEquals(Set.of("b2", "a1"), ads.getSugarAds().keySet());

        SugarAds noAds = new SugarAds("{\"message\":\"no fill\"}");
        assertEquals("no fill", noAds.getMessage());
        // With no ads key, the ad map is null rather than empty.
        assertNull(noAds.getSugarAds());
        // Input that is not JSON makes the constructor throw JSONException.
        assertThrows(JSONException.class, () -> new SugarAds("<html>"));
    }

    @Test
    public void eachResponseReplacesTheZonesAdsAndPlayOrder() throws Exception {
        SugarAdInfo info = new SugarAdInfo("z1");
        // The first response: A and B both come as ads, in that order.
        info.prepareAd(new SugarAds(response(List.of("A", "B"), "A", "B")));
        SugarAd heldB = info.getSugarAd("B");
        // B is held, so only C comes as an ad; A is not in the play order and goes
        info.prepareAd(new SugarAds(response(List.of("B", "C"), "C")));
        assertEquals(List.of("B", "C"), impIds(info.getLoadAds()));
        // The held B is the very same object, not a copy.
        assertSame(heldB, info.getLoadAds().get(0));
        // an ad that comes again replaces the held one
        SugarAds again = new SugarAds(response(List.of("B", "C"), "B"));
        info.prepareAd(again);
        assertEquals(List.of("B", "C"), impIds(info.getLoadAds()));
        assertSame(again.getSugarAds().get("B"), info.getLoadAds().get(0));

        // a played ad leaves the targets (the impids sent with the next request)
        info.getLoadAds().get(0).setPlaybackTarget(false);
        // getTargetImpIds keeps the play order but leaves out ads whose playback target is false,
        // so only C remains.
        assertEquals(List.of("C"), info.getTargetImpIds());
        // a response without ads changes nothing
        info.prepareAd(new SugarAds("{}"));
        assertEquals(List.of("B", "C"), impIds(info.getLoadAds()));
        assertEquals(List.of("C"), info.getTargetImpIds());

        // an ad whose video URL does not parse is kept, and a downloaded video is still matched
        JSONObject noUrl = ad("D", 1).put("iurl", "D.mp4");
        info.prepareAd(new SugarAds(new JSONObject().put("ads", new JSONArray().put(noUrl))
                .put("play_order", new JSONArray().put("D").put("C")).toString()));
        // D comes first, as play_order lists it, even though its iurl is not a full URL.
        assertEquals(List.of("D", "C"), impIds(info.getLoadAds()));
        // C's video URL still matches the zone after D was added.
        assertTrue(info.isRelatedToUrl(new URL("https://video.vendor.example/C.mp4")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileBasedListKeepsItsAssetsOneLineEachInTheCacheDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cache = context.getCacheDir();
        // The list is named rules_assets, and its file is rules_assets.l in the cache dir, as the
        // check below reads.
        FileBasedList<SugarAsset> list = FileBasedList.getInstance("rules_assets", context, SugarAsset.class);
        SugarAsset first = new SugarAsset("https://video.vendor.example/a.mp4", cache + "/a", ".mp4");
        SugarAsset second = new SugarAsset("https://video.vendor.example/b.mp4", cache + "/b", ".mp4");
        second.getZoneIds().add("z1");
        // second carries a zone and the ready status, so the reload below can show that both are
        // written to the file.
        second.setStatus(SugarConfig.SUGAR_ASSET_STATUS_READY);
        list.add(first);
        list.add(second);
        list.remove(first);
        // After add, add and remove, the file holds only second's toString line, one line for each
        // item left.
        assertEquals(List.of(second.toString()), Files.readAllLines(new File(cache, "rules_assets.l").toPath()));

        // a list opened on such lines (as after a restart) reads them back, past a line it cannot read
        Files.write(new File(cache, "rules_reload.l").toPath(), List.of(second.toString(), "not an asset", first.toString()));
        FileBasedList<SugarAsset> reloaded = FileBasedList.getInstance("rules_reload", context, SugarAsset.class);
        // The bad line is skipped and the order is kept, so first lands at index 1.
        assertEquals(2, reloaded.size());
        assertEquals(first.getUrl(), reloaded.get(1).getUrl());
        SugarAsset read = reloaded.get(0);
        assertEquals(second.getUrl(), read.getUrl());
        assertEquals(SugarConfig.SUGAR_ASSET_STATUS_READY, read.getStatus());
        assertEquals(List.of("z1"), read.getZoneIds());
        // The asset file path read back equals the one that was written.
        assertEquals(second.getAssetFile().getFilePath(), read.getAssetFile().getFilePath());
    }

    /**
     * Records each result as "weight result", so a test can split the two at the space.
     */
    private static AdResultListener listener(String tag, List<String> results) {
        return new AdResultListener() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public void onResult(String result, double weight) {
                results.add(weight + " " + result);
            }
        };
    }

    private static void runToEnd(AdRequestTask task) {
        task.execute();
        // Idles until the task reports FINISHED before its results are asserted.
        DeviceHost.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000);
    }

    @Test
    public void adRequestTaskHandsItsPayloadOnlyToListenersWithItsTag() throws Exception {
        List<String> toA = new ArrayList<>();
        List<String> toB = new ArrayList<>();
        AdTask.TaskConfig config = new AdTask.TaskConfig().addListener(listener("a", toA)).addListener(listener("b", toB));
        // Built with the key set {"blocked"}; the second run shows that a JSON carrying that key
        // is blocked.
        RequestContext context = new RequestContext(Set.of("blocked"));

        // Tags {"a"} with weight 0.5: only the listener tagged "a" should hear, and the weight is
        // passed through unchanged.
        runToEnd(new AdRequestTask(config, context, new HashSet<>(Set.of("a")), new JSONObject().put("x", 1), 0.5));
        assertTrue(toB.isEmpty());
        assertEquals(1, toA.size());
        String[] result = toA.get(0).split(" ");
        assertEquals("0.5", result[0]);
        // The payload is Base64 of the UTF-8 JSON that the context prepared.
        JSONObject sent = new JSONObject(new String(Base64.decode(result[1], Base64.DEFAULT), StandardCharsets.UTF_8));
        // the json as the context prepared it
        assertEquals(1, sent.getJSONObject("request").getInt("x"));
        // The original fields are wrapped under request, with seq added as 1.
        assertEquals(1, sent.getJSONObject("request").getInt("seq"));

        // a blocked json is left as it is and reaches nobody
        JSONObject blocked = new JSONObject().put("blocked", true);
        // Weight 1 and both tags, yet neither listener hears anything.
        runToEnd(new AdRequestTask(config, context, new HashSet<>(Set.of("a", "b")), blocked, 1));
        assertEquals(1, toA.size());
        assertTrue(toB.isEmpty());
        // The blocked JSON is left unchanged, with no seq added to it.
        assertFalse(blocked.has("seq"));
    }
}
