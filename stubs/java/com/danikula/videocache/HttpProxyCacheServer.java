/*
 * Replacement for AndroidVideoCache (com.danikula.videocache), which no registry serves: a local
 * HTTP proxy that plays a remote media url while saving it to a cache file, and serves later
 * requests from that file.
 * getProxyUrl gives a loopback url of this server for a remote url; the server fetches the remote
 * one (through HttpURLConnection, so the JVM's proxy settings apply), streams it to the player and
 * writes it to "<name>.download", renamed to the cache file once complete. Requests for a cached
 * url, and byte ranges of it, are served from the file. The cache directory is kept under
 * maxCacheSize by removing the least recently used files.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String DOWNLOAD_SUFFIX = ".download";

    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<String, List<CacheListener>>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ServerSocket serverSocket;
    private final String host;
    private final int port;
    private volatile boolean running = true;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        maxCacheSize = builder.maxCacheSize;
        fileNameGenerator = builder.fileNameGenerator;
        cacheRoot.mkdirs();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            serverSocket = new ServerSocket(0, 8, loopback);
            host = loopback.getHostAddress();
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        pool.submit(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /** A file:// uri when the url is cached completely (and that is allowed), else the proxy url. */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            File file = cacheFile(url);
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        // The library pings its own server to decide whether to hand out a proxy url; this stub
        // only checks the flag that shutdown() clears.
        if (!running) {
            return url;
        }
        try {
            return "http://" + host + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return url != null && cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        if (listener == null || url == null) {
            return;
        }
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<CacheListener>();
            listeners.put(url, list);
        }
        list.add(listener);
        if (isCached(url)) {
            listener.onCacheAvailable(cacheFile(url), url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void shutdown() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "shutdown", e);
        }
        pool.shutdownNow();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                if (running) {
                    Log.w(TAG, "accept", e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long rangeStart = -1;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:")) {
                    int eq = lower.indexOf("bytes=");
                    int dash = lower.indexOf('-', eq);
                    if (eq >= 0 && dash > eq) {
                        try {
                            rangeStart = Long.parseLong(lower.substring(eq + 6, dash).trim());
                        } catch (NumberFormatException ignore) {
                            rangeStart = -1;
                        }
                    }
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                respondError(socket.getOutputStream(), 400);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            if (file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                serveFile(socket.getOutputStream(), file, rangeStart);
            } else {
                serveRemote(socket.getOutputStream(), url, file, rangeStart);
            }
        } catch (IOException e) {
            Log.d(TAG, "serve: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
                // closing anyway
            }
        }
    }

    private static void respondError(OutputStream out, int code) throws IOException {
        out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String mime(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".aac") || name.endsWith(".m4a")) {
            return "audio/mp4";
        }
        return "video/mp4";
    }

    private void serveFile(OutputStream out, File file, long rangeStart) throws IOException {
        long length = file.length();
        long start = rangeStart > 0 && rangeStart < length ? rangeStart : 0;
        StringBuilder header = new StringBuilder();
        header.append(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        header.append("Accept-Ranges: bytes\r\n");
        header.append("Content-Type: ").append(mime(file)).append("\r\n");
        header.append("Content-Length: ").append(length - start).append("\r\n");
        if (start > 0) {
            header.append("Content-Range: bytes ").append(start).append('-').append(length - 1).append('/').append(length).append("\r\n");
        }
        header.append("Connection: close\r\n\r\n");
        out.write(header.toString().getBytes("UTF-8"));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[8192];
            int n;
            while ((n = raf.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        out.flush();
    }

    /**
     * Each request fetches the remote url over its own connection, whereas the library shares one
     * download among all clients asking for the same url.
     */
    private void serveRemote(OutputStream out, String url, File file, long rangeStart) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (rangeStart > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        int code = conn.getResponseCode();
        if (code != 200 && code != 206) {
            respondError(out, code);
            conn.disconnect();
            return;
        }
        long contentLength = conn.getContentLength();
        String type = conn.getContentType();
        StringBuilder header = new StringBuilder();
        header.append(code == 206 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        header.append("Accept-Ranges: bytes\r\n");
        header.append("Content-Type: ").append(type != null ? type : mime(file)).append("\r\n");
        if (contentLength >= 0) {
            header.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        String contentRange = conn.getHeaderField("Content-Range");
        if (contentRange != null) {
            header.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        header.append("Connection: close\r\n\r\n");
        out.write(header.toString().getBytes("UTF-8"));
        // Only a whole (unranged) body is written to the cache.
        boolean caching = code == 200;
        File temp = new File(file.getPath() + DOWNLOAD_SUFFIX);
        long written = 0;
        int lastPercent = -1;
        boolean clientGone = false;
        try (InputStream in = conn.getInputStream();
             OutputStream cache = caching ? new FileOutputStream(temp) : null) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cache != null) {
                    cache.write(buf, 0, n);
                }
                written += n;
                if (!clientGone) {
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        // The player stopped reading; keep filling the cache file.
                        clientGone = true;
                        if (cache == null) {
                            break;
                        }
                    }
                }
                if (caching && contentLength > 0) {
                    int percent = (int) (written * 100 / contentLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyListeners(temp, url, percent);
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        if (!clientGone) {
            out.flush();
        }
        if (caching && (contentLength < 0 || written == contentLength) && temp.renameTo(file)) {
            notifyListeners(file, url, 100);
            trim();
        } else {
            temp.delete();
        }
    }

    /**
     * Listeners run on the serving worker thread here; the library posts these callbacks to the
     * main thread.
     */
    private void notifyListeners(File file, String url, int percent) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener l : list) {
                l.onCacheAvailable(file, url, percent);
            }
        }
    }

    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        List<File> cached = new ArrayList<File>();
        long total = 0;
        for (File f : files) {
            if (f.isFile() && !f.getName().endsWith(DOWNLOAD_SUFFIX)) {
                cached.add(f);
                total += f.length();
            }
        }
        File[] sorted = cached.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < sorted.length && total > maxCacheSize; i++) {
            long len = sorted[i].length();
            if (sorted[i].delete()) {
                total -= len;
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
