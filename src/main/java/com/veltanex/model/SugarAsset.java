/*
 * One video asset's record, written to and read back from a single JSON line. toString and
 * fromString use the same five keys (url, status, zone_ids, dir, ext), so renaming a key on either
 * side leaves stored lines unreadable. A new asset starts in the wait status with no zones, and
 * the zone list is handed out live so callers can add to it.
 */
package com.veltanex.model;

import com.veltanex.Stringable;
import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarDebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloaded (or downloading) video: its URL, status (SugarConfig.SUGAR_ASSET_STATUS_*), the
 * zones that use it and where it is stored. Kept in a FileBasedList, one JSON object per line.
 */
public class SugarAsset implements Stringable {

    private String mUrl;

    private int mStatus = SugarConfig.SUGAR_ASSET_STATUS_WAIT;

    private ArrayList<String> mZoneIds = new ArrayList<String>();

    private SugarAssetFile mAssetFile = new SugarAssetFile();

    /**
     * Used by fromString, which fills this empty instance from a stored line.
     */
    public SugarAsset() {
    }

    public SugarAsset(String url, String fileDir, String fileExtension) {
        mUrl = url;
        mAssetFile.init(fileDir, fileExtension);
    }

    public SugarAssetFile getAssetFile() {
        return mAssetFile;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }

    public ArrayList<String> getZoneIds() {
        // Returns the list itself, not a copy, so changes made through it are written out by the
        // next toString.
        return mZoneIds;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public Stringable fromString(String line) {
        try {
            JSONObject json = new JSONObject(line);
            mUrl = json.getString("url");
            mStatus = json.getInt("status");
            JSONArray zoneIds = json.getJSONArray("zone_ids");
            for (int i = 0; i < zoneIds.length(); i++) {
                mZoneIds.add(zoneIds.getString(i));
            }
            mAssetFile.init(json.getString("dir"), json.getString("ext"));
        } catch (JSONException e) {
            // FileBasedList skips a line it cannot read.
            throw new IllegalArgumentException(e);
        }
        // Returns this same instance, now filled in.
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", mUrl);
            json.put("status", mStatus);
            json.put("zone_ids", new JSONArray(mZoneIds));
            json.put("dir", mAssetFile.getFileDir());
            json.put("ext", mAssetFile.getFileExtension());
        } catch (JSONException e) {
            // On a JSONException, the keys put so far are still returned as the line.
            SugarDebugLogger.printStackTrace(e);
        }
        return json.toString();
    }
}
