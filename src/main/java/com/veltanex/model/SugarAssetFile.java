/*
 * Describes a cached video on disk as a directory plus an extension, with the video stored as
 * "movie" plus that extension inside the directory. getFile resolves a SugarAsset to that file and
 * fails with SugarViewException when inputs are missing or the file is absent. It also touches the
 * directory's modification time, which getLastModified later reads. exists and getLastModified
 * look at the directory, while getFileSize and getFilePath look at the video file.
 */
package com.veltanex.model;

import com.a.f.c_2;
import com.veltanex.exception.SugarViewException;

import java.io.File;

/**
 * 広告動画ファイルの情報を保持するクラスです。
 */

public class SugarAssetFile {

    private String fileDir;

    private String fileExtension;

    private final int THUMBNAIL_TIME = 0;


    /**
     * 動画が存在するディレクトリからFileを取得します
     * 動画が存在しない場合はファイルが存在しない旨の例外送信します。
     *
     * @return 広告の動画ファイルを返します。
     */

    public static File getFile(final SugarAsset sugarAsset, final String thumbnailPath, final String movieFilePath) {
        // A null asset, or paths that fail c_2.d, are rejected with StillNotDownloadFile before
        // any disk access. The thumbnail path is only checked and plays no part in the returned
        // file.
        if (sugarAsset == null || !c_2.d(thumbnailPath) || !c_2.d(movieFilePath)) {
            throw new SugarViewException(SugarViewException.StillNotDownloadFile);
        } else {
            thumbnailPath.toLowerCase();
        }
        SugarAssetFile sugarMovie = sugarAsset.getAssetFile();
        File file = new File(sugarMovie.getFilePath());
        if (!file.exists()) {
            throw (new SugarViewException(SugarViewException.FileNotFoundError));
        }
        // 最終更新日を現在時刻に更新する
        new File(sugarMovie.getFileDir()).setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * 動画保存パスを生成して返します。
     */
    public static String getFilePath(String tmpDirectoryPath, String extension) {
        // For example, "/cache/ad1" and ".mp4" give "/cache/ad1/movie.mp4", the same layout as
        // getFilePath.
        return tmpDirectoryPath + "/" + "movie" + extension;
    }

    /**
     * 動画ファイルが存在するかを確認します。
     *
     * @return 動画ファイルが存在する時、trueが、
     * 動画ファイルが存在しない時、falseが返却されます。
     */

    public boolean exists() {
        // Only the directory's existence is checked, not the video file inside it.
        if (c_2.b(fileDir) || c_2.b(fileExtension)) {
            return false;
        }
        return new File(fileDir).exists();
    }

    /**
     * 動画ファイルのディレクトリパスを取得します。
     */

    public String getFileDir() {
        return fileDir;
    }

    /**
     * 動画ファイルの拡張子を取得します。
     */

    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * 動画ファイルのパスを取得します。
     */

    public String getFilePath() {
        return fileDir + "/" + "movie" + fileExtension;
    }

    /**
     * 動画ファイルのサイズを取得します。
     */

    public long getFileSize() {
        long fileSize = 0;
        File file = new File(getFilePath());
        // File.length returns 0 for a missing file, so a missing video reports size 0.
        fileSize = fileSize + file.length();
        return fileSize;
    }

    /**
     * 動画ファイルの最終更新時刻を取得します。
     */

    public long getLastModified() {
        long lastModified = 0;

        // Returns 0 when no directory is set or the directory does not exist.
        if (!c_2.b(fileDir)) {
            File file = new File(fileDir);
            if (file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    /**
     * 初期化を行います。
     */

    public void init(String fileDir, String fileExtension) {
        this.fileDir = fileDir;
        this.fileExtension = fileExtension;
    }

    /**
     * 動画保存先のディレクトリパスを登録します。
     */

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    /**
     * 動画ファイルの拡張子を登録します。
     */

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
