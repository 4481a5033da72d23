/*
 * Downloads a sticker archive from a URL on its own thread and unpacks it into the directory at
 * savePath. The archive is fetched into a sibling ".tmp" file, extracted into a sibling "-tmp"
 * directory, then moved into savePath and checked by building a StickerDetailInfo from it. Each
 * stage reports to the listener through the notify methods, which post to the main-thread
 * executor. A cancel flag set from another thread is checked between stages and while copying
 * bytes. If savePath already holds a package that passes the check, run reports unzip finished
 * without any network access.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.template.model.StickerDetailInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerDownloadTask extends Thread {
    private static final String TAG = "StickerDownloadTask";
    private String url;                                                // 素材包下载地址
    private String savePath;                                            // 素材包保存路径
    /**
     * Written by cancel() from other threads and read by the worker thread: before the download,
     * inside download progress callbacks, before unzipping, per zip entry and per copied buffer.
     */
    private boolean cancelled = false;                                    // 是否取消
    /**
     * Starts at 0, so the first progress call always passes the 300 ms throttle in
     * notifyDownloadProgress.
     */
    private long lastProgressTime = 0;    // 最后一次更新进度的时间（ms）
    /**
     * May be null, in which case no notification is posted at all.
     */
    private IStickerDownloadListener listener;

    public StickerDownloadTask(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Only raises the flag; nothing is interrupted, so the task stops at its next check.
        cancelled = true;
    }

    public void notifyDownloadCancel() {
        if (listener != null) {
            // The listener is read again on the main thread, so clearing it after posting
            // suppresses the callback.
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onDownloadCancel();
                }
            });
        }
    }

    public void notifyDownloadFailed(final int errorId) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onDownloadFailed(errorId);
                }
            });
        }
    }

    public void notifyDownloadFinish() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onDownloadFinish();
                }
            });
        }
    }

    public void notifyDownloadProgress(final long downloadSize, final long size) {
        if (listener == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Drops updates closer than 300 ms apart, e.g. calls at 1000, 1200 and 1300 ms deliver
        // only the first and third. Listeners therefore get at most one update per window and may
        // not see the last byte count.
        if (nowTime - lastProgressTime < 300) {
            return;
        }
        lastProgressTime = nowTime;

        AppExecutors.getInstance().mainThread().execute(() -> {
            IStickerDownloadListener listener = this.listener;
            if (listener != null) {
                listener.onDownloadProgress(downloadSize, size);
            }
        });
    }

    public void notifyDownloadStart(final long size) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onDownloadStart(size);
                }
            });
        }
    }

    public void notifyUnZipFailed(final int errorId) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onUnZipFailed(errorId);
                }
            });
        }
    }

    public void notifyUnZipFinish(final StickerDetailInfo detailInfo) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onUnZipFinish(detailInfo);
                }
            });
        }
    }

    public void notifyUnZipStart() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                IStickerDownloadListener listener = this.listener;
                if (listener != null) {
                    listener.onUnZipStart();
                }
            });
        }
    }

    @Override
    public void run() {
        File dstDir = new File(savePath);
        if (dstDir.exists()) {
            // 检查下是否解压完成
            StickerDetailInfo info = loadDetailInfo(dstDir);
            if (info != null) {
                notifyUnZipFinish(info);
                return;
            } else {
                // Anything at savePath that does not validate is treated as a partial extraction
                // and removed before starting over.
                FileUtil.deleteFile(dstDir);
            }
        }
        dstDir.mkdirs();

        // The staging directory is wiped so files from an earlier interrupted run cannot mix into
        // this extraction.
        File tempUnZipDir = new File(savePath + "-tmp");
        if (tempUnZipDir.exists()) {
            FileUtil.deleteFile(tempUnZipDir);
        }
        tempUnZipDir.mkdirs();

        File dstFile = new File(savePath + ".tmp");
        if (dstFile.exists()) {
            dstFile.delete();
        }

        // Checked after cleanup so a task cancelled before it ran never opens a connection.
        if (cancelled) {
            notifyDownloadCancel();
            return;
        }
        download(dstDir, tempUnZipDir, dstFile);
    }

    public void setDownloadListener(IStickerDownloadListener listener) {
        this.listener = listener;
    }

    private void download(File dstDir, File tempUnZipDir, File dstFile) {
        // This array, not the field, is what is handed to HttpRequest.downloadFile; it is only
        // updated from the field inside onDownloadProgress, so a cancel reaches it when the next
        // progress callback runs.
        final Boolean[] cancelled = {false};
        boolean result = HttpRequest.downloadFile(url, dstFile.getPath(), 0L, cancelled, new IDownSoftListener() {
            @Override
            public void onDownloadCancel() {
                notifyDownloadCancel();
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                notifyDownloadFailed(errorCode);
            }

            @Override
            public void onDownloadFinish() {
                notifyDownloadFinish();
            }

            @Override
            public void onDownloadProgress(long downloadSize, long size) {
                notifyDownloadProgress(downloadSize, size);

                // 实现双向通信，中断下载
                if (StickerDownloadTask.this.cancelled) {
                    cancelled[0] = true;
                }
            }

            @Override
            public void onDownloadStart(long size) {
                notifyDownloadStart(size);
            }
        });
        // On a false result nothing more happens here; any cancel or failure report comes through
        // the callbacks above.
        if (result) {
            // 下载成功，开始解压缩
            unzip(dstDir, tempUnZipDir, dstFile);
        }
    }

    private void unzip(File dstDir, File tempUnZipDir, File srcFile) {
        // Catches a cancel that arrived after the download finished but before extraction.
        if (cancelled) {
            notifyDownloadCancel();
            return;
        }

        if (!srcFile.exists()) {
            // Error codes used by this class: -1 archive missing, -2 exception while extracting,
            // -3 extracted files fail the StickerDetailInfo check.
            notifyUnZipFailed(-1);
            return;
        }

        // 创建目录
        if (!tempUnZipDir.exists()) {
            tempUnZipDir.mkdirs();
        }

        // 开始解压文件
        notifyUnZipStart();

        final int BUF_SIZE = 1024 * 2;
        ZipInputStream in = null;
        OutputStream outputStream = null;
        OutputStream bufferedOutput = null;
        InputStream inputStream = null;
        try {
            in = new ZipInputStream(new FileInputStream(srcFile));
            // Entry data is read through this buffered wrapper while entries are advanced on the
            // ZipInputStream beneath it.
            inputStream = new BufferedInputStream(in);
            while (true) {
                ZipEntry entry = in.getNextEntry();
                if (entry == null) {
                    break;
                }
                if (cancelled) {
                    notifyDownloadCancel();
                    return;
                }

                // Directory parts are stripped, flattening the archive: "pack/img/a.png" becomes
                // "a.png" directly under tempUnZipDir. A backslash is only looked for when the
                // name has no '/'.
                int index = entry.getName().lastIndexOf("/");
                if (index < 0) {
                    index = entry.getName().lastIndexOf("\\");
                }
                String fileName;
                // A directory entry such as "pack/" yields an empty fileName, so file resolves to
                // tempUnZipDir itself.
                if (index >= 0) {
                    fileName = entry.getName().substring(index + 1);
                } else {
                    fileName = entry.getName();
                }
                // 确保父目录已存在
                File file = new File(tempUnZipDir, fileName);
                if (!file.exists()) {
                    String p = file.getParent();
                    File fParent = new File(p);
                    fParent.mkdirs();
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Because names are flattened, entries sharing a base name overwrite one
                    // another, the later entry winning.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }

                    outputStream = new FileOutputStream(file);
                    bufferedOutput = new BufferedOutputStream(outputStream);
                    int c;
                    byte[] buffer = new byte[BUF_SIZE];
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets only its own bytes.
                    while ((c = inputStream.read(buffer)) != -1) {
                        if (cancelled) {
                            notifyDownloadCancel();
                            // Returning here leaves partial files in tempUnZipDir; the finally
                            // block still closes the open streams.
                            return;
                        }
                        bufferedOutput.write(buffer, 0, c);
                    }
                    // Closed per entry so each file is flushed before the next one is opened; the
                    // finally block closes the last pair again.
                    bufferedOutput.close();
                    outputStream.close();
                }
            }

            // 解压完成，重命名文件
            FileUtil.rename(tempUnZipDir, dstDir);
            FileUtil.deleteFile(tempUnZipDir);
            srcFile.delete();

            // 校验下文件是否正确
            StickerDetailInfo info = loadDetailInfo(dstDir);
            if (info != null) {
                notifyUnZipFinish(info);
            } else {
                notifyUnZipFailed(-3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyUnZipFailed(-2);
        } finally {
            // Wrappers are closed before the streams they wrap, and each close failure is caught
            // so the remaining streams still get closed.
            if (bufferedOutput != null) {
                try {
                    bufferedOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a null directory or when StickerDetailInfo reports the directory's contents
     * as not available; run and unzip both rely on null meaning an unusable package.
     */
    private StickerDetailInfo loadDetailInfo(File dir) {
        if (dir == null) {
            return null;
        }
        StickerDetailInfo info = new StickerDetailInfo(dir.toString(), true);
        if (info.isAvailable()) {
            return info;
        }
        return null;
    }

    /**
     * Every callback has an empty default, so callers override only the events they need; the
     * notify methods always invoke them on the main thread.
     */
    public static abstract class IStickerDownloadListener {
        public void onDownloadCancel() {
        }

        public void onDownloadFailed(int errorId) {
        }

        public void onDownloadFinish() {
        }

        public void onDownloadProgress(long downedSize, long size) {
        }

        public void onDownloadStart(long size) {
        }

        public void onUnZipFailed(int errorId) {
        }

        public void onUnZipFinish(StickerDetailInfo stickerDetailInfo) {
        }

        public void onUnZipStart() {
        }
    }

}
