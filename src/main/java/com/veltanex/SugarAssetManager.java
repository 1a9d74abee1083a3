/*
 * Keeps the on-disk cache of ad videos as a singleton. downloadAssets first prunes the cache, then
 * records each ad's video as a SugarAsset in its own random folder and adds the zone to it, and
 * starts a download for videos that are neither ready for that zone nor in flight. download marks
 * the asset DOWNLOADING, saves the skip-button image and the video on the single executor thread,
 * then posts back to set READY or DOWNLOAD_ERROR, flush the list, send the finish beacon on
 * success and call SugarWorkerManager.onFinishLoadAsset. mDownloadingUrls keeps in-flight videos
 * from being pruned or downloaded twice.
 */
package com.veltanex;

import android.os.Handler;
import android.os.Looper;

import com.a.c.a_2;
import com.a.f.c_2;
import com.veltanex.config.SugarConfig;
import com.veltanex.logger.SugarDebugLogger;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarAdSkipInfo.SkipBtnType;
import com.veltanex.model.SugarAsset;
import com.veltanex.model.SugarAssetFile;
import com.veltanex.view.SugarViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the ads' videos into "<asset dir>/<folder>/movie<ext>" and keeps the list of them in a
 * FileBasedList. The list is read and changed on the main thread only; downloads run on one
 * background thread and report back on the main thread.
 */
public class SugarAssetManager {

    private static final String ASSET_DIR_NAME = "veltanex_assets";

    private static final String ASSET_LIST_NAME = "veltanex_asset_list";

    /**
     * Carries each download result back to the main thread, where the list and mDownloadingUrls
     * are changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One thread, so downloads run one at a time in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * A URL is added when its download starts and removed only in the posted result.
     */
    private final HashSet<String> mDownloadingUrls = new HashSet<String>();

    private static class SingletonHolder {
        private static final SugarAssetManager sInstance = new SugarAssetManager();
    }

    private SugarAssetManager() {
    }

    public static SugarAssetManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * A folder in the app's cache dir. Needs the SDK's activity to be set.
     */
    public String getAssetDirPath() {
        return new File(SugarSdk.getApplicationContext().getCacheDir(), ASSET_DIR_NAME).getAbsolutePath();
    }

    @SuppressWarnings("unchecked")
    private FileBasedList<SugarAsset> getAssets() {
        return FileBasedList.getInstance(ASSET_LIST_NAME, SugarSdk.getApplicationContext(), SugarAsset.class);
    }

    private SugarAsset getAsset(String url) {
        // Linear scan returning the first match; URLs stay unique because downloadAssets only adds
        // an asset when this finds none.
        for (SugarAsset asset : getAssets()) {
            if (asset.getUrl().equals(url)) {
                return asset;
            }
        }
        return null;
    }

    /**
     * The asset of the URL when it is downloaded for the zone, otherwise null.
     */
    private SugarAsset getReadyAsset(String url, String zoneId) {
        SugarAsset asset = getAsset(url);
        // Needs READY status and the zone in the asset's zone list, so a video downloaded for zone
        // A is not ready for zone B until downloadAssets records B.
        if (asset != null && asset.getStatus() == SugarConfig.SUGAR_ASSET_STATUS_READY
                && asset.getZoneIds().contains(zoneId)) {
            return asset;
        }
        return null;
    }

    public boolean isExistMovieFile(String url, String zoneId) {
        SugarAsset asset = getReadyAsset(url, zoneId);
        // Also checks the file on disk, so a file deleted outside this class makes the video count
        // as missing and downloadAssets fetches it again.
        return asset != null && new File(asset.getAssetFile().getFilePath()).exists();
    }

    /**
     * Throws SugarViewException StillNotDownloadFile when the movie is not downloaded, and
     * FileNotFoundError when its file is gone.
     */
    public File getFile(String url, String zoneId) {
        SugarAsset asset = getReadyAsset(url, zoneId);
        return SugarAssetFile.getFile(asset, getAssetDirPath(), asset == null ? null : asset.getAssetFile().getFilePath());
    }

    public void removeAsset(URL url) {
        // A null URL is ignored; the match is made on the URL's string form.
        SugarAsset asset = url == null ? null : getAsset(url.toString());
        if (asset != null) {
            deleteAsset(asset);
        }
    }

    private void deleteAsset(SugarAsset asset) {
        // Leaves the list first, then deletes the files; listFiles gives null when the folder is
        // missing, and dir.delete only succeeds once the folder is empty.
        getAssets().remove(asset);
        File dir = new File(asset.getAssetFile().getFileDir());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Removes the assets that no worker references, then, newest first, those past MAX_ASSETS,
     * MAX_ASSETS_SIZE (MB) or EXPIRE_DAYS. Downloads in progress are kept.
     */
    private void removeUnusedAssets() {
        List<String> referencedUrls = new ArrayList<String>();
        for (URL url : SugarWorkerManager.getReferencedAssetUrls()) {
            if (url != null) {
                referencedUrls.add(url.toString());
            }
        }
        // the ad being shown has left its worker's stock
        SugarViewHolder holder = SugarAdViewManager.getSugarViewHolder();
        // Without this, the video on screen could be deleted while it plays.
        if (holder != null && holder.getSugarAd().getVideoUrl() != null) {
            referencedUrls.add(holder.getSugarAd().getVideoUrl().toString());
        }

        List<SugarAsset> assets = new ArrayList<SugarAsset>(getAssets());
        // Newest first by last-modified time, so the count and size limits below delete the oldest
        // referenced assets.
        Collections.sort(assets, new Comparator<SugarAsset>() {
            @Override
            public int compare(SugarAsset a, SugarAsset b) {
                return Long.compare(b.getAssetFile().getLastModified(), a.getAssetFile().getLastModified());
            }
        });
        // The long literal keeps the arithmetic out of int range; for example, 7 days gives a
        // cutoff of now minus 604,800,000 ms.
        long expireTime = System.currentTimeMillis() - SugarConfig.EXPIRE_DAYS * 24L * 60 * 60 * 1000;
        int count = 0;
        long size = 0;
        for (SugarAsset asset : assets) {
            // Assets being downloaded are neither deleted nor counted toward the limits.
            if (mDownloadingUrls.contains(asset.getUrl())) {
                continue;
            }
            boolean isReferenced = referencedUrls.contains(asset.getUrl());
            // Only referenced assets count toward MAX_ASSETS and the size limit; unreferenced ones
            // are deleted whatever their age or size.
            if (isReferenced) {
                count += 1;
                size += asset.getAssetFile().getFileSize();
            }
            // For example, with MAX_ASSETS of 2 and three referenced assets, count reaches 1, 2
            // and then 3 on the oldest, so only the oldest is deleted; MAX_ASSETS_SIZE is
            // converted from MB to bytes.
            if (!isReferenced || count > SugarConfig.MAX_ASSETS
                    || size > SugarConfig.MAX_ASSETS_SIZE * 1024L * 1024L
                    || asset.getAssetFile().getLastModified() < expireTime) {
                deleteAsset(asset);
            }
        }
    }

    /**
     * Records the zone's ads' videos and downloads those not yet downloaded. Each download ends
     * with SugarWorkerManager.onFinishLoadAsset(impid, url, isSucceeded).
     */
    public void downloadAssets(String zoneId, List<SugarAd> ads) {
        // Pruning runs first, against the URLs the workers reference at this moment.
        removeUnusedAssets();

        for (SugarAd ad : ads) {
            // Ads without a video have nothing to download.
            if (ad.getVideoUrl() == null) {
                continue;
            }
            String url = ad.getVideoUrl().toString();
            SugarAsset asset = getAsset(url);
            if (asset == null) {
                // Each new asset gets its own folder under the asset dir, named by a random UUID,
                // with the file extension taken from the video URL's path.
                asset = new SugarAsset(url, getAssetDirPath() + "/" + UUID.randomUUID(), getExtension(ad.getVideoUrl()));
                asset.getZoneIds().add(zoneId);
                getAssets().add(asset);
            } else if (!asset.getZoneIds().contains(zoneId)) {
                asset.getZoneIds().add(zoneId);
                // The zone was added to the element in place rather than through the list, so the
                // list is flushed to write the change.
                getAssets().flush();
            }

            // For example, a video already READY for zone A and now requested for zone B has just
            // had B added, so it counts as present and is not downloaded again.
            if (!mDownloadingUrls.contains(url) && !isExistMovieFile(url, zoneId)) {
                download(asset, ad);
            }
        }
    }

    private void download(final SugarAsset asset, final SugarAd ad) {
        final String url = asset.getUrl();
        // Status and list are written before the background work starts, and getReadyAsset never
        // treats a DOWNLOADING asset as ready, so an interrupted download is never mistaken for a
        // finished one.
        mDownloadingUrls.add(url);
        asset.setStatus(SugarConfig.SUGAR_ASSET_STATUS_DOWNLOADING);
        getAssets().flush();
        sendBeacon(ad.getStartDownloadUrl());

        // TYPE1 and TYPE2 use images built into the SDK; other types use the ad's own image.
        final File skipBtnFile;
        // Only ads with skip info whose button type is neither TYPE1 nor TYPE2 get their own skip
        // image saved.
        if (ad.getSkipInfo() != null && ad.getSkipInfo().getSkipBtnType() != SkipBtnType.TYPE1
                && ad.getSkipInfo().getSkipBtnType() != SkipBtnType.TYPE2 && c_2.d(ad.getExtSkipBtnFileName())) {
            skipBtnFile = new File(getAssetDirPath(), ad.getExtSkipBtnFileName());
        } else {
            skipBtnFile = null;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The image is saved only when its file is missing, and its save result is
                // ignored, so success depends on the video alone.
                if (skipBtnFile != null && !skipBtnFile.exists()) {
                    save(ad.getSkipInfo().getSkipBtnImg(), skipBtnFile);
                }
                final boolean isSucceeded = save(url, new File(asset.getAssetFile().getFilePath()));

                // Status, list and mDownloadingUrls are only changed from here, on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadingUrls.remove(url);
                        asset.setStatus(isSucceeded ? SugarConfig.SUGAR_ASSET_STATUS_READY
                                : SugarConfig.SUGAR_ASSET_STATUS_DOWNLOAD_ERROR);
                        getAssets().flush();
                        if (isSucceeded) {
                            sendBeacon(ad.getFinishDownloadUrl());
                        }
                        // The ad id is passed as the impid, with the video URL and the result, for
                        // the worker manager to act on.
                        SugarWorkerManager.onFinishLoadAsset(ad.getAdId(), url, isSucceeded);
                    }
                });
            }
        });
    }

    private static void sendBeacon(String url) {
        if (c_2.d(url)) {
            a_2.a(url, null);
        }
    }

    /**
     * The URL path's extension with its dot, ".mp4" when it has none.
     */
    private static String getExtension(URL url) {
        // getPath leaves out the query, so "/v/clip.webm?x=1" gives ".webm", "/v.d/clip" gives
        // ".mp4" because its last dot comes before the last slash, and "/clip" gives ".mp4"
        // because -1 is not greater than 0.
        String path = url.getPath();
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot) : ".mp4";
    }

    /**
     * GETs the URL into the file. Runs on the download thread.
     */
    private static boolean save(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails without creating the folder or the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates the asset's random folder on the first download into it.
            file.getParentFile().mkdirs();
            // Both streams are closed before true is returned.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int length; (length = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, length);
                }
            }
            return true;
        } catch (IOException e) {
            SugarDebugLogger.printStackTrace(e);
            // Drops a partly written file, so a failed download leaves no truncated video behind.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including the non-200 return.
                connection.disconnect();
            }
        }
    }
}
