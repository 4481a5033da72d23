/*
 * Wraps one lazily built videocache HTTP proxy server, which caches media in a directory the
 * caller sets, capped at 256 MiB, with file names from CacheUtil. Every public method gets the
 * proxy through getOrCreateProxy. If the build fails, for example because setDefaultCacheDir was
 * never called, the error is logged and each method falls back to the original URL, false, null,
 * or doing nothing. A failed build leaves the field null, so the next call tries again. The URL
 * and cache queries also fall back when storage permission is missing.
 */
package com.soldaren.common;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.PermissionUtil;

import java.io.File;

public class MediaCacheServer {
    private static final String TAG = "MediaCacheServer";
    /**
     * Stays null until a build succeeds, and only getOrCreateProxy assigns it.
     */
    private HttpProxyCacheServer proxyServer;
    /**
     * Read on every build attempt and by getCacheFile. A change after a successful build does not
     * move the running proxy's directory, but getCacheFile will then look in the new directory.
     */
    private static  String defaultCacheDir;
    //外部需要调用setDefaultCacheDir设置目录，否则无法使用
    public static void setDefaultCacheDir(String dir) {
        defaultCacheDir = dir;
    }

    private static class InstanceHolder {
        private static final MediaCacheServer INSTANCE = new MediaCacheServer();
    }

    private MediaCacheServer() {
    }

    public static MediaCacheServer getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public static File getCacheFile(String originUrl) {
        // The path is built only for URLs the proxy reports as cached. The name comes from the
        // same generator the proxy uses, so both resolve a URL to the same file.
        if (getInstance().getOrCreateProxy() != null && isCached(originUrl)) {
            try {
                File cacheDir = getInstance().getCacheDirectory();
                String fileName = getInstance().fileNameGenerator2().generate(originUrl);
                return new File(cacheDir, fileName);
            } catch (Exception e) {
                DDLog.e(TAG, "getCacheFile: Error creating cache file");
            }
        }
        return null;
    }

    public static String getProxyUrl(String url) {
        if (!PermissionUtil.hasStoragePermissions()) {
            return url;
        }

        // 如果已经存在本地url，就不再使用代理地址url
        if (!url.startsWith("http")) {
            return url;
        }

        HttpProxyCacheServer cacheServer = getInstance().getOrCreateProxy();
        if (cacheServer != null) {
            return cacheServer.getProxyUrl(url);
        } else {
            return url;
        }
    }

    /**
     * Unlike the one-argument version, this has no "http" prefix check. The flag goes to the
     * library, which decides whether a cached file's URI may be returned instead of a proxy URL.
     */
    public static String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (!PermissionUtil.hasStoragePermissions()) {
            return url;
        }

        HttpProxyCacheServer cacheServer = getInstance().getOrCreateProxy();
        if (cacheServer != null) {
            return cacheServer.getProxyUrl(url, allowCachedFileUri);
        } else {
            return url;
        }
    }

    public static boolean isCached(String url) {
        // 如果没有存储权限，则不论是否已经缓存，都返回false
        if (!PermissionUtil.hasStoragePermissions()) {
            return false;
        }

        HttpProxyCacheServer cacheServer = getInstance().getOrCreateProxy();
        if (cacheServer != null) {
            return cacheServer.isCached(url);
        } else {
            return false;
        }
    }

    public static void registerCacheListener(CacheListener cacheListener, String url) {
        HttpProxyCacheServer server = getInstance().getOrCreateProxy();
        if (server != null) {
            server.registerCacheListener(cacheListener, url);
        }
    }

    /**
     * If no proxy exists, this builds one only to shut it down. The field then still holds the
     * shut-down server, so later calls reuse it rather than building a new one.
     */
    public static void shutdown() {
        HttpProxyCacheServer server = getInstance().getOrCreateProxy();
        if (server != null) {
            server.shutdown();
        }
    }

    public static void unregisterCacheListener(CacheListener cacheListener, String url) {
        HttpProxyCacheServer server = getInstance().getOrCreateProxy();
        if (server != null) {
            server.unregisterCacheListener(cacheListener, url);
        }
    }

    public static void unregisterCacheListener(CacheListener cacheListener) {
        HttpProxyCacheServer server = getInstance().getOrCreateProxy();
        if (server != null) {
            server.unregisterCacheListener(cacheListener);
        }
    }

    private FileNameGenerator fileNameGenerator2() {
        // Each URL maps to CacheUtil's key with false as the second argument. The mapping does not
        // depend on which generator instance is used.
        return url -> CacheUtil.generateCacheKey(url, false);
    }

    private HttpProxyCacheServer getOrCreateProxy() {
        if (proxyServer == null) {
            try {
                proxyServer = createProxy();
            } catch (Exception e) {
                DDLog.e(TAG, "getProxy: " + e.getMessage());
            }
        }
        return proxyServer;
    }

    private HttpProxyCacheServer createProxy() {
        // 1024 * 1024 * 256 = 268,435,456 bytes, which fits in an int. getCacheDirectory runs
        // here, so an unset directory throws out of the builder into getOrCreateProxy's catch.
        return new HttpProxyCacheServer.Builder(BaseApplicatoin.getContext())
                .maxCacheSize(1024 * 1024 * 256)
                .cacheDirectory(getCacheDirectory())
                .fileNameGenerator(fileNameGenerator2())
                .build();
    }

    private File getCacheDirectory() {
        // Throws when no directory was set. getOrCreateProxy and getCacheFile catch this and log
        // it.
        if (defaultCacheDir == null) {
            throw new RuntimeException("The cache directory can't null!");
        }
        return new File(defaultCacheDir);
    }
}
