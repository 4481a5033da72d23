package com.lansosdk.LanSongAe.model;

import com.lansosdk.LanSongAe.LSOAeImageLayer;
import com.lansosdk.LanSongAe.LSOAeTextLayerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析后的 AE 模板: 画面大小, 帧率, 帧区间, 图片素材, 图片图层和文字图层.
 */
public class AEComposition {
    public int width;
    public int height;
    public float frameRate;
    public float startFrame;
    public float endFrame;
    /**
     * 图片素材, 以素材 id 为 key, 按 json 中的顺序.
     */
    public final Map<String, LSOAeImageLayer> images = new LinkedHashMap<>();
    /**
     * 引用了图片素材的图层, 按 json 中的顺序.
     */
    public final List<LSOAeImageLayer> imageLayers = new ArrayList<>();
    public final List<LSOAeTextLayerInfo> textLayers = new ArrayList<>();

    /**
     * 时长, 单位毫秒.
     */
    public long getDuration() {
        // A zero or negative frame rate would divide by zero, so the duration is reported as 0.
        if (frameRate <= 0) {
            return 0;
        }
        // Frame count divided by frames per second gives seconds. Example: ip 0, op 90, fr 30
        // gives 3000 ms; fractions of a millisecond are truncated.
        return (long) ((endFrame - startFrame) / frameRate * 1000);
    }
}
