/*
 * Reverses a video's frame order and, if the source has audio, adds back an audio track. Call
 * prepare() before start(), because runEntry reads the parsed source. start() runs runEntry on a
 * new thread. There a ReverseDecoder supplies frames, and each frame is written to a temp file
 * through FrameReverser with timestamp durationUs - pts, so the end of the source comes first.
 * When the source has audio, a ReverseAudioWorker runs on a second thread, which is joined before
 * audioPath is read. The shared running flag controls both the decode loop and whether completion
 * is reported.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOVideoReverseRunnable extends DrawPadBase implements Runnable {

    private String inputPath;
    MediaFileInfo source;

    Thread worker = null;

    FrameSink frameSink;

    private ReverseDecoder decoder;

    private AtomicBoolean running = new AtomicBoolean(false);

    private boolean hasAudio = false;
    String audioPath;

    public LSOVideoReverseRunnable(String videoPath) {
        inputPath = videoPath;
    }

    /**
     * Muxes the audio track of the first input with the video track of the second into a new temp
     * file, copying both streams. Returns null if either path is null or the editor returns
     * non-zero; in that case the partial output is deleted.
     */
    private String mergeAudio(String video, String audio) {

        String outPath = null;

        if (video != null && audio != null) {

            outPath = FileUtils2.newTempFilePath();

            List<String> cmdList = new ArrayList<>();

            cmdList.add("-i");
            cmdList.add(audio);
            cmdList.add("-i");
            cmdList.add(video);
            cmdList.add("-map");
            cmdList.add("0:a");
            cmdList.add("-map");
            cmdList.add("1:v");

            // durationUs holds the last value taken from the decoder in runEntry. For example,
            // 2,500,000 us becomes "-t 2.5"; zero or less adds no limit.
            if (durationUs > 0) {
                cmdList.add("-t");
                final float sec = durationUs / 1000000.0f;
                cmdList.add(String.valueOf(sec));
            }

            cmdList.add("-acodec");
            cmdList.add("copy");

            cmdList.add("-vcodec");
            cmdList.add("copy");

            // The aac_adtstoasc bitstream filter rewrites ADTS-framed AAC so it can be copied into
            // an MP4-style container.
            cmdList.add("-absf");
            cmdList.add("aac_adtstoasc");


            cmdList.add("-y");
            cmdList.add(outPath);

            String[] command = new String[cmdList.size()];

            for (int i = 0; i < cmdList.size(); i++) {
                command[i] = cmdList.get(i);
            }

            BoxVideoEditor ffmpeg = new BoxVideoEditor();

            int result = ffmpeg.executeVideoEditor(command);
            if (result != 0) {
                LSOLog.e("AeCompositionRunnable merge audio Error.");
                FileUtils2.deleteFile(outPath);
                outPath = null;
            }
        }
        return outPath;
    }

    /**
     * 当前设备是否支持, 内部判断编码器是否支持NV12格式.
     * @return
     */
    public static boolean isSupport(){
        return DeviceCapability.isSupportNV12();
    }

    /**
     * 取消
     */
    public void cancel() {
        // Only acts while running. Clearing the flag ends the decode loop and skips finish, merge
        // and notifyCompleted; cancelling the decoder stops its work.
        if (running.get()) {
            running.set(false);
            if (decoder != null) {
                decoder.cancel();
            }
        }
    }

    /**
     * 准备操作
     *
     * @return 准备ok
     */
    public boolean prepare() {
        // Returns false when the file cannot be parsed or has no video track. hasAudio decides
        // whether runEntry starts the audio thread.
        source = new MediaFileInfo(inputPath);
        if (source.prepare()) {

            hasAudio = source.hasAudio();

            return source.hasVideo();
        } else {
            return false;
        }
    }

    @Override
    public void release() {
        cancel();
    }

    @Override
    public void run() {
        // Any exception from runEntry is reported as error -102, and the job is then cancelled. On
        // this path notifyFinished is not sent.
        try {
            runEntry();
        } catch (Exception e) {
            e.printStackTrace();
            LSOLog.e("Reverse run is error:",e);
            notifyError(-102);
            release();
            running.set(false);
        }
    }

    public void runEntry() throws Exception {
        // running is set by start() and again here. cancel() only clears it, and the loop and the
        // finish steps below check it.
        running.set(true);
        decoder = new ReverseDecoder(source);
        decoder.start();

        String tempVideo = FileUtils2.newTempFilePath();
        FrameReverser reviser = new FrameReverser();
        // The encoder gets the source size, the frame rate truncated to int, and a bitrate derived
        // from the pixel count.
        reviser.init(source.vWidth, source.vHeight,
                (int) source.vFrameRate, MathUtil.calcBitrate(source.vWidth * source.vHeight, 0), tempVideo);

        reviser.setRotation((int) source.vRotateAngle); // 为生成的视频加上矩阵

        // The buffer is sized for one 4:2:0 frame of w*h*3/2 bytes; for example, 1280x720 needs
        // 1,382,400 bytes.
        byte[] yuv = new byte[source.vWidth * source.vHeight * 3 / 2];
        long pts = 0;
        long pre_decoded_ts = -1;

        if (this.hasAudio) {
            worker = new Thread(new ReverseAudioWorker(this));
            worker.start();
        }

        // Polls the decoder; when no frame is ready or the writer is not ready, it sleeps 100 ms
        // before trying again.
        while (!decoder.isEnd() && running.get()) {

            boolean decoded = false;
            if (decoder.hasFrame()) {
                pts = decoder.readFrame(yuv);
                decoded = true;
            }

            if (decoded && reviser.isReady() && running.get()) {
                reviser.beginFrame();

                durationUs = decoder.getDurationUs();

                // Mirrors the timestamp. With a duration of 10,000,000 and pts 9,960,000, cts is
                // 40,000. Output timestamps must strictly increase, so a frame whose cts is not
                // above the previous one is logged and dropped.
                final long cts = durationUs - pts;

                if (cts > pre_decoded_ts) {

                    pre_decoded_ts = cts;
                    notifyProgress(cts);
                    reviser.writeFrame(yuv, cts);
                } else {
                    LSOLog.e("-reverse----错误I镇--------------------------------: ");
                }
            } else {
                MathUtil.sleepMs(100);
            }
        }

        // The output file is finalized only if the job was not cancelled, but the writer and
        // decoder are released in every case.
        if (running.get()) {
            reviser.finish();
        }

        reviser.release();
        decoder.release();
        decoder.cleanUp();

        // Waits for the audio thread to end before audioPath is checked.
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            worker = null;
        }

        // If the merge fails, the video-only temp file is reported instead. On this normal path
        // notifyFinished is sent even after a cancel.
        if (running.get()) {

            if (audioPath != null) {
                String newPath = mergeAudio(tempVideo, audioPath);
                if (newPath != null) {
                    FileUtils2.deleteFile(tempVideo);
                    tempVideo = newPath;
                }
            }
            notifyCompleted(tempVideo);
        }
        notifyFinished();
    }
    public boolean start() {
        // compareAndSet makes a second start() return false while a run is active.
        if (running.compareAndSet(false, true)) {
            Thread workThread = new Thread(this);
            workThread.start();
            return true;
        }
        return false;
    }
}
