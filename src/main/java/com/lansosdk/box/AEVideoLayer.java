/*
 * Shows a video file as a drawable layer. The constructor opens and prepares a FrameDecoder and
 * sizes the layer to the video. ensureEffects then builds the projection, the transform pivot and
 * a SubLayerManager, and wakes a thread blocked in isReadyToDraw through frameLock. On each frame,
 * runOldAnimations copies one decoded NV21 frame into yuvBuffer, uploads it through NV21Texture
 * and passes that texture on; draw2 then draws the current texture through the transform, followed
 * by the sub-layers. The sub-layer methods return null or 0 until ensureEffects has created the
 * manager, and again after release.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class AEVideoLayer extends Layer {
    protected MediaFileInfo videoSource;
    private FrameDecoder videoDecoder;
    // 颜色特效顶点渲染数据.
    private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.DEFAULT_VERTICES);

    // 该对象用于实现多线程同步.
    private final Object frameLock = new Object();
    private SubLayerManager subLayerManager;

    private float[] projectionMatrix = new float[16];
    /**
     * Set only in ensureEffects while holding frameLock; volatile so the final read in
     * isReadyToDraw, made outside the lock, sees the latest value.
     */
    private volatile boolean frameReady = false;

    private NV21Texture frameRenderer = null;
    private long framePtsUs;

    private boolean useMainFilter = true;


    /**
     * Holds a private copy of the latest decoded frame, sized width*height*3/2; for example
     * 1280x720 gives 1,382,400 bytes.
     */
    private byte[] yuvBuffer = null;
    /**
     * Set when a frame was copied into yuvBuffer during runOldAnimations, and cleared again at the
     * end of that call.
     */
    private boolean hasNewFrame = false;
    private int frameRotation=0;

    public AEVideoLayer(MediaFileInfo input, int width, int height, LanSongFilter f, DrawPadUpdateMode mode) {
        super(width, height, f, mode);
        videoSource = input;
        // 用视频的宽高初始化图层宽高.
        layerWidth = videoSource.getWidth();
        layerHeight = videoSource.getHeight();
        transform = new LayerTransform(vertexBuffer);
        videoDecoder = new FrameDecoder(input);
        videoDecoder.setDataSource(input.filePath);
        // The decoder is prepared here so that its width and height are known when
        // runOldAnimations lazily creates the renderer.
        videoDecoder.prepare();
    }
    @Override
    protected final int ensureEffects() {
        super.ensureEffects();
        // The projection and pivot are set only once the pad size is known; otherwise
        // projectionMatrix keeps its zero-filled initial contents.
        if (padWidth > 0 && padHeight > 0) {
            // 初始化正交投影矩阵.
            Matrix.orthoM(projectionMatrix, 0, 0f, padWidth, 0.0f, padHeight, -1.0f, 1.0f);
            transform.setPivot(padWidth / 2.0f, padHeight / 2.0f);
            transform.setSize(layerWidth, layerHeight);
        }
        // 构建一个内容布局层.
        subLayerManager = new SubLayerManager(padWidth, padHeight, 1);
        subLayerManager.setSize(layerWidth, layerHeight);

        // 应用预处理变换数据.
        applyPendingTransform();
        setBaseSize(videoSource.getWidth(), videoSource.getHeight());

        synchronized (frameLock) {
            frameReady = true;
            // notify wakes a single waiter only; the frameReady flag is what lets later callers of
            // isReadyToDraw return without waiting.
            frameLock.notify();
        }
        return 0;
    }
    public SubLayer addSubLayer() {
        return subLayerManager != null ? subLayerManager.createSubLayer() : null;
    }

    public SubLayer addSubLayerUseMainFilter(boolean useMainFilter) {
        return subLayerManager != null ? subLayerManager.createSubLayer(useMainFilter) : null;
    }
    @Override
    protected final void runOldAnimations() {
        // The renderer and the buffer are created on the first call, sized from the decoder rather
        // than the layer.
        if (frameRenderer == null) {
            frameRenderer = new NV21Texture(padWidth, padHeight, videoDecoder.getWidth(), videoDecoder.getHeight(), useMainFilter);
            yuvBuffer = SizeUtil.allocate(videoDecoder.getWidth() * videoDecoder.getHeight() * 3 / 2);
        }
        //视频是异步解码,可能有延时,这里我们多取几次,最大10次.
        int i = 0;
        // Runs at most 11 polls (i from 0 to 10), sleeping 2 ms after each empty one, so it waits
        // about 22 ms at most. A break on end or on a frame leaves i at 10 or less, so the log
        // below fires only when all 11 polls came back empty.
        for (i = 0; i <= 10; i++) {
            if (videoDecoder.ended){
                break;
            }
            DecodedFrame frame = videoDecoder.nextFrame();
            if (frame == null) {
                SizeUtil.sleep(2);
                continue;
            }
            byte[] buffer = frame.data;
            // A frame is copied only if its byte length matches the buffer; otherwise yuvBuffer
            // keeps the previous frame's data.
            if (buffer != null && yuvBuffer != null && yuvBuffer.length == buffer.length) {
                SizeUtil.copyBytes(buffer, 0, yuvBuffer, 0, yuvBuffer.length);
                hasNewFrame = true;
                framePtsUs=frame.ptsUs;
                frameRotation=frame.rotation;
            }
            // The decoder frame is released right after copying, because only the copy in
            // yuvBuffer is used below.
            videoDecoder.releaseFrame();
            break;
        }
        if(i>10)
            LSOLog.e("video cannot get one frame maybe finish.: ");

        if (frameRenderer != null) {
            // The rotation is inverted before upload; for example, a frame tagged 90 is passed as
            // 270.
            frameRenderer.updateFrame(yuvBuffer, (360-frameRotation), false, true);
        }
        frameRenderer.draw();
        renderTexture(frameRenderer.getTextureId());
        super.runOldAnimations();
        hasNewFrame = false;
    }
    @Override
    protected final void draw2() {
        // Once the decoder has ended, the video texture is no longer drawn, but sub-layers still
        // are.
        if (isInDisplayRange() && !videoDecoder.ended) {
            transform.apply(colorEffects, projectionMatrix, getCurrentTexture());
        }
        // 绘制子图层.
        if (subLayerManager != null) {
            subLayerManager.draw();
        }
    }
    /**
     * Blocks until ensureEffects has run. An interrupt ends the wait with the interrupt status
     * kept, and false is returned if ensureEffects has not run yet.
     */
    @Override
    protected final boolean isReadyToDraw() {
        synchronized (frameLock) {
            while (!frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return frameReady;
    }
    public long getFramePtsUs() {
        return  framePtsUs;
    }
    public int getSubLayerSize() {
        return subLayerManager != null ? subLayerManager.getSize() : 0;
    }
    @Override
    protected final void applyLayerMirror() {
        super.applyLayerMirror();
        if (subLayerManager != null) {
            subLayerManager.applyLayerMirror();
        }
    }
    @Override
    protected final void clearLayerCoord() {
        super.clearLayerCoord();
        if (subLayerManager != null) {
            subLayerManager.clearLayerCoord();
        }
    }
    /**
     * Both isEnd and isFrameEnd report the decoder's ended flag, and both return false after
     * release has nulled the decoder.
     */
    public boolean isEnd(){
        if(videoDecoder!=null){
            return videoDecoder.ended;
        }
        return  false;
    }
    public boolean isFrameEnd(){
        if(videoDecoder!=null){
            return videoDecoder.ended;
        }
        return  false;
    }
    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
        // 应用预处理变换数据.
        if (subLayerManager != null)
            subLayerManager.applyPendingChanges();
    }
    @Override
    protected void release() {
        // Frees the superclass state first, then the renderer, the decoder and the sub-layer
        // manager, nulling each so that the null checks elsewhere skip them.
        super.release();
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
        if (videoDecoder != null) {
            videoDecoder.release();
            videoDecoder = null;
        }
        if (subLayerManager != null) {
            subLayerManager.release();
            subLayerManager = null;
        }
    }
        public void removeAllSubLayer() {
        if (subLayerManager != null)
            subLayerManager.removeAllSubLayer();
    }

    public void removeSubLayer(SubLayer sub) {
        if (sub != null && subLayerManager != null)
            subLayerManager.removeSubLayer(sub);
    }
}
