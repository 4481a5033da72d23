/*
 * Turns a slide animation and a music file into an encoded video file, and reports each outcome
 * through local broadcasts. start() copies the parameters into a SlideRecordData and posts
 * startDrawPadEncode to the main thread. That method validates the input, builds a
 * DrawPadAutoExecute holding the animation's layers and the music layers, and starts it. SDK
 * listeners then report progress, and on completion moveResultVideo renames the output to videoDir
 * + videoName. The flags recording, finished and cancelled are shared by the public calls and the
 * SDK callbacks, and reset clears them at every start.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;

import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.videoeditor.DrawPadAutoExecute;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoOneDo2;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.UmengEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * The single constant Ins is the one shared instance, so every caller sees the same recording
 * state and the same SDK objects.
 */
public enum SlideRecordVideoService {
    Ins;

    /**
     * Holds the parameters and progress of the current recording. Its fields are filled by start
     * and updated by updateEncodeProgress, and outside code reads them only through the getters.
     */
    public static class SlideRecordData {
        private String musicPath;
        private String videoDir;
        private String videoName;
        private String thumbPath;
        private int width;
        private int height;
        /**
         * Percentage from 0 to 100, already scaled and capped by updateEncodeProgress.
         */
        private int progress;
        /**
         * Video length in milliseconds. It is compared against the millisecond limits and
         * multiplied by 1000 to get microseconds for the SDK.
         */
        private int allTime;
        /**
         * Derived from the full output path, videoDir + videoName.
         */
        private int dataId;
        /**
         * Set to 0 by start and not changed anywhere in this class.
         */
        private int sizeInByte;
        private String uploadDate;

        public int getAllTime() {
            return allTime;
        }

        public int getDataid() {
            return dataId;
        }

        public int getHeight() {
            return height;
        }

        public String getMusicPath() {
            return musicPath;
        }

        public int getProgress() {
            return progress;
        }

        public int getSize_in_byte() {
            return sizeInByte;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public String getUpload_date() {
            return uploadDate;
        }

        public String getVideoDir() {
            return videoDir;
        }

        public String getVideoName() {
            return videoName;
        }

        public int getWidth() {
            return width;
        }
    }

    // 录制视频的最小时间，1秒。
    private static final long MIN_DURATION_MS = 1000;

    // 录制视频的最大时间，10分钟。
    private static final long MAX_DURATION_MS = 10 * 60 * 1000;

    private static final String TAG = SlideRecordVideoService.class.getSimpleName();

    /**
     * Receivers register for these actions. Only ACTION_ENCODE_ERROR carries an extra, the code
     * under KEY_ENCODE_ERROR_CODE. The progress broadcast carries no value, so receivers read
     * getSlideRecordData().getProgress().
     */
    public static final String ACTION_ENCODE_START = "action_encode_start";
    public static final String ACTION_ENCODE_FINISH = "action_encode_finish";
    public static final String ACTION_ENCODE_PROGRESS = "action_encode_progress";
    public static final String ACTION_ENCODE_ERROR = "action_encode_error";
    public static final String ACTION_ENCODE_CANCEL = "action_encode_cancel";

    // 正在录制的时候调用了录制函数，返回该错误。
    public static final int ENCODE_ERROR_IS_RECORDING = -101;

    // 录制参数错误，返回该错误。
    public static final int ENCODE_ERROR_ILLEGAL_PARAMS = -102;

    // 录制时间错误，返回该错误。
    public static final int ENCODE_ERROR_INCREDIBLE_DURATION = -103;

    // SDK 初始化错误。
    public static final int ENCODE_ERROR_INIT_FAILED = -104;

    // drawpad 出错，返回该错误。
    public static final int ENCODE_ERROR_DRAW_ERROR = -105;

    // 视频语音组合出错，返回该错误。
    public static final int ENCODE_ERROR_ENCODE_ERROR = -106;

    // 释放资源出错，返回该错误。
    public static final int ENCODE_ERROR_RELEASE_ERROR = -107;

    // 移动文件失败；返回该错误
    public static final int ENCODE_ERROR_RENAME_ERROR = -108;

    // 为视频添加音乐失败；返回该错误
    public static final int ENCODE_ERROR_ADD_MUSIC_ERROR = -109;

    /**
     * 编码错误码的key，跟随Intent设置过去，在广播接收者处获取错误码。
     */
    public static final String KEY_ENCODE_ERROR_CODE = "key_encode_error_code";

    private SlideAnimationController animationController;
    private DrawPadAutoExecute drawPadExecutor;
    private SlideRecordData recordData;
    private VideoOneDo2 videoOneDo;
    private ArrayList<SlideSourceData> sourceList;
    /**
     * True from just before SDK initialisation in startDrawPadEncode until an error, cancel, or
     * the end of moveResultVideo. start refuses to run while it is true.
     */
    private boolean recording = false;
    /**
     * Set once the result is being moved into place. From then on, cancel only shows a toast.
     */
    private boolean finished=false;
    /**
     * Once set, the completion listeners and moveResultVideo return at once, so a late SDK
     * callback cannot produce a finished file after a cancel.
     */
    private boolean cancelled=false;

    /**
     * Time of the last progress broadcast, used to space broadcasts at least 500 ms apart.
     */
    private long lastProgressTime = 0;
    private long startTime = 0;

    /**
     * Forwards the raw SDK percentage, which updateEncodeProgress scales and throttles.
     */
    private final OnLanSongSDKThreadProgressListener drawPadThreadProgressListener
            = new OnLanSongSDKThreadProgressListener() {
        @Override
        public void onLanSongSDKProgress(long pts, int percent) {
            updateEncodeProgress(percent);
        }
    };


    /**
     * Moves the output into place before releasing the executor, and clears the field so that
     * cancel or a later error handler does not release it a second time.
     */
    private final OnLanSongSDKCompletedListener drawPadCompletedListener = new OnLanSongSDKCompletedListener() {
        @Override
        public void onLanSongSDKCompleted(String dstVideo) {
            if(cancelled){
                return;
            }
            DDLog.d(TAG, "drawPad onCompleted");
            moveResultVideo(dstVideo);
            if (drawPadExecutor != null) {
                drawPadExecutor.release();
                drawPadExecutor = null;
            }
        }
    };

    /**
     * Maps any SDK error code to ENCODE_ERROR_DRAW_ERROR. The raw code is only logged.
     */
    private final OnLanSongSDKErrorListener drawPadErrorListener = new OnLanSongSDKErrorListener() {
        @Override
        public void onLanSongSDKError(int errorCode) {
            DDLog.d(TAG, "drawPad errorCode = " + errorCode);
            recording = false;
            sendEncodeError(ENCODE_ERROR_DRAW_ERROR);
            if (drawPadExecutor != null) {
                drawPadExecutor.cancel();
                drawPadExecutor.release();
                drawPadExecutor = null;
            }
        }
    };

    /**
     * Only logs. Audio progress does not feed recordData.progress.
     */
    private final OnLanSongSDKProgressListener audioProgressListener
            = new OnLanSongSDKProgressListener() {
        @Override
        public void onLanSongSDKProgress(long pts, int percent) {
            DDLog.d(TAG, "add audio percent" + percent);
        }
    };

    /**
     * Completion path for the music pass started by startVideoOneDo. It ends in the same
     * moveResultVideo step as the draw pad path.
     */
    private final OnLanSongSDKCompletedListener videoOneDoCompletedListener =
            new OnLanSongSDKCompletedListener() {
        @Override
        public void onLanSongSDKCompleted(String dstVideo) {
            if(cancelled){
                return;
            }
            DDLog.d(TAG, "videoOneDo onCompleted dstVideo = " + dstVideo);
            moveResultVideo(dstVideo);
            if (videoOneDo != null) {
                videoOneDo.release();
                videoOneDo = null;
            }
        }
    };

    /**
     * Any error from the music pass becomes ENCODE_ERROR_ADD_MUSIC_ERROR.
     */
    private final OnLanSongSDKErrorListener videoOneDoErrorListener = new OnLanSongSDKErrorListener() {
        @Override
        public void onLanSongSDKError(int errorCode) {
            DDLog.d(TAG, "videoOneDo errorCode = " + errorCode);
            recording = false;
            sendEncodeError(ENCODE_ERROR_ADD_MUSIC_ERROR);
            if (videoOneDo != null) {
                videoOneDo.cancel();
                videoOneDo.release();
                videoOneDo = null;
            }
        }
    };

    /**
     * After finished is set, cancelling is refused with a toast, because the file is already being
     * moved. Otherwise it sets cancelled so late callbacks are ignored, cancels and releases
     * whichever SDK object exists, and sends ACTION_ENCODE_CANCEL. It broadcasts even when nothing
     * was running.
     */
    public void cancel() {
        if(finished){ // 已经结束了。
            ToastUtil.showShort("录制马上完成了");
            return;
        }
        DDLog.d(TAG, "record video cancel");
        cancelled=true;
        recording = false;
        if (drawPadExecutor != null) {
            drawPadExecutor.cancel();
            drawPadExecutor.release();
            drawPadExecutor = null;
        }

        if (videoOneDo != null) {
            videoOneDo.cancel();
            videoOneDo.release();
            videoOneDo = null;
        }

        sendEncodeCancelBroadcast();
    }

    public SlideRecordData getSlideRecordData() {
        return recordData;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Drops the references to the SDK objects without cancelling or releasing them, and zeroes all
     * state. start calls it before each new recording.
     */
    public void reset(){
        recording = false;
        finished=false;
        cancelled=false;
        recordData = null;
        animationController=null;
        sourceList=null;
        drawPadExecutor = null;
        videoOneDo = null;
        lastProgressTime = 0;
        startTime = 0;
    }

    /**
     * Only a null controller is rejected here. The other parameters are checked later on the main
     * thread by checkRecordParams, so start returns before validation and every failure arrives as
     * a broadcast.
     */
    public void start(Context context, SlideAnimationController controller, String musicPath,
                      String videoDir, String videoName, String thumbPath, int width, int height,
                      ArrayList<SlideSourceData> sourceList) {
        if (recording) {
            sendEncodeError(ENCODE_ERROR_IS_RECORDING);
            return;
        }
        // Done after the recording check, so a rejected call leaves a running recording's state
        // untouched.
        reset();
        this.animationController = controller;
        this.sourceList=sourceList;
        if (animationController == null) {
            sendEncodeError(ENCODE_ERROR_ILLEGAL_PARAMS);
            return;
        }
        this.recordData = new SlideRecordData();
        recordData.musicPath = musicPath;
        recordData.videoDir = videoDir;
        recordData.videoName = videoName;
        recordData.thumbPath = thumbPath;
        recordData.width = width;
        recordData.height = height;
        recordData.progress = 0;
        // 视频的总时间。
        recordData.allTime = animationController.getAllTime() + 40;
        recordData.dataId = CacheUtil.generateLocalDataID(recordData.videoDir + recordData.videoName);
        recordData.sizeInByte = 0;
        // The pattern uses "hh", so the hour is on a 12-hour clock with no AM/PM marker.
        recordData.uploadDate = DateFormat.format("yyyy-MM-dd hh:mm:ss",
                new Date()).toString();
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                startDrawPadEncode();
            }
        });
    }

    private void sendEncodeStartBroadcast() {
        Intent intent = new Intent(ACTION_ENCODE_START);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    private void sendEncodeCancelBroadcast() {
        Intent intent = new Intent(ACTION_ENCODE_CANCEL);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    private void sendEncodeFinishBroadcast() {
        Intent intent = new Intent(ACTION_ENCODE_FINISH);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    /**
     * Creates the target directory if it is missing and ignores any failure there; a directory
     * that cannot be created shows up as a rename failure. The target path is videoDir and
     * videoName joined with no separator added, so videoDir is expected to end with one.
     */
    private void moveResultVideo(String dstVideo){
        if(cancelled){
            return;
        }
        // Set before the slow file work, so that a cancel arriving now only shows a toast.
        finished = true;
        if (!FileUtil.fileExists(recordData.videoDir)) {
            try {
                FileUtil.createDirectory(recordData.videoDir);
            } catch (Exception e) {
            }
        }

        boolean result = FileUtil.rename(dstVideo, recordData.videoDir + recordData.videoName);
        if(!result){
            recording = false;
            sendEncodeError(ENCODE_ERROR_RENAME_ERROR);
        }else {
            recording = false;
            sendEncodeFinishBroadcast();
        }
    }

    /**
     * If MediaInfo prepares, aDuration (seconds) becomes microseconds. When the audio is shorter
     * than the video, copies of the track are placed one after another with a 1 s gap until the
     * offset reaches the video length. For example, a 10 040 ms video with 3 s audio gets offsets
     * 0, 4 000 000 and 8 000 000 µs, and 12 000 000 stops the loop. In every other case a single
     * looping layer at full volume is added.
     */
    private void addMusicLayer(DrawPadAutoExecute executor, String musicPath) { // 添加音乐
        MediaInfo info = new MediaInfo(musicPath);
        if (info.prepare()) {
            UmengEvent.logSlideAddMusicPrepare("prepare");
            DDLog.d(TAG, "audio file duration == " + info.aDuration);
            // This is int arithmetic before widening to long. It stays in range because
            // checkRecordParams caps allTime at 600 000 ms, giving at most 600 000 000.
            long videoDurationUs = recordData.getAllTime() * 1000;
            long audioDurationUs = (long) info.aDuration * 1000 * 1000;
            // 音乐比视频短时，循环添加音频层直到覆盖整个视频
            if (audioDurationUs > 0 && audioDurationUs < videoDurationUs){
                long tmp = 0;
                while (tmp < videoDurationUs) {
                    executor.addAudioLayer(musicPath, tmp);
                    tmp += audioDurationUs;
                    tmp += 1000*1000; // 插入1s
                }
                return;
            }
        }else{
            UmengEvent.logSlideAddMusicPrepare("not prepare");
        }

        DDLog.d(TAG, "addAudioLayer");
        executor.addAudioLayer(musicPath, true, 1.0f);
    }


    /**
     * Checks the controller, that the music file exists, and that the output directory and name
     * are non-null. It then checks that allTime lies within 1000 to 600 000 ms. Because of the 40
     * ms added in start, an animation of 960 ms just passes. Each failure clears recording and
     * broadcasts its own error code.
     */
    private boolean checkRecordParams() {
        if (animationController == null
                || !FileUtil.fileExists(recordData.musicPath)
                || recordData.videoDir == null
                || recordData.videoName == null) {
            recording = false;
            sendEncodeError(ENCODE_ERROR_ILLEGAL_PARAMS);
            return false;
        }

        if (recordData.getAllTime() < MIN_DURATION_MS || recordData.getAllTime() > MAX_DURATION_MS) {
            recording = false;
            sendEncodeError(ENCODE_ERROR_INCREDIBLE_DURATION);
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread after start returns. START is broadcast and recording set before SDK
     * initialisation, so an init failure yields START followed by ERROR. A cancel before this runs
     * makes it return silently, since cancel already broadcast.
     */
    private void startDrawPadEncode() {
        if (cancelled) {
            return;
        }
        if (!checkRecordParams()) {
            return;
        }
        sendEncodeStartBroadcast();
        recording = true;
        startTime = System.currentTimeMillis();

        if (! App.getConfig().config().initLanSongSDK()) {
            recording = false;
            sendEncodeError(ENCODE_ERROR_INIT_FAILED);
            return;
        }
        // 创建视频帧
        try {
            // 帧率为25
            drawPadExecutor = new DrawPadAutoExecute(BaseApplicatoin.getContext(),
                    recordData.width, recordData.height, recordData.getAllTime() * 1000, 25);
            animationController.addLayer(drawPadExecutor, recordData.width, recordData.height);
            if (FileUtil.fileExists(recordData.musicPath)) {
                addMusicLayer(drawPadExecutor, recordData.musicPath); // 添加音频
            }
            // If cancel ran while layers were being added, it may have set cancelled or already
            // released and nulled the executor. In that case the method stops without starting and
            // without a further broadcast.
            if(cancelled || drawPadExecutor==null){
                recording = false;
                if (drawPadExecutor != null) {
                    drawPadExecutor.release();
                    drawPadExecutor = null;
                }
                return;
            }
            // Listeners are attached only after the layers are added and the cancel check has
            // passed, just before start.
            drawPadExecutor.setOnLanSongSDKErrorListener(drawPadErrorListener);
            drawPadExecutor.setOnLanSongSDKCompletedListener(drawPadCompletedListener);
            drawPadExecutor.setOnLanSongSDKThreadProgressListener(drawPadThreadProgressListener);
            DDLog.d(TAG, "drawPad start");
            drawPadExecutor.start();
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (drawPadExecutor != null) {
                drawPadExecutor.cancel();
                drawPadExecutor.release();
                drawPadExecutor = null;
            }
            sendEncodeError(ENCODE_ERROR_DRAW_ERROR);
        }
    }

    /**
     * Runs a separate SDK pass that puts the music, looping at full volume, onto an existing
     * video. Its listeners lead to moveResultVideo on success and to ENCODE_ERROR_ADD_MUSIC_ERROR
     * on failure.
     */
    private void startVideoOneDo(String dstVideo) {
        try {
            videoOneDo = new VideoOneDo2(BaseApplicatoin.getContext(), dstVideo);
            videoOneDo.setOnVideoOneDoErrorListener(videoOneDoErrorListener);
            videoOneDo.setOnVideoOneDoProgressListener(audioProgressListener);
            videoOneDo.setOnVideoOneDoCompletedListener(videoOneDoCompletedListener);
            videoOneDo.addAudioLayer(recordData.musicPath, true, 1.0f);
            videoOneDo.start();
            DDLog.d(TAG, "add audio start");
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            sendEncodeError(ENCODE_ERROR_ADD_MUSIC_ERROR);
        }
    }

    // 通知UI更新处理进度
    private void updateEncodeProgress(int progress) {
        // 进度乘以1.075后向上取整，最大为100
        progress = (int) Math.ceil(progress * 1.075f);
        if (progress > 100) {
            progress = 100;
        }
        recordData.progress = progress;

        long cur = System.currentTimeMillis();
        // 最多每500ms通知一次。
        if ((cur - lastProgressTime) > 500) {
            lastProgressTime = cur;

            Intent intent = new Intent(ACTION_ENCODE_PROGRESS);
            LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Every failure path uses this method, so receivers tell failures apart only by the extra's
     * code.
     */
    private void sendEncodeError(int errorCode) {
        Intent intent = new Intent(ACTION_ENCODE_ERROR);
        intent.putExtra(KEY_ENCODE_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }
}
