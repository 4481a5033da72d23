/*
 * Blends a colour video with a matching mask video into ARGB Bitmaps, one frame per call.
 * prepare() opens a native handle for each file and allocates one shared int buffer. getMVFrame
 * prepares lazily, has the native blend fill that buffer, then copies it into a new Bitmap.
 * release() frees both handles, and finalize also calls it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.core.FrameUtils;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 *  获取带透明通道的mv的某一帧, 生成Bitmap.
 * <p>
 * 使用前需要和 {@link #release()} 成对出现
 */
public class LanSongGetMVFrame {
    private String sourcePath;
    private String maskPath;
    private long sourceHandle;
    private long maskHandle;
    private boolean prepared;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private long framePts = 0L;
    public BoxMediaInfo mediaInfo;
    private IntBuffer frameBuffer;


    private boolean ended = false;

    /**
     * 通过rgb视频生成 rgb[]的函数
     *
     * @param aSrcVideoPath  原始带对应mask的视频.
     * @param aMaskVideoPath 原始mask视频
     */
    public LanSongGetMVFrame(String aSrcVideoPath, String aMaskVideoPath) {
        sourcePath = aSrcVideoPath;
        maskPath = aMaskVideoPath;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 返回当前Frame相对于当前视频的时间戳.
     *
     * @return 当前我返回帧的时间戳
     */
    public long getCurrentFramePts() {
        return framePts;
    }

    public Bitmap getMVFrame() {
        return getMVFrame(-1);
    }

    /**
     * If preparation fails, this returns null, and prepare() is retried on each call. At the end
     * of the source it returns null and isEnd() becomes true. Otherwise each call returns a new
     * Bitmap, and framePts holds that frame's timestamp. getMVFrame() with no argument passes -1.
     */
    public Bitmap getMVFrame(long timeUs) {
        if (!prepared) {
            prepare();
        }
        if (prepared) {
            framePts = FrameUtils.blendIntFrame(sourceHandle, maskHandle, timeUs, frameBuffer.array());
            if (LayerShader.fox4(sourceHandle)) {
                ended = true;
                return null;
            } else {
                Bitmap newBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                ((Buffer) frameBuffer).rewind();
                newBitmap.copyPixelsFromBuffer(frameBuffer);
                ended = false;
                return newBitmap;
            }
        }
        return null;
    }

    /**
     * 当调用   {@link #getMVFrame(long)}后.  如果已经到了视频的结尾.返回true
     * @return true视频已经到了结尾.
     */
    public boolean isEnd(){
        return ended;
    }


    /**
     * 获取文件的信息, 初始化内存等.
     *
     * @return true初始化成功
     */
    public boolean prepare() {
        boolean success = false;
        BoxMediaInfo sourceInfo = new BoxMediaInfo(sourcePath);
        BoxMediaInfo maskInfo = new BoxMediaInfo(maskPath);

        // Both files must parse and contain video. Width comes from the source and height from the
        // mask; for example, 720x1280 allocates 921,600 ints.
        if (sourceInfo.prepare() && sourceInfo.hasVideo() && maskInfo.prepare() && maskInfo.hasVideo()) {
            sourceHandle = LayerShader.fox1(sourcePath);
            maskHandle = LayerShader.fox1(maskPath);
            frameWidth = sourceInfo.vWidth;
            frameHeight = maskInfo.vHeight;
            frameBuffer = IntBuffer.allocate(frameWidth * frameHeight);
            success = true;
        }
        prepared = success;
        return success;
    }

    /**
     * 释放内存.
     */
    public void release() {
        // Zeroing each handle makes a repeated call, such as the one from finalize, do nothing.
        if (sourceHandle != 0) {
            LayerShader.fox3(sourceHandle);
            sourceHandle = 0;
        }
        if (maskHandle != 0) {
            LayerShader.fox3(maskHandle);
            maskHandle = 0;
        }
    }
}
