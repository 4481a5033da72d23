/*
 * Wraps a media file that has an audio track. The constructor probes the file with MediaFileInfo,
 * records its path and duration, and opens an AudioExtractor that package code reaches through
 * getAudioSource. release() marks the asset released and frees the extractor.
 */
package com.lansosdk.box;

import java.io.FileNotFoundException;

/**
 * audio asset
 */
public class LSOAudioAsset extends LSOAsset {
    private String audioPath;
    private AudioExtractor audioSource;
    private long durationUs;
    private MediaFileInfo mediaInfo;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void release(){
        super.release();

        if(this.audioSource!=null){
            this.audioSource.release();
            this.audioSource=null;
        }
        LSOLog.d(tag!=null ? tag+":" : "LSOAudioAsset is released...");
    }

    public String getAudioPath(){
        return audioPath;
    }
    /**
     * 获取该轨道的时长,us
     *
     * @return
     */
    public long getDurationUs()
    {
        return durationUs;
    }
    @Override
    public String toString(){
        String str="LSOAudioAsset : ";
        if(mediaInfo!=null){
            str+=mediaInfo.toString();
        }else{
            str+=audioPath;
        }
        return str;
    }

    protected final AudioExtractor getAudioSource(){
        return audioSource;
    }

    /**
     * 构造函数
     *
     * @param inputPath .
     */
    public LSOAudioAsset(String inputPath) throws Exception{
        mediaInfo=new MediaFileInfo(inputPath);
        if(mediaInfo.prepare() && mediaInfo.hasAudio()){
            this.audioPath=inputPath;
            // aDuration is in seconds, so 2.5 s becomes 2,500,000 µs.
            this.durationUs=(long)(mediaInfo.aDuration*1000.0f*1000.0f);
        }else{
            // Thrown when probing fails or the file has no audio track.
            throw new FileNotFoundException("LSOAudioAsset input path is error.mediaInfo is:"+mediaInfo.toString());
        }

        audioSource = new AudioExtractor(this.audioPath);
        // A failed extractor does not fail construction; getAudioSource then returns null.
        if(audioSource.prepare()){
            audioSource.start();
        }else{
            audioSource.release();
            audioSource=null;
        }
    }
}
