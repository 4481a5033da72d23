/*
 * Drives a MediaCodec decoder, fed by a MediaExtractor, that renders a file's video track onto a
 * Surface, one frame per decodeNextFrame call. The expected order is prepare, optionally
 * addRepeatRange, start or startAt, repeated decodeNextFrame, and finally release. A seek is only
 * stored in seekUs and applied at the start of the next decodeNextFrame by flushing the codec and
 * repositioning the extractor. Each rendered frame's presentation time plus offsetUs is returned
 * as its output time; checkRepeat raises offsetUs and schedules a jump back whenever playback
 * crosses the end of a repeat range.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 把视频文件的画面解码到给定的Surface上(系统的MediaExtractor和MediaCodec), 每次解码一帧.
 * 重复区间: 解码越过区间终点时跳回起点, 再播放loopCnt次; 输出时间继续往后走.
 */
public class VideoDecoder {
    /**
     * How long each input or output dequeue waits, in microseconds, that is 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * With up to 10 ms per output poll, 200 empty polls, about 2 seconds or more, end decoding as
     * finished.
     */
    private static final int MAX_EMPTY_TRIES = 200;

    private final Surface surface;
    private final String path;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final ArrayList<LSOTimeRange> repeatRanges = new ArrayList<LSOTimeRange>();
    private boolean inputDone;
    private volatile boolean ready;
    private volatile boolean decodeFinished;
    private long sourceTimeUs;
    private long offsetUs;
    private long seekUs = -1;
    /**
     * Frames earlier than this are dropped unrendered, because the extractor seeks to the sync
     * frame before the target and the codec must decode forward from there.
     */
    private long skipUntilUs = -1;
    /**
     * Source time of the last rendered frame, reset to -1 on a seek so checkRepeat cannot trigger
     * on the first frame after a jump.
     */
    private long lastFrameUs = -1;

    public VideoDecoder(Surface surface, String path) {
        this.surface = surface;
        this.path = path;
    }

    /**
     * 选中视频轨并配置解码器, 文件没有视频轨或系统不支持时返回false.
     */
    public boolean prepare() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    codec = MediaCodec.createDecoderByType(mime);
                    // Passing the surface makes the codec render output straight to it, which is
                    // why output buffers are released with a render flag instead of being read.
                    codec.configure(format, surface, null, 0);
                    return true;
                }
            }
        } catch (Exception e) {
            LSOLog.e("video decoder prepare error: " + path, e);
        }
        // Frees whatever was created before the failure; ready stays false, so decodeNextFrame
        // returns -1.
        release();
        return false;
    }

    public void addRepeatRange(long startUs, long endUs, int loopCnt) {
        // Empty or reversed ranges and non-positive loop counts are ignored.
        if (endUs > startUs && loopCnt > 0) {
            repeatRanges.add(new LSOTimeRange(startUs, endUs, loopCnt));
        }
    }

    public void start() {
        startAt(0);
    }

    public void startAt(long timeUs) {
        if (codec == null) {
            return;
        }
        codec.start();
        if (timeUs > 0) {
            // A start time of 0 or less needs no seek, since the extractor begins at the start of
            // the track.
            seekUs = timeUs;
        }
        ready = true;
    }

    /**
     * 下一次解码从这个时间(微秒)开始.
     */
    public void seek(long timeUs) {
        seekUs = Math.max(0, timeUs);
    }

    public boolean isReady() {
        return ready && !decodeFinished;
    }

    public boolean isDecodeFinished() {
        return decodeFinished;
    }

    public long getSourceTimeUs() {
        return sourceTimeUs;
    }

    /**
     * 解码并显示下一帧, 返回它的输出时间(微秒); 解码结束或出错时返回-1.
     */
    public long decodeNextFrame() {
        if (!ready || decodeFinished) {
            return -1;
        }
        try {
            if (seekUs >= 0) {
                codec.flush();
                // flush drops buffers from the old position, and SEEK_TO_PREVIOUS_SYNC lands on a
                // key frame at or before seekUs so decoding can start there; skipUntilUs hides the
                // frames between that key frame and seekUs.
                extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                skipUntilUs = seekUs;
                lastFrameUs = -1;
                inputDone = false;
                seekUs = -1;
            }
            int emptyTries = 0;
            while (emptyTries < MAX_EMPTY_TRIES) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer with the end-of-stream flag tells the codec no
                            // samples follow; inputDone stops further reads until the next seek
                            // resets it.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out < 0) {
                    emptyTries++;
                    continue;
                }
                // Empty buffers, such as the end-of-stream marker, and frames before skipUntilUs
                // are released without being shown.
                boolean render = info.size > 0 && info.presentationTimeUs >= skipUntilUs;
                codec.releaseOutputBuffer(out, render);
                if (render) {
                    sourceTimeUs = info.presentationTimeUs;
                    long outputUs = sourceTimeUs + offsetUs;
                    // outputUs is computed before checkRepeat, so the frame that crosses a range
                    // end keeps the old offset and the jump back shows on the next call.
                    checkRepeat();
                    lastFrameUs = sourceTimeUs;
                    return outputUs;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            LSOLog.e("video decode error: " + path, e);
        }
        // Reached at end of stream, after MAX_EMPTY_TRIES empty output polls, or after an
        // exception; nothing in this class clears decodeFinished again.
        decodeFinished = true;
        return -1;
    }

    private void checkRepeat() {
        for (LSOTimeRange range : repeatRanges) {
            if (range.loopCnt > 0 && lastFrameUs >= 0 && lastFrameUs < range.endUs
                    && sourceTimeUs >= range.endUs) {
                range.loopCnt--;
                // Example: range 1,000,000 to 2,000,000 us, last frame at 1,966,000 and this one
                // at 2,000,000: the offset grows by 1,000,000 + 34,000 = 1,034,000, so the frame
                // at 1,000,000 after the seek comes out at 2,034,000, one frame step after the
                // current one.
                offsetUs += sourceTimeUs - range.startUs + (sourceTimeUs - lastFrameUs);
                seekUs = range.startUs;
                // Only one range is handled per frame, and loopCnt is decremented on the stored
                // range, so each range repeats loopCnt times in total for this decoder's lifetime.
                return;
            }
        }
    }

    public void release() {
        ready = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                // 未启动的解码器不能stop
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
