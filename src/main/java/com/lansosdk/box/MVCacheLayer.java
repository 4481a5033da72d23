/*
 * An OpenGL layer that plays an MV video built from a mask video and an RGB video. An
 * MVFrameReader decodes RGBA frames into frameBuffer. On each call, releaseFilterNodes decides
 * from currentTimeUs whether the next frame is due and uploads it into one texture. draw2 then
 * draws that texture through textureHolder with an orthographic pad matrix. ensureEffects sets up
 * the transform and holder and then signals isReadyToDraw through lock. At the end of the video
 * the layer loops, hides or stops, depending on endMode.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * 单个的MV视频layer
 */
public class MVCacheLayer extends Layer {

    protected MediaFileInfo videoSource;
    private final VertexBuffer vertexBuffer;
    private final Object lock;
    private MvTextureHolder textureHolder;
    private int textureId = -1;
    private float[] matrix;

    private ByteBuffer frameBuffer = null;

    private volatile boolean initialized = false;

    /**
     * Sum of the frame intervals consumed so far in the current loop, in microseconds.
     */
    private long ptsOffset = 0;

    private MVLayerENDMode endMode = MVLayerENDMode.LOOP;
    private long frameDurationUs = 0;

    private long durationUs;

    /**
     * -1 means no decoded frame is waiting to be uploaded.
     */
    private long nextFramePts = -1;

    private boolean ended = false;

    private boolean hidden = false;

    /**
     * The value of currentTimeUs at the last upload; -1 until the first frame.
     */
    private long lastFramePts = -1;

    private MVFrameReader frameReader;

    /**
     * Set by markDeleted and returned by isDeleted.
     */
    private boolean drawEnabled = false;

    /**
     * Index of the next frame to read; reset to 0 on loop.
     */
    private int frameIndex = 0;

    /**
     * The size, duration and frame rate come from the mask video. If that file cannot be parsed,
     * the layer stays 0x0 with no reader and no buffer, so ensureEffects creates no holder.
     */
    public MVCacheLayer(String maskVideoPath, String rgbVideoPath, int width, int height, DrawPadUpdateMode mode) {
        super(width, height, null, mode);
        vertexBuffer = new VertexBuffer(GlConstants.RECTANGLE_COORDS);
        lock = new Object();
        matrix = new float[16];

        transform = new LayerTransform(vertexBuffer);
        videoSource = new MediaFileInfo(maskVideoPath);

        if (videoSource.prepare()) {
            layerWidth = videoSource.vWidth;
            layerHeight = videoSource.vHeight;

            durationUs = (long) (videoSource.vDuration * 1e6f);
            // For example, 25 fps gives frameDurationUs = 40,000.
            frameDurationUs = (long) (1e6f / videoSource.vFrameRate);

            frameReader = new MVFrameReader(maskVideoPath, rgbVideoPath, videoSource.getWidth(), videoSource.getHeight());
            frameReader.start();

            // RGBA uses 4 bytes per pixel; for example, 540x960 gives 2,073,600 bytes.
            frameBuffer = ByteBuffer.allocate(layerWidth * layerHeight << 2);
        } else {
            LSOLog.e("source video path  is error. please check video infomation!! file info:" + videoSource.toString());
        }
    }

    @Override
    protected final int ensureEffects() {
        super.ensureEffects();
        if (layerWidth > 0 && layerHeight > 0) {
            textureHolder = new MvTextureHolder();
            transform.reset();
            Matrix.orthoM(matrix, 0, 0.0F, (float) padWidth, 0.0F, (float) padHeight, -1.0F, 1.0F);
            transform.setSize(layerWidth, layerHeight);
            transform.setPosition((float) padWidth / 2.0F, (float) padHeight / 2.0F);
        }
        if (textureHolder != null) {
            textureHolder.setSize(layerWidth, layerHeight);
        }
        applyPendingTransform();
        setBaseSize(layerWidth, layerHeight);
        synchronized (lock) {
            this.initialized = true;
            this.lock.notify();
        }
        return 0;
    }

    @Override
    protected final void runOldAnimations() {
        super.runOldAnimations();
    }

    @Override
    protected final void draw2() {
        // With no texture uploaded yet (textureId -1), nothing is drawn and an error is logged.
        if (isInDisplayRange() && !isDeleted() && textureId != -1) {
            transform.draw(textureHolder, matrix, textureId);
        } else {
            LSOLog.e("mvlayer  draw error. id:" + textureId);
        }
    }

    @Override
    protected final boolean isReadyToDraw() {
        synchronized (lock) {
            // Unless ensureEffects has already set the flag, waits up to 500 ms for it. A timeout
            // returns false.
            if (!initialized) {
                try {
                    lock.wait(500);
                } catch (Exception e) {
                    LSOLog.e("mvlayer  init timeout...");
                }
            }
        }
        return this.initialized;
    }


    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
    }


    /**
     * Runs once per pad frame. It first fetches a new decoded frame if none is pending, then
     * decides from currentTimeUs whether to upload it. Once ended is true, the method does nothing
     * until setEndMode or setLooping clears it.
     */
    protected final void releaseFilterNodes() {
        if (!ended) {

			// While the layer is outside its display range, no frames are read and its playback
			// time does not advance.
			if(!isInDisplayRange())return;
			
            if (nextFramePts == -1) {
                if(frameReader !=null) {
                    if (frameReader.isEnd(frameIndex)) {

                        // In LOOP mode the layer restarts from frame 0 with a zero offset and
                        // reads the first frame right away.
                        if (endMode == MVLayerENDMode.LOOP) {
                            resetForLoop();
                            ptsOffset = 0;
                            frameIndex = 0;
                            nextFramePts = frameReader.getNextFramePts();
                            frameReader.readFrame(frameIndex++, frameBuffer.array());
                        } else if (endMode == MVLayerENDMode.INVISIBLE) {
                            // In INVISIBLE mode ended stays false, so every later call finds the
                            // end again and keeps the layer hidden.
                            setVisibility(INVISIBLE);
                        } else {
                            ended = true;
                        }
                    } else {
                        nextFramePts = frameReader.getNextFramePts();
                        frameReader.readFrame(frameIndex++, frameBuffer.array());
                    }
                    }
                }

            // The interval to wait is nextFramePts - ptsOffset. A negative interval becomes 0,
            // more than 10 s becomes 5 s, and more than one frame plus 5 ms becomes one frame. For
            // example, at 25 fps with nextFramePts 120,000 and ptsOffset 80,000, the interval is
            // 40,000. The frame is uploaded once more than 40,000 us of currentTimeUs have passed,
            // or when the gap is within 1 ms of 40,000. ptsOffset then becomes 120,000.
            if (nextFramePts >= 0) {
                boolean updateFrame = false;
                if (lastFramePts == -1) {
                    lastFramePts = currentTimeUs;
                    updateFrame = true;
                } else {
                    long frameDelta = nextFramePts - ptsOffset;
                    if (frameDelta >= 0) {
                        if (frameDelta == 0) {
                            frameDelta = 0;
                        } else if (frameDelta > 10000000) // 10s 超过10s 暂时吧帧率设置为5s.
                        {
                            frameDelta = 5000000;
                        } else { // 如果差距过大,就用帧率来校对.
                            if (frameDelta > (frameDurationUs + 5000)) {
                                frameDelta = frameDurationUs;
                            }
                        }
                    } else {
                        frameDelta = 0;
                    }
                    if (currentTimeUs - lastFramePts > frameDelta) {
                        lastFramePts = currentTimeUs;
                        updateFrame = true;
                        ptsOffset = ptsOffset + frameDelta;
                    } else if (Math.abs(frameDelta - (currentTimeUs - lastFramePts)) < 1000) //差距在1毫秒内
                    {
                        lastFramePts = currentTimeUs;
                        updateFrame = true;
                        ptsOffset = ptsOffset + frameDelta;
                    }

                }
                if (updateFrame) {
                    // The first upload creates the texture with GL_TEXTURE_2D, linear filtering,
                    // clamp-to-edge wrapping and RGBA unsigned-byte storage. Later frames only
                    // replace its contents.
                    if (textureId == -1) {
                        int[] textures = new int[1];
                        GlUtil.genTextures(1, textures, 0);
                        GlUtil.bindTexture(3553, textures[0]);
                        GlUtil.texParameterf(3553, 10240, 9729.0F);
                        GlUtil.texParameterf(3553, 10241, 9729.0F);
                        GlUtil.texParameterf(3553, 10242, 33071.0F);
                        GlUtil.texParameterf(3553, 10243, 33071.0F);
                        GlUtil.texImage2D(6408, layerWidth, layerHeight, 6408, 5121, frameBuffer);
                        textureId = textures[0];
                    } else {
                        GlUtil.bindTexture(3553, textureId);
                        GlUtil.texSubImage2D(layerWidth, layerHeight, 5121, frameBuffer);
                    }
                    // Clearing this makes the next call read a new frame from the reader.
                    nextFramePts = -1;
                }
            }
        }
    }


    @Override
    protected final void markDeleted() {
        synchronized (this) {
            drawEnabled = true;
        }
    }

    @Override
    protected final boolean isDeleted() {
        return drawEnabled;
    }

    /**
     * Deleting the texture and the holder are GL calls, so this must run on the thread that owns
     * the GL context.
     */
    @Override
    protected void release() {
        super.release();
        if (textureHolder != null) {
            textureHolder.release();
            textureHolder = null;
        }

        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
    }

    /**
     * 设置图层的透明度
     *
     * @param a 范围0.0--1.0 。
     */
    @Override
    public void setAlphaPercent(float a) {
        // Ignored until ensureEffects has created the holder. Values are clamped to 0..1; for
        // example, 1.3 becomes 1.0.
        if (textureHolder != null) {
            if (a > 1.0f) a = 1.0f;
            if (a < 0.0f) a = 0.0f;
            textureHolder.setAlphaPercent(a);
        }
    }


    /**
     * blue范围0.0--1.0 。
     *
     * @param blue 设置Blue色值百分比
     */
    @Override
    public void setBluePercent(float blue) {
        if (textureHolder != null) {
            if (blue > 1.0f) blue = 1.0f;
            if (blue < 0.0f) blue = 0.0f;
            textureHolder.setBluePercent(blue);
        }
    }

    /**
     * 设置播放结束后的模式. {@link MVLayerENDMode}
     *
     * @param mode mode
     */
    public void setEndMode(MVLayerENDMode mode) {
        // Clearing ended lets a stopped layer check the end again, so the new mode takes effect on
        // the next frame.
        synchronized (this) {
            endMode = mode;
            ended = false;
        }
    }


    /**
     * green范围0.0--1.0 。
     *
     * @param green 设置Green色值百分比
     */
    @Override
    public void setGreenPercent(float green) {
        if (textureHolder != null) {
            if (green > 1.0f) green = 1.0f;
            if (green < 0.0f) green = 0.0f;
            textureHolder.setGreenPercent(green);
        }
    }


    /**
     * 设置当前画面播放结束后, 是否循环播放.
     *
     * @param loop true循环播放. false,不循环, 播放结束后invisible不可见
     */
    public void setLooping(boolean loop) {
        // false selects INVISIBLE, so the layer hides at the end instead of stopping.
        synchronized (this) {
            if (loop) {
                endMode = MVLayerENDMode.LOOP;
                ended = false;
            } else {
                endMode = MVLayerENDMode.INVISIBLE;
                ended = false;
            }
        }
    }


    /**
     * red  blue green alpha 4个值设置为同样的百分比
     * <p>
     * 范围0.0--1.0 。
     *
     * @param percent 设置 红, 蓝, 绿, 透明度的百分比
     */
    @Override
    public void setRGBAPercent(float percent) {
        // Clamps once, then applies the same value to all four channels.
        if (textureHolder != null) {
            if (percent > 1.0f) percent = 1.0f;
            if (percent < 0.0f) percent = 0.0f;

            textureHolder.setRedPercent(percent);
            textureHolder.setGreenPercent(percent);
            textureHolder.setBluePercent(percent);
            textureHolder.setAlphaPercent(percent);
        }
    }

    /**
     * red范围0.0--1.0 。
     *
     * @param red 设置Red色值百分比
     */
    @Override
    public void setRedPercent(float red) {
        if (textureHolder != null) {
            if (red > 1.0f) {
                red = 1.0f;
            }
            if (red < 0.0f) {
                red = 0.0f;
            }
            textureHolder.setRedPercent(red);
        }
    }

    /**
     * 设置缩放系数, 如果不设置缩放系数, 就和视频的分辨率一样.
     *
     * @param scale 缩放系数
     */
    @Override
    public void setScale(float scale) {
        // Scale is relative to the source size, not to the current size. For example, a 720x1280
        // video at 0.5 becomes 360x640.
        LayerTransform transform = this.transform;
        if (transform != null) {
            final float a = layerWidth * scale;
            final float b = layerHeight * scale;
            transform.setSize(a, b);
        }
    }

    @Override
    public void setVisibleCircle(float radius, PointF realCoord) {
        if (textureHolder != null) {
            textureHolder.setVisibleCircle(radius, realCoord);
        }
    }

    @Override
    public void setVisibleCircleeBorder(float cx, float cy, float radius, float border, float borderColor) {
        if (textureHolder != null) {
            textureHolder.setVisibleCircleBorder(cx, cy, radius, border, borderColor);
        }
    }

    @Override
    public void setVisibleRect(float left, float top, float right, float bottom) {
        if (textureHolder != null) {
            textureHolder.setVisibleRect(left, top, right, bottom);
        }
    }

    @Override
    public void setVisibleRectBorder(float left, float top, float right, float bottom, float border) {
        if (textureHolder != null) {
            textureHolder.setVisibleRectBorder(left, top, right, bottom, border);
        }
    }

}
