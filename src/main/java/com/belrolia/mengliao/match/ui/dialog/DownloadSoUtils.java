/*
 * Downloads a zip of native libraries over HTTP on a background thread and unpacks it into the
 * app's private "libs" directory, so that the three files in AICHANG_SO end up under getSoDir().
 * getInstance builds one shared instance from the application context, first initialising
 * ApplicationInit from the running process's Application if it was not set up yet. download allows
 * one worker thread at a time, guarded by mDownloading, and the worker streams the HTTP response
 * body straight into unzip. isAichangReady checks the result by looking for each expected file.
 */
package com.belrolia.mengliao.match.ui.dialog;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belrolia.mengliao.ApplicationInit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自拍所需的本地库(so)下载：zip包解压到应用私有目录 libs/ 下，
 * 录音、推流和人脸库从 libs/aichang_so_1.0.0/ 加载。
 */
public class DownloadSoUtils {
    private static final String TAG = "DownloadSoUtils";
    public static final String SO_DIR = "aichang_so_1.0.0";
    /*自拍需要的库*/
    private static final String[] AICHANG_SO = {"libffmpeg_jni.so", "librtmpclient_shared.so", "libqhfacesdk.so"};

    private static DownloadSoUtils sInstance;
    private final Context mContext;
    /**
     * Volatile because download sets it under the instance lock, the worker thread clears it in
     * its finally block, and isDownloading reads it without any lock.
     */
    private volatile boolean mDownloading = false;

    private DownloadSoUtils(Context context) {
        mContext = context;
    }

    public static synchronized DownloadSoUtils getInstance() {
        if (sInstance == null) {
            if (ApplicationInit.getInstance() == null) {
                ApplicationInit.init(currentApplication());
            }
            sInstance = new DownloadSoUtils(ApplicationInit.getInstance().getContext());
        }
        return sInstance;
    }

    /*当前进程的Application*/
    private static Application currentApplication() {
        try {
            // Reflection on the framework's ActivityThread returns the running Application without
            // needing a Context; any failure becomes an IllegalStateException, so getInstance
            // throws instead of building an instance with no context.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public File getSoDir() {
        return new File(mContext.getDir("libs", Context.MODE_PRIVATE), SO_DIR);
    }

    /*所有库都已解压到位*/
    public boolean isAichangReady() {
        File dir = getSoDir();
        for (String so : AICHANG_SO) {
            File f = new File(dir, so);
            // A zero-length file counts as missing, so an empty file left behind makes the whole
            // check fail.
            if (!f.isFile() || f.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * 后台下载zip并解压，正在下载时忽略重复调用
     */
    public synchronized void download(final String url) {
        if (mDownloading || url == null || url.length() == 0) {
            return;
        }
        mDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAndUnzip(url);
                } catch (Exception e) {
                    Log.e(TAG, "download so failed: " + e);
                } finally {
                    // Cleared in finally so that a failed download, which is only logged and not
                    // rethrown, still lets the next download call start a new attempt.
                    mDownloading = false;
                }
            }
        }, TAG).start();
    }

    void downloadAndUnzip(String url) throws Exception {
        File libs = mContext.getDir("libs", Context.MODE_PRIVATE);
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("http " + response.code());
            }
            unzip(response.body().byteStream(), libs);
        }
    }

    /*解压到dst，拒绝跳出目标目录的条目*/
    static void unzip(InputStream in, File dst) throws Exception {
        // The trailing separator makes the prefix test exact: with root "/data/x/libs/", an entry
        // resolving to "/data/x/libs2/a.so" does not match, and such entries, like "../" paths
        // that resolve outside dst, are skipped without error.
        String root = dst.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dst, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                // Each entry is written to "<name>.tmp" and renamed only after it has been fully
                // copied, so a half-written file never appears under the final name that
                // isAichangReady checks.
                File tmp = new File(out.getPath() + ".tmp");
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not the whole archive;
                    // getNextEntry then moves to the next one.
                    while ((len = zis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                }
                if (!tmp.renameTo(out)) {
                    tmp.delete();
                    throw new IllegalStateException("rename failed: " + out);
                }
            }
        }
    }
}
