/*
 * Downloads an archive over HTTP into dir/name.zip on the network executor, optionally checks its
 * MD5, then extracts it into dir/name through the temporary dir/name-tmp and deletes the archive.
 * download() resets the state and queues run(). run() drives the stages in order and publishes
 * them through the Listener and through the volatile status and progress fields, which other
 * threads may poll. The unzip stage starts only after a successful download, and a failure at
 * either stage ends in STATUS_FAILED with the zip removed.
 */
package com.soldaren.common.utils;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 下载so压缩包到目录dir，校验（checksum不为空时比较MD5）后解压到同一目录
 */
public class DownloadSoUtil {
    private static final String TAG = "DownloadSoUtil";

    /**
     * 下载各阶段的回调。onDownloadSuccess/onUnzipSuccess/onProgress 是旧的回调名，
     * 默认由 onDownloadFinish/onUnzipFinish/onDownloadProgress 转过去。
     */
    public interface Listener {
        void onDownloadStart();

        /**
         * These default methods pass each new callback on to its old name, so an implementation
         * that overrides only onProgress, onDownloadSuccess or onUnzipSuccess is still called,
         * while one that overrides the new names replaces that forwarding.
         */
        default void onDownloadProgress(int progress) {
            onProgress(progress);
        }

        void onDownloadFailed(String msg);

        default void onDownloadFinish() {
            onDownloadSuccess();
        }

        void onUnzipStart();

        void onUnzipFailed(String msg);

        default void onUnzipFinish() {
            onUnzipSuccess();
        }

        default void onProgress(int progress) {
        }

        default void onDownloadSuccess() {
        }

        default void onUnzipSuccess() {
        }
    }

    public enum Status {
        STATUS_PREPARE, STATUS_DOWNLOAD, STATUS_UNZIP, STATUS_SUCCESS, STATUS_FAILED
    }

    private final String url;
    private final String dir;
    private final String name;
    private final String checksum;
    private Listener listener;
    /**
     * Written on the worker thread and read by getStatus from any thread; volatile makes each new
     * value visible without locking.
     */
    private volatile Status status = Status.STATUS_PREPARE;
    private volatile int progress = 0;

    public DownloadSoUtil(String url, String dir, String name, String checksum) {
        this.url = url;
        this.dir = dir;
        this.name = name;
        this.checksum = checksum;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download() {
        // Reset before queueing so that getStatus reads STATUS_PREPARE and getProgress reads 0
        // until the worker begins.
        status = Status.STATUS_PREPARE;
        progress = 0;
        AppExecutors.getInstance().networkIO().execute(this::run);
    }

    public void start() {
        download();
    }

    public Status getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    void run() {
        // The listener is read once, so calling setListener during a run does not change that
        // run's callbacks.
        Listener l = listener;
        status = Status.STATUS_DOWNLOAD;
        if (l != null) l.onDownloadStart();
        FileUtil.createDirectory(dir);
        File zipFile = new File(dir, name + ".zip");
        String error = fetch(zipFile, l);
        // An empty checksum skips verification; otherwise the hex digest is compared ignoring
        // case.
        if (error == null && !StringUtil.isEmpty(checksum) && !checksum.equalsIgnoreCase(md5(zipFile))) {
            error = "checksum";
        }
        if (error != null) {
            FileUtil.deleteFile(zipFile);
            status = Status.STATUS_FAILED;
            if (l != null) l.onDownloadFailed(error);
            return;
        }
        if (l != null) l.onDownloadFinish();

        status = Status.STATUS_UNZIP;
        if (l != null) l.onUnzipStart();
        // Extracting into the temporary directory and then renaming means dir/name is replaced
        // only after the whole archive has been extracted.
        boolean ok = FileUtil.unzip(zipFile, new File(dir, name), new File(dir, name + "-tmp"));
        FileUtil.deleteFile(zipFile);
        status = ok ? Status.STATUS_SUCCESS : Status.STATUS_FAILED;
        if (l != null) {
            if (ok) {
                l.onUnzipFinish();
            } else {
                l.onUnzipFailed("unzip");
            }
        }
    }

    /**
     * 下载到文件，成功返回null，失败返回原因
     */
    private String fetch(File dest, Listener l) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 fails with a message such as "http 404".
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "http " + code;
            }
            // getContentLength returns -1 when the length is unknown, and then no progress is
            // reported.
            long total = conn.getContentLength();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Percent uses long arithmetic and is reported only when it changes, so
                        // there are at most 101 callbacks; e.g. with a total of 2,000,000, the
                        // first 8192 bytes give 0, which is still reported because lastProgress
                        // starts at -1.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastProgress) {
                            lastProgress = percent;
                            progress = percent;
                            if (l != null) l.onDownloadProgress(percent);
                        }
                    }
                }
            }
            return null;
        } catch (IOException e) {
            DDLog.e(TAG, "download failed: " + e.getMessage());
            // The failure reason is the exception's simple class name, e.g. SocketTimeoutException
            // once a 15 s timeout expires.
            return e.getClass().getSimpleName();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An empty result can never equal a non-empty checksum, so a read failure here counts
            // as a "checksum" error in run.
            return "";
        }
    }
}
