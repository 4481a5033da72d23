/*
 * Probes a file once with a temporary MediaExtractor and copies video size, rotation, frame rate
 * and duration into fields. It also copies the audio duration. Callers must run prepare before
 * reading the fields; until then they hold zeros and the has flags are false. Durations are stored
 * in seconds and converted to microseconds by getDurationUs.
 */
package com.lansosdk.box;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * 读取媒体文件的音视频信息(宽高, 旋转角度, 时长, 帧率), 用系统的MediaExtractor. 时长单位秒.
 */
public class BoxMediaInfo {
    private final String path;
    public int vWidth;
    public int vHeight;
    private boolean video;
    private boolean audio;
    public float vRotateAngle;
    public float vDuration;
    public float vFrameRate;
    public float aDuration;

    public BoxMediaInfo(String path) {
        this.path = path;
    }

    /**
     * 读取文件, 有音频轨或视频轨时返回true; 文件里没有写帧率时帧率为0.
     */
    public boolean prepare() {
        // A new extractor is made on each call and freed in finally, so nothing stays open after
        // prepare.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // KEY_DURATION is in microseconds, so 2500000 becomes 2.5 seconds. A track without
                // it gets 0.
                float durationS = format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) / 1000000f : 0;
                // The video and audio flags make only the first track of each kind count.
                if (mime != null && mime.startsWith("video/") && !video) {
                    video = true;
                    vWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    vHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // A missing rotation key counts as 0 degrees.
                    vRotateAngle = format.containsKey(MediaFormat.KEY_ROTATION)
                            ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    vFrameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                    vDuration = durationS;
                } else if (mime != null && mime.startsWith("audio/") && !audio) {
                    audio = true;
                    aDuration = durationS;
                }
            }
        } catch (Exception e) {
            LSOLog.e("media info error: " + path, e);
        } finally {
            extractor.release();
        }
        // Flags set before an exception are kept, so a file can still report true when a later
        // track failed.
        return video || audio;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean hasAudio() {
        return audio;
    }

    public int getWidth() {
        return vWidth;
    }

    public int getHeight() {
        return vHeight;
    }

    /**
     * 视频时长(微秒), 没有视频轨时为音频时长.
     */
    public long getDurationUs() {
        // Example: a 2.5 second video gives 2500000.
        return (long) ((video ? vDuration : aDuration) * 1000000);
    }

    @Override
    public String toString() {
        return path + " video:" + video + " " + vWidth + "x" + vHeight + " rotate:" + vRotateAngle + " fps:" + vFrameRate
                + " duration:" + vDuration + "s audio:" + audio + " duration:" + aDuration + "s";
    }
}
