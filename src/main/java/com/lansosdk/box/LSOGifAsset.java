/*
 * Refers to a GIF either by file path or by a raw resource copied to a cache file through
 * FrameUtils; the cache copy is deleted on release() and again on finalization.
 */
package com.lansosdk.box;

import android.content.Context;

import com.lansosdk.LanSongAe.core.FrameUtils;

/**
 * 提供Gif资源对象.
 */
public class LSOGifAsset  extends LSOAsset{

    protected String path;
    private String cachePath;

    /**
     * 使用ID号获取GIF文件
     *
     * @param context
     * @param resId
     */
    public LSOGifAsset(Context context,int resId){
        // In this form path stays null and only cachePath is set.
        cachePath = FrameUtils.copyRawResource(context, resId);
    }
    /**
     * 文件路径初始化GIF文件
     * @param filePath
     */
    public LSOGifAsset(String filePath) {
        this.path=filePath;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        FileUtils2.deleteFile(cachePath);
    }

    @Override
    public void release(){
        super.release();
        FileUtils2.deleteFile(cachePath);
    }

}
