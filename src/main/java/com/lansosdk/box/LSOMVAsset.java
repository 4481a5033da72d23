/*
 * Pairs a colour video with a mask file and serves decoded frames through a MaskDecoder started in
 * the constructor. Size and per-frame duration come from probing the colour video. decodeFrame and
 * isFrameAvailable check a released flag and then use the decoder under a shared lock, so
 * release() cannot free it mid-call. After release they return null and false.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A video asset with a corresponding video shape mask.
 * 一个带蒙版的视频.
 */
public class LSOMVAsset extends LSOAsset {

    private Taggable lock=new Taggable();
    private MaskDecoder maskDecoder;
    private MediaFileInfo mediaInfo;
    protected String maskPath;

    /** Path to incoming video clip. */
    protected String colorPath;

    public int width;
    public int height;
    /** Duration of a single frame in microseconds. */
    private long frameDurationUs = 0;
    /**
     * Separate from the base-class flag but set in the same release(); it lets the frame methods
     * return early without taking the lock.
     */
    private AtomicBoolean released=new AtomicBoolean(false);

    public LSOMVAsset(String video2file, String maskFile) throws Exception{

        this.colorPath =video2file;
        this.maskPath =maskFile;

        mediaInfo=new MediaFileInfo(this.colorPath);

        // Only the colour video is probed; the mask file is only checked for existence.
        if(mediaInfo.prepare() && FileUtils2.fileExist(maskFile)){
            this.width=mediaInfo.getWidth();
            this.height=mediaInfo.getHeight();
            // For example, 25 fps gives 1,000,000 / 25 = 40,000 µs per frame.
            this.frameDurationUs=(long)(1000.0f*1000.0f/mediaInfo.vFrameRate);
        }else{
            throw new Exception("LSOMVAsset  file error.colorPath is :"+this.colorPath+ " maskPath:"+this.maskPath);
        }

        this.maskDecoder = new MaskDecoder(this.colorPath, this.maskPath, this.width, this.height);
        this.maskDecoder.start();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Finalization runs release(), which frees the decoder if it is still held.
        release();
    }

    @Override
    public void release(){
        super.release();
        released.set(true);
        synchronized(lock){
            if (this.maskDecoder != null) {
                this.maskDecoder.release();
                this.maskDecoder = null;
            }
        }

        LSOLog.d("LSOMVAsset release...");
    }

    protected final FrameResult decodeFrame(int frameIndex, byte[] data){
        if(released.get()){
            return null;
        }

        synchronized(lock){
            // When the decoder is gone, the result comes back with decoded left at its default and
            // no data; data and frameIndex are filled only on success.
            FrameResult result = new FrameResult();
            if(this.maskDecoder!=null){
                result.decoded=this.maskDecoder.decodeFrame(frameIndex, data);

                if(result.decoded){
                    result.data=this.maskDecoder.getFrameData();
                    result.frameIndex=frameIndex;
                }
            }
            return result;
        }
    }

    protected final String getColorPath(){
        return this.colorPath;
    }

    protected final long getDurationUs(){
        return this.mediaInfo.getDurationUs();
    }

    /**
     * 获取帧间隔时间.
     * @return
     */
    protected final long getFrameDurationUs(){
        return frameDurationUs;
    }

    /**
     * 判定mask文件是否可用.是否有该帧
     * @param frameIndex
     * @return
     */
    protected final boolean isFrameAvailable(int frameIndex){
        if(released.get()){
            return false;
        }
        synchronized(lock){
            if(this.maskDecoder!=null){
                return this.maskDecoder.hasFrame(frameIndex);
            }else{
                // Returns true when no decoder is held and the asset is not marked released.
                return true;
            }
        }
    }
    /**
     * 判定视频文件中是否有声音轨道.
     * @return
     */
    protected final boolean hasAudioTrack(){
        return mediaInfo.hasAudio();
    }


}
