/*
 * Public data record for one replaceable picture in an AE template; the json values come in
 * through the constructor, while the replacement fields are filled later.
 */
package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

/**
 * AE 模板里一张可替换的图片: json 中的素材 id, 图层名, 素材宽高; 替换后的图片或视频.
 */
public class LSOAeImageLayer {
    public String imgId;
    public String layerName;
    public String fileName;
    /**
     * json 中素材的宽高.
     */
    public int width;
    public int height;
    /**
     * 替换进来的图片的宽高.
     */
    public int imageWidth;
    public int imageHeight;
    public Bitmap bitmap;
    public String videoPath;
    public LSOAEVideoSetting videoSetting;
    public OnLSOAeImageLayerListener listener;

    public LSOAeImageLayer(String imgId, String fileName, int width, int height) {
        this.imgId = imgId;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A bitmap and a video are exclusive here, so setting a bitmap clears videoPath.
        this.videoPath = null;
        // A null bitmap resets the replacement size to 0x0.
        imageWidth = bitmap == null ? 0 : bitmap.getWidth();
        imageHeight = bitmap == null ? 0 : bitmap.getHeight();
    }
}
