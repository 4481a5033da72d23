/*
 * Carries one download's url, destination, caller key, cache file path and progress counters
 * between the downloader and its listeners. The validating constructor derives a unique cache path
 * from the url. The second constructor restores a saved record together with its progress, and the
 * third copies another record.
 */
package com.soldaren.common.download;

import com.soldaren.common.utils.Md5Util;
import com.soldaren.common.utils.StringUtil;

import java.math.BigInteger;

/**
 * 普通的下载使用这个类作为dispatch的载体
 */
public class DownloadData {
    public String url;
    public String destPath;
    public String key;
    private String cachePath;
    public long total_size;
    public long down_size;
    public boolean rename_success;

    /**
     * 下载任务的链接、存储路径、key和网络缓存的地址（唯一标识，防止和其他下载文件重名）
     * @param url 下载链接
     * @param destPath 存储位置，比如Environment.getExternalStorageDirectory().getAbsolutePath() + "/melnodex/ring/" + 文件名字
     *                 或者Environment.getExternalStorageDirectory().getAbsolutePath() + "melnodex/temp/" + 文件名字
     * @param key 作为链接的标识被返回
     * @param cacheprefix 配合链接生成的缓存文件的前缀，比如Environment.getExternalStorageDirectory().getAbsolutePath() + "melnodex/ring/aac/"
     */
    public DownloadData(String url, String destPath, String key, String cacheprefix) throws DownloadException {
        // Rejects a missing url, destination, key or prefix, and any url whose lowercase form does
        // not start with http (which still admits https).
        if(StringUtil.isEmpty(url) || StringUtil.isEmpty(destPath) || !url.toLowerCase().startsWith("http")
                || StringUtil.isEmpty(key) || StringUtil.isEmpty(cacheprefix)){
            throw new DownloadException("invalid url or local path");
        }
        this.url = url;
        this.key = key;
        this.destPath = destPath;

        //使用md5生成唯一的文件存储名，防止相同文件名
        byte[] md5Byte = Md5Util.getMd5(url.getBytes());
        BigInteger bigInteger = new BigInteger(md5Byte);
        //转换成数学意义上的绝对值
        bigInteger = bigInteger.abs();

        // Base 36 uses digits and lowercase letters, which keeps the name short; for example, 35
        // becomes z and 36 becomes 10. The same url and prefix always give the same path, and
        // because the prefix is joined without a separator it must end with one, as in the Javadoc
        // example.
        cachePath = cacheprefix + bigInteger.toString(36);
        this.total_size = 0;
        this.down_size = 0;
        this.rename_success = false;
    }

    public String getCachePath(){
        return cachePath;
    }

    /**
     * 下载任务的链接、存储路径、key和网络缓存的地址（唯一标识，防止和其他下载文件重名）
     * @param url 下载链接
     * @param destPath 存储位置，比如Environment.getExternalStorageDirectory().getAbsolutePath() + "/melnodex/ring/" + 文件名字
     *                 或者Environment.getExternalStorageDirectory().getAbsolutePath() + "melnodex/temp/" + 文件名字
     * @param key 作为链接的标识被返回
     * @param cachePath 配合链接生成的缓存文件的地址，比如Environment.getExternalStorageDirectory().getAbsolutePath() + "melnodex/ring/aac/"
     * @param downSize 已经下载的大小
     * @param totalSize 总大小
     * @param renameSuccess 下载之前重命名成功的标识
     */
    public DownloadData(String url, String destPath, String key, String cachePath, long downSize, long totalSize, boolean renameSuccess) {
        // Skips the checks of the first constructor and takes cachePath as the full path, not a
        // prefix.
        this.key = key;
        this.url = url;
        this.destPath = destPath;
        this.cachePath = cachePath;
        this.down_size = downSize;
        this.total_size = totalSize;
        this.rename_success = renameSuccess;

    }

    public DownloadData(DownloadData src) {
        // A null source leaves every field at its default: null strings, zero sizes and false.
        if(src == null) return;
        this.key = src.key;
        this.url = src.url;
        this.destPath = src.destPath;
        this.cachePath = src.getCachePath();
        this.down_size = src.down_size;
        this.total_size = src.total_size;
        this.rename_success = src.rename_success;
    }
}
