/*
 * Per-video options passed to the updateVideoBitmap methods: a play range in microseconds, a scale
 * mode, looping and a background colour. By default the whole video plays (start 0, end at
 * Long.MAX_VALUE) and loops.
 */
package com.lansosdk.LanSongAe;

import com.lansosdk.box.VideoScaleMode;

public class LSOAEVideoSetting {

    /**
     * 视频起始时间, 单位us;
     */
    public long startTimeUs = 0;
    /**
     * 视频画面填充方式;
     */
    public VideoScaleMode scaleType = VideoScaleMode.VIDEO_SCALE_TYPE;

    /**
     * 视频结束时间, 单位us;
     */
    public long endTimeUs = Long.MAX_VALUE;  //Long.MAX_VALUE=9223372036854775807;

    /**
     * 是否重复播放, 如果为true, 则会重复播放.
     */
    public boolean isLooping = true;

    /**
     * 背景色;
     */
    public int backGroundColor=0xFFFFFF00; //默认是yellow黄色;

    @Override
    public String toString() {
        // Only the time range and the looping flag are printed; the scale mode and the colour are
        // left out.
        return "startTimeUs :" + startTimeUs + "endTimeUs: " + endTimeUs
                + " isLooping:" + isLooping;
    }
}
