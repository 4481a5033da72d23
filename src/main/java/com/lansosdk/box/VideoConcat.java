/*
 * Joins several media files into one MP4 by copying their compressed samples into a single
 * MediaMuxer, with no re-encoding. concatVideo resets the shared muxer state, opens the output and
 * calls appendSource for each path, passing each file's returned end time in as the next file's
 * time offset. appendSource reads every track format, registers tracks through addTrack, which
 * starts the muxer once both a video and an audio track exist, then copies all video samples
 * followed by all audio samples. The muxer, the two track indices and muxerStarted are shared
 * across the files of one call. checkFirstFrameIsKey is a separate static check that uses none of
 * this state.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoConcat {
    private MediaMuxer muxer;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Guards muxer.start so it runs once per concatVideo call; concatVideo stops the muxer at the
     * end only when this is set.
     */
    private boolean muxerStarted = false;

    private String outputPath = null;
    private String mimeType = null;

    /**
     * Holds the format of the last track scanned; addTrack registers this field rather than its
     * parameter.
     */
    private MediaFormat currentFormat;

    /**
     * Copies one file's samples into the muxer, offset by basePts. It returns the larger of the
     * last written video and audio PTS plus one video frame interval (the gap between the last two
     * video samples), or basePts when there is no video track. Example: if file 1's last frame is
     * at 2,960,000 us at 25 fps, file 2's sample at pts 0 is written at 3,000,000.
     */
    private long appendSource(String file, long basePts) {
        int readVideoSampleErrorCode = 0;
        int videoTrackIdx = -1;
        int audioTrackIdx = -1;
        MediaFormat format;
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(file);
        } catch (Exception e1) {
            LSOLog.e("error path", e1);
        }
        // Every track is scanned, so the last video track and the last audio track of the file
        // win; a track whose format read throws is logged and skipped.
        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            try {
                format = videoExtractor.getTrackFormat(i);
                currentFormat = format;
                mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/")) {
                    videoTrackIdx = i;
                    addTrack(format, true);
                    readVideoSampleErrorCode = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                            ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                            : format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2;
                } else if (mimeType.startsWith("audio/")) {
                    audioTrackIdx = i;
                    addTrack(currentFormat, false);
                }
            } catch (Exception e) {
                LSOLog.e(" read error ", e);
            }
        }
        MediaCodec.BufferInfo bufferInfo;
        long lastPts = 0;
        long lastAudioOutPts = 0;
        long lastVideoPts = -1;
        long lastAudioPts = -1;
        long frameIntervalUs = 0;
        // without an audio track the muxer only waits for the video track
        if (audioTrackIdx == -1 && videoTrackIdx >= 0 && videoTrackIndex >= 0) {
            if (!muxerStarted) {
                muxer.start();
                muxerStarted = true;
            }
        }
        // The buffer is sized to the video track's KEY_MAX_INPUT_SIZE, or to one YUV frame when the
        // format has none, and reused for audio. It is 0 bytes when there is no video track.
        ByteBuffer inputBuffer = ByteBuffer.allocate(readVideoSampleErrorCode); // store
                                                                                // video
                                                                                // source
        if (videoTrackIdx >= 0) {
            videoExtractor.selectTrack(videoTrackIdx);
            bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = 0;

            while (true) {
                int sampleSize = videoExtractor.readSampleData(inputBuffer, 0);
                if (sampleSize >= 0) {
                    long pts = videoExtractor.getSampleTime();
                    // Only strictly increasing sample times are written: an equal or earlier pts
                    // is logged and dropped, and the extractor still advances.
                    if (pts > lastVideoPts) {
                        int flags = videoExtractor.getSampleFlags();
                        bufferInfo.offset = 0;
                        bufferInfo.size = sampleSize;
                        bufferInfo.flags = flags;
                        lastPts = basePts + pts;
                        bufferInfo.presentationTimeUs = lastPts;
                        muxer.writeSampleData(videoTrackIndex, inputBuffer, bufferInfo);
                        // The interval comes from the last two written frames and stays 0 for a
                        // file with a single video frame, so the next file then starts exactly at
                        // this file's last pts.
                        if (lastVideoPts >= 0) {
                            frameIntervalUs = pts - lastVideoPts;
                        }
                        lastVideoPts = pts;
                    } else {
                        LSOLog.e("current presentation time < last presentation time. drop this video frame");
                    }
                    videoExtractor.advance();
                } else {
                    videoExtractor.unselectTrack(videoTrackIdx);
                    break;
                }
            }

            // Audio is copied only after all video samples, through the same extractor and buffer,
            // so every video sample of a file is written before its audio.
            if (audioTrackIdx != -1 && audioTrackIndex >= 0) {
                videoExtractor.selectTrack(audioTrackIdx);
                bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.presentationTimeUs = 0;
                boolean hasAudio = true;
                while (true) {
                    int sampleSize = videoExtractor.readSampleData(inputBuffer, 0);
                    // skip one 2-byte audio sample
                    if (hasAudio && sampleSize == 2) {
                        videoExtractor.advance();
                        hasAudio = false;
                        continue;
                    }
                    if (sampleSize < 0) {
                        videoExtractor.unselectTrack(audioTrackIdx);
                        break;
                    }
                    long pts = videoExtractor.getSampleTime();
                    // Audio uses its own last pts, so a drop here is independent of the video
                    // checks; no flags are copied, so audio samples keep whatever flags bufferInfo
                    // already held.
                    if (pts > lastAudioPts) {
                        bufferInfo.offset = 0;
                        bufferInfo.size = sampleSize;
                        lastAudioOutPts = basePts + pts;
                        bufferInfo.presentationTimeUs = lastAudioOutPts;
                        muxer.writeSampleData(audioTrackIndex, inputBuffer, bufferInfo);
                        lastAudioPts = pts;
                    } else {
                        LSOLog.w("last frame presentation > current frame presentation.drop this audio frame");
                    }
                    videoExtractor.advance();
                }
            }

            videoExtractor.release();
            return Math.max(lastPts, lastAudioOutPts) + frameIntervalUs;
        }
        // With no video track the file adds nothing, its audio is not copied, and the next file
        // starts at the same offset.
        return basePts;
    }

    private void addTrack(MediaFormat format, boolean isVideo) {
        if (format != null) {
            // A track is added only while its index is still -1; video and audio from later files
            // are written into the tracks registered earlier.
            if (isVideo && videoTrackIndex == -1) {
                videoTrackIndex = muxer.addTrack(currentFormat);
            } else {
                if (audioTrackIndex == -1) {
                    audioTrackIndex = muxer.addTrack(currentFormat);
                }
            }

            // The muxer starts as soon as both indices are set.
            if (videoTrackIndex >= 0 && audioTrackIndex >= 0) {
                if (!muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                }
            }
        }
    }

    /**
     * 检测第一帧数据是否是关键帧
     */
    public static boolean checkFirstFrameIsKey(String pathName) {
        boolean ret = false;
        int readVideoSampleErrorCode = 0;
        int videoTrackIndex = -1;
        MediaFormat format;
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(pathName);
        } catch (Exception e1) {
            LSOLog.e("error path", e1);
        }
        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            try {
                format = videoExtractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/")) {
                    videoTrackIndex = i;
                    // If the format has no KEY_MAX_INPUT_SIZE, getInteger throws after the track
                    // index is already set; the buffer is then 0 bytes and no sample is read.
                    readVideoSampleErrorCode = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                }
            } catch (Exception e) {
                LSOLog.e(" read error ", e);
            }
        }
        if (videoTrackIndex != -1) {
            ByteBuffer inputBuffer = ByteBuffer.allocate(readVideoSampleErrorCode); // store
                                                                                    // video
                                                                                    // source
            videoExtractor.selectTrack(videoTrackIndex);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = 0;
            if (readVideoSampleErrorCode > 0) {
                videoExtractor.readSampleData(inputBuffer, 0);
            }
            // 读取第一帧数据,
            // 检查读取到的数据是否为关键帧.
            if (videoExtractor.getSampleFlags() == 1) {
                ret = true;
            }
            videoExtractor.release();
        } else {
            LSOLog.e("not found video track. get frist frame key  error");
        }

        return ret;
    }

    public boolean concatVideo(List pathNames, String newPath) {
        // Resetting these lets one instance run several concatenations in turn.
        muxerStarted = false;
        videoTrackIndex = -1;
        audioTrackIndex = -1;
        if (newPath != null) {
            // FileCleaner.clean is applied to the output path before the muxer is created on it.
            FileCleaner.clean(newPath);
            outputPath = newPath;
            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
            }
            long basePts = 0;
            // The list is cast to List<String>; each path's end time becomes the offset of the
            // next, so files are laid end to end on a single timeline.
            for (String file : (List<String>) pathNames) {
                basePts = appendSource(file, basePts);
            }
            // The muxer is stopped only if it was started, and is always released and nulled so
            // that a later call builds a new one.
            if (muxer != null) {
                if (muxerStarted) {
                    muxer.stop();
                    muxerStarted = false;
                }
                muxer.release();
                muxer = null;
            }
        } else {
            return false;
        }
        // Returns false only for a null newPath; any other input returns true.
        return true;
    }
}
