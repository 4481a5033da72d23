package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the videocache library's caching proxy (not on Maven Central). Instead of a local
 * HTTP proxy it caches in the background: the first getProxyUrl of a url returns the url itself
 * and starts downloading it into the cache folder; once the file is complete, getProxyUrl returns
 * the cached file's uri. Listeners hear the progress; the folder is trimmed to maxCacheSize, oldest
 * files first.
 */
public class HttpProxyCacheServer {
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Set<String> downloading = new HashSet<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private volatile boolean shutdown = false;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
        this.fileNameGenerator = builder.fileNameGenerator;
        cacheRoot.mkdirs();
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            File file = getCacheFile(url);
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        startDownload(url);
        return url;
    }

    public boolean isCached(String url) {
        return url != null && getCacheFile(url).isFile();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        if (listener == null || url == null) {
            return;
        }
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        if (isCached(url)) {
            listener.onCacheAvailable(getCacheFile(url), url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    public void shutdown() {
        shutdown = true;
        executor.shutdownNow();
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void startDownload(final String url) {
        if (shutdown || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        executor.execute(() -> {
            try {
                download(url);
            } finally {
                synchronized (downloading) {
                    downloading.remove(url);
                }
            }
        });
    }

    private void download(String url) {
        File target = getCacheFile(url);
        File temp = new File(target.getPath() + TEMP_SUFFIX);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (shutdown) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            notifyListeners(temp, url, percent);
                        }
                    }
                }
            }
            if (temp.renameTo(target)) {
                notifyListeners(target, url, 100);
                trim();
            }
        } catch (IOException e) {
            // 下载失败：下次 getProxyUrl 再试
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            temp.delete();
        }
    }

    private void notifyListeners(File file, String url, int percent) {
        List<CacheListener> copy;
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            copy = list == null ? null : new ArrayList<>(list);
        }
        if (copy != null) {
            for (CacheListener l : copy) {
                l.onCacheAvailable(file, url, percent);
            }
        }
    }

    /** Deletes the least recently used files until the folder fits maxCacheSize. */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            if (f.getName().endsWith(TEMP_SUFFIX)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                size -= len;
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;
        private FileNameGenerator fileNameGenerator = url -> String.valueOf(url.hashCode());

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
