/*
 * Derives cache names and local ids from URLs or paths. generateCacheKey hashes the URL to
 * lowercase hex through Md5Util and can append a short extension found by getSuffix.
 * generateLocalDataID folds a path's hashCode into a non-positive int, and the remaining public
 * methods only forward to these two.
 */
package com.soldaren.common.utils;

/**
 * 由url或路径生成缓存文件名和本地数据id
 */
public class CacheUtil {

    /**
     * url的MD5值作为缓存名，keepSuffix为true时保留原文件的扩展名
     */
    public static String generateCacheKey(String url, boolean keepSuffix) {
        // A null url is hashed as the empty string, so it still yields a key instead of failing.
        if (url == null) {
            url = "";
        }
        String key = md5Hex(url);
        if (keepSuffix) {
            String suffix = getSuffix(url);
            if (suffix != null) {
                key += suffix;
            }
        }
        return key;
    }

    public static String getCacheFileName(String url, boolean keepSuffix) {
        return generateCacheKey(url, keepSuffix);
    }

    /**
     * 本地文件的数据id，取负数以免与服务器数据的id重复
     */
    public static int generateLocalDataID(String path) {
        // The result always lies between -(2^31-1) and 0; e.g. "abc" hashes to 96354 and becomes
        // -96354, and a null path gives 0.
        int hash = path == null ? 0 : path.hashCode();
        if (hash == Integer.MIN_VALUE) {
            hash = 0;
        }
        return hash > 0 ? -hash : hash;
    }

    public static int getCacheKey(String path) {
        return generateLocalDataID(path);
    }

    public static int getDataId(String path) {
        return generateLocalDataID(path);
    }

    public static int getPathHash(String path) {
        return generateLocalDataID(path);
    }

    private static String getSuffix(String url) {
        String path = url;
        // The query is cut off first so that a dot inside it is not read as the extension.
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash and must not end the string, so "a.dir/file" and
        // "file." have no suffix; the suffix keeps its dot and is dropped when longer than 6
        // chars, so ".jpeg" stays and ".backup" does not.
        if (dot > slash && dot < path.length() - 1) {
            String suffix = path.substring(dot);
            if (suffix.length() <= 6) {
                return suffix;
            }
        }
        return null;
    }

    private static String md5Hex(String s) {
        byte[] md5 = Md5Util.getMd5(s.getBytes());
        if (md5 == null) {
            // When Md5Util returns null, the key falls back to the decimal hashCode instead of hex
            // digits.
            return String.valueOf(s.hashCode());
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
