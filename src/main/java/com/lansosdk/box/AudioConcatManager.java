/*
 * Collects audio segments and joins them into one file. addAudio and addAudioPCM add valid
 * segments while holding the list lock. executeConcat checks whether every segment shares the
 * first one's codec name and sample rate. If so, it runs a stream-copy "concat:" command through
 * FileCopyUtil. Otherwise it prepares each segment, appends each segment's file at path into one
 * temporary PCM file, and transcodes that file to a temporary .m4a. executeConcat and release read
 * the list without taking its lock.
 */
package com.lansosdk.box;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频拼接.
 * */
public class AudioConcatManager {
    /**
     * Raw list holding AudioSegment objects, cast back on every read.
     */
    private ArrayList audioList;
	private Context context = null;

    public AudioConcatManager(Context ctx) {
        this.context = ctx;
        audioList = new ArrayList<>();
    }

    /**
     * A segment that reports itself invalid is not added, and false is returned.
     */
    public boolean addAudio(String audioPath) {
        boolean ret = false;
        AudioSegment audioSegment = new AudioSegment(audioPath);
        if (audioSegment.isValid()) {
            synchronized (audioList) {
                audioList.add(audioSegment);
                ret = true;
            }
        }
        return ret;
    }

    public boolean addAudioPCM(String filePath, int aeLayerSampleRate, int aeLayerChannelNum, long startTimeUs, long mAudioDurationUs, boolean isExactDuration) {
        boolean ret = false;

        // Requires a positive sample rate, a positive duration and a non-negative start; any other
        // input is logged and rejected with false.
        if (aeLayerSampleRate > 0 && mAudioDurationUs > 0 && startTimeUs >= 0 && mAudioDurationUs >= 0) {
            AudioSegment audioSegment = new AudioSegment(filePath, aeLayerSampleRate, aeLayerChannelNum, mAudioDurationUs, isExactDuration);
            if (audioSegment.isValid()) {
                audioSegment.startTimeUs = startTimeUs;
                audioSegment.endTimeUs = mAudioDurationUs;
                synchronized (audioList) {
                    audioList.add(audioSegment);
                    ret = true;
                }
            }
        } else {
            LSOLog.e("main pcm AeLayer is null. cannot push sub audio pcm");
        }
        return ret;
    }

    public String executeConcat() {
        String finalPath = null;
        // Returns null when no segment has been added.
        if (audioList.size() <= 0) {
            return finalPath;
        }
        AudioSegment baseAudio = (AudioSegment) audioList.get(0);
        boolean isOutEncode = true;
        // With a single segment this loop does not run, so that segment always takes the
        // stream-copy path.
        for (int i = 1; i < audioList.size(); i++) {
            AudioSegment segment = (AudioSegment) audioList.get(i);
            if (baseAudio.codecName.equals(segment.codecName) && baseAudio.sampleRate == segment.sampleRate) {
                // 两个相同属性的可以直接合并.
            } else {
                isOutEncode = false;
                break;
            }
        }
        boolean result = false;
        if (isOutEncode) {
            // The output file gets the first segment's suffix, since all segments share its codec
            // on this path.
            finalPath = FileCleaner.generateOutputPath(((AudioSegment) audioList.get(0)).suffix);
            BoxVideoEditor audioUtil = new FileCopyUtil();
            String[] inputPathList = new String[audioList.size()];
            for (int i = 0; i < audioList.size(); i++) {
                inputPathList[i] = ((AudioSegment) audioList.get(i)).filePath;
            }
            result = true;
            for (String path : inputPathList) {
                // A null path or a missing file for any input abandons the copy path and makes the
                // method return null.
                if (path == null || !new File(path).exists()) {
                    result = false;
                    break;
                }
            }
            if (result) {
                // Builds a concat URL in list order; for inputs a.mp3, b.mp3 and c.mp3 it gives
                // "concat:a.mp3|b.mp3|c.mp3".
                String value = "concat:";
                for (int i = 0; i < inputPathList.length - 1; i++) {
                    value = value + inputPathList[i];
                    value = value + "|";
                }
                value = value + inputPathList[inputPathList.length - 1];
                List<String> command = new ArrayList<>();
                command.add("-i");
                command.add(value);
                command.add("-c");
                command.add("copy");
                command.add("-y");
                command.add(finalPath);
                String[] commandArray = new String[command.size()];
                for (int i = 0; i < command.size(); i++) {
                    commandArray[i] = command.get(i);
                }
                audioUtil.executeVideoEditor(commandArray);
            } else {
                finalPath = null;
            }
        } else {
            // Each segment is prepared so that its path field names the file whose bytes are
            // appended below.
            for(Object obj:audioList){
            	((AudioSegment) obj).prepare();
            }
            String pcmPath = FileCleaner.createTempFile(LanSoEditorBox.getTempFileDir(), ".pcm");
            try {
                FileOutputStream mMixedFile = new FileOutputStream(new File(pcmPath));
                for(Object obj:audioList){
                	// Files are appended in list order, so the output keeps the order in which
                	// segments were added.
                	FileInputStream sourceFile = new FileInputStream(new File(((AudioSegment) obj).path));
                			GLState.copyStream(sourceFile, 0L, -1L, mMixedFile);
                			sourceFile.close();
                }
                mMixedFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                FileCleaner.delete(pcmPath);
                return null;
            }
            String outputTempPath = FileCleaner.createTempFile(LanSoEditorBox.getTempFileDir(), ".m4a");
            AudioTranscoder rawTranscoder = new AudioTranscoder();
            rawTranscoder.transcode(pcmPath, outputTempPath);
            // The intermediate PCM file is deleted once transcoding has returned, and the .m4a
            // temp path becomes the result.
            FileCleaner.delete(pcmPath);
            finalPath = outputTempPath;
        }
        return finalPath;
    }

    public void release() {
        // Releases every segment but leaves them in the list.
        for (int i = 0; i < audioList.size(); i++) {
            AudioSegment audioSegment = (AudioSegment) audioList.get(i);
            audioSegment.release();
        }
    }
}
