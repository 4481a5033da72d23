/*
 * Runs one video export on its own thread. run() builds a WallPaperVideoOneDo2 for the source and
 * applies the output size, optional replacement audio, filter and sticker listener. It then starts
 * the job and forwards progress, completion and errors to the listeners. The size, audio, filter,
 * sticker and volume setters take effect only if called before start(), because run reads those
 * fields once while building the job. On completion, the output is renamed to destPath when the
 * library wrote it somewhere else.
 */
package com.soldaren.template.ui.aetemp;

import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.MediaInfo;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.template.UmengEvent;

public class VideoEditTask extends Thread{
    private static final String logTag = "VideoEditTask";
    private String sourcePath;
    private String destPath;
    private FilterLibrary.FilterType videoFilter;
    private WallPaperVideoOneDo2.StickerListener stickerListener;
    private int destWidth;
    private int destHeight;
    private int destExtra;
    private String replaceAudioPath;
    private float volume;
    private OnCompleteListener completeListener;
    private OnErrorListener errorListener;
    private OnProgressListener progressListener;
    /**
     * Makes run return at once while it is set; it is set at the start of run and cleared in the
     * completion callback.
     */
    private boolean running; // 是否正在running


    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(String message, int code);
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }

    public VideoEditTask(String sourcePath, String destPath) {
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        running = false;
        // Volume defaults to 1.0f, which the single fallback audio layer uses unless setVolume
        // changes it.
        volume = 1.0f;
    }

    /**
     * Both dimensions must be positive for run to call setDrawPadSize; otherwise the size is left
     * alone.
     */
    public void setDestVideoSize(int destWidth, int destHeight, int destExtra) {
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        this.destExtra = destExtra;
    }

    public void setOnCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setReplaceAudio(String audioPath) {
        this.replaceAudioPath = audioPath;
    }

    public void setStickerListener(WallPaperVideoOneDo2.StickerListener listener) {
        this.stickerListener = listener;
    }

    public void setVideoFilter(FilterLibrary.FilterType videoFilter) {
        this.videoFilter = videoFilter;
    }

    // 设置音量
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void run() {
        if (running) return;
        running = true;

        try {
            WallPaperVideoOneDo2 videoOneDo2 = new WallPaperVideoOneDo2(BaseApplicatoin.getContext(), sourcePath);

            // 设置大小
            if (destWidth > 0 && destHeight > 0) {
                videoOneDo2.setDrawPadSize(destWidth, destHeight);
            }

            // 设置替换的音频
            if (FileUtil.fileExists(replaceAudioPath)) {
                // Replacement audio applies only when the file exists; the video volume is set to
                // 0 first, before the new track is layered in.
                videoOneDo2.setVideoVolume(0);
                addBackgroundAudio(videoOneDo2, sourcePath, replaceAudioPath);
            }

            // 设置添加的滤镜
            videoOneDo2.setFilter(FilterLibrary.getFilterObject(BaseApplicatoin.getContext(), videoFilter));

            // 设置贴纸
            videoOneDo2.setSticker(stickerListener);


            // 进度回调
            videoOneDo2.setOnVideoOneDoProgressListener((source, progress) -> {
                if (progressListener != null) {
                    // Raw progress is scaled by 1.011 before it is reported, so 0.5 becomes 0.5055
                    // and a raw 0.99 comes out just above 1.
                    progressListener.onProgress(progress * 1.011f);
                }
            });
            // 完成回调
            videoOneDo2.setOnVideoOneDoCompletedListener(path -> {

                // The two paths are compared ignoring case; when they differ, the output file is
                // renamed to destPath.
                if (destPath != null && !destPath.equalsIgnoreCase(path)) {
                    FileUtil.rename(path, destPath);
                }

                running = false;

                if (completeListener != null) {
                    completeListener.onComplete();
                }
            });

            // 错误回调
            videoOneDo2.setOnVideoOneDoErrorListener(code -> {
                if (errorListener != null) {
                    errorListener.onError("录制失败", code);
                }
            });

            videoOneDo2.start();

        } catch (Exception e) {
            // Any exception during setup reports code -2, which is separate from the codes the
            // library passes to the error listener.
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError("录制失败", -2);
            }
        }
    }

    @Override
    public void start() {
        // super.start() throws IllegalThreadStateException if the thread was already started, so a
        // task runs at most once. The 0 progress is then reported from the caller's thread.
        super.start();

        if (progressListener != null) {
            progressListener.onProgress(0.0f);
        }
    }

    /**
     * 为视频设置后台音乐文件。
     * 当视频的时长小于音频的时长：截取
     * 当音频的时长小于视频的时长：loop
     *
     * @param filepath 音频文件所在的路径
     */
    private void addBackgroundAudio(WallPaperVideoOneDo2 videoOneDo2, String videoPath, String filepath) {
        // The audio is laid repeatedly, with a 1-second gap, when both files can be probed and the
        // audio is shorter than the video. For example, a 10 s video with 3 s audio gets layers at
        // 0, 4 and 8 s. Otherwise one layer is added using the volume from setVolume.
        MediaInfo videoInfo = new MediaInfo(videoPath);
        MediaInfo mediaInfo = new MediaInfo(filepath);
        if (videoInfo.prepare() && mediaInfo.prepare()) {
            UmengEvent.logAeTempMusicPrepare("prepare");
            DDLog.d(logTag, "audio file duration == " + mediaInfo.aDuration);
            long videoDuration = videoOneDo2.getVideoDurationUs();
            // aDuration is scaled by 1,000,000 so it can be compared with the video duration in
            // microseconds.
            long audioDuration = (long) mediaInfo.aDuration * 1000 * 1000;
            if (videoDuration > 0 && audioDuration > 0 && audioDuration < videoDuration) { // 时长不为负数
                // 音频小于视频，要添加多个音频进行填充
                for (long currentPos = 0; currentPos < videoDuration; ) {
                    videoOneDo2.addAudioLayer(filepath, currentPos);
                    // 每段之间间隔1秒
                    currentPos = currentPos + audioDuration + 1000 * 1000;
                }

                return;
            }
        }
        else {
            UmengEvent.logAeTempMusicPrepare("not prepare");
        }

        DDLog.d(logTag, "addAudioLayer");

        videoOneDo2.addAudioLayer(filepath, true, volume);
    }

}
