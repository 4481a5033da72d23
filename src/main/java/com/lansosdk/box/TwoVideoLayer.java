/*
 * Decodes two video files into two external textures and screen-blends them into one layer.
 * ensureEffects starts both decoders on SurfaceTextures, fixes the layer size from the canvas
 * aspect once, and builds two framebuffers plus a blend node whose second input is the second
 * framebuffer. onFrameAvailable raises frameSignaled; canUpdate waits briefly for it, and
 * updateFrame latches both textures. runOldAnimations then draws video one into fbo1 and through
 * the layer filter, draws video two into fbo2, and blends the two. draw2 draws the blended output
 * with the layer projection and the first surface's texture matrix. Display-order requests cross
 * threads through displayLock and take effect at the next runOldAnimations.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongScreenBlendFilter;
import com.lansosdk.LanSongFilter.Rotation;

/**
 * 继承Layer类,实现两个视频相互叠加的效果.
 */
public class TwoVideoLayer extends Layer implements SurfaceTexture.OnFrameAvailableListener {

    private final float centerRatio = 0.5f;
    private final VertexBuffer texCoords = new VertexBuffer(GlConstants.TEXTURE_COORDS);
    private int[] videoTextureIds1 = new int[1];
    private int[] videoTextureIds2 = new int[1];
    private float[] transformMatrix;
    private float[] projectionMatrix = new float[16];
    private volatile boolean frameReady = false;
    private Object frameLock = new Object();
    private SurfaceTexture surfaceTexture1;
    private SurfaceTexture surfaceTexture2;
    private String path1 = null;
    private String path2 = null;
    private VideoDecoder decoder1 = null;
    private VideoDecoder decoder2 = null;
    /**
     * True until the first onFrameAvailable, so runOldAnimations and draw2 draw nothing before any
     * decoded frame has arrived.
     */
    private boolean skipFrame = true;
    private boolean sizeInitialized;
    private float scaleX;
    private float scaleY;
    private float positionX;
    private float positionY;
    private int rotation = 0;
    private float ratioX;
    private float ratioY;
    private Object frameSync;
    private boolean frameSignaled;
    /**
     * Set by frames from the first surface only and cleared in onInit; canRender reads it outside
     * AUTO_FLUSH mode.
     */
    private boolean frameDirty = false;
    private VideoFrameCallback callback;
    private int canvasWidth;
    private int canvasHeight;
    private TextureUtils fbo1 = null;
    private TextureUtils fbo2 = null;
    private LanSongScreenBlendFilter blendFilter = new LanSongScreenBlendFilter();
    private FilterNode blendRenderer;
    private boolean loopEffect = false;
    private Object displayLock = new Object();
    /**
     * 0 means no pending request, 1 means show fbo2 as the blend's second input, 2 means set that
     * input to -1; it is reset to 0 once applied.
     */
    private int displayMode = 0;

    /**
     * @param videoPath1 视频文件路径
     * @param videoPath2 视频文件路径
     * @param layerWidth 素材的宽度
     * @param layerHeight 素材的高度
     */
    public TwoVideoLayer(Context context, VideoFrameCallback vCallback, String videoPath1, String videoPath2, int cWidth, int cHeight,
                         int layerWidth, int layerHeight, DrawPadUpdateMode updateMode) {
        super(layerWidth, layerHeight, null, updateMode);
        this.frameSync = new Object();
        callback = vCallback;
        path1 = videoPath1;
        path2 = videoPath2;
        canvasWidth = cWidth;
        canvasHeight = cHeight;
        this.transform = new LayerTransform(texCoords);
    }

    private void updateMatrix() {
        // The transform gets half of the scale values, so setScale(1) on a 720 x 405 layer gives a
        // size of 360 x 202.5.
        transform.setSize(0.5f * scaleX, 0.5f * scaleY);
        transform.setPosition(positionX, positionY);
    }

    public void setZoom(int zoom) {
    }

    private boolean isScaled() {
        // Returns true only when both ratios lie in (0, 1]; before ensureEffects computes them
        // they are 0, so the setRotate methods do nothing.
        if (Math.abs(ratioX) > 1 || Math.abs(ratioX) <= 0 || Math.abs(ratioY) > 1 || Math.abs(ratioY) <= 0) {
            return false;
        } else {
            return true;
        }

    }

    protected final void updateFrame() {
        // Clears the signal before latching, so a frame that arrives during updateTexImage raises
        // it again for the next pass. The texture matrix is taken from the first surface only.
        if (frameSignaled) {
            synchronized (frameSync) {
                frameSignaled = false;
            }

            this.surfaceTexture1.updateTexImage();
            this.surfaceTexture2.updateTexImage();

            surfaceTexture1.getTransformMatrix(transformMatrix);

        }

    }

    @Override
    protected final int ensureEffects() {

        super.ensureEffects();

        transformMatrix = new float[16];

        videoTextureIds2[0] = TextureUtils.generateTextureId();
        videoTextureIds1[0] = TextureUtils.generateTextureId();

        // The names cross over: surface one (path1) writes into videoTextureIds2, and surface two
        // (path2) writes into videoTextureIds1.
        surfaceTexture1 = new SurfaceTexture(videoTextureIds2[0]);
        surfaceTexture1.setOnFrameAvailableListener(this);

        surfaceTexture2 = new SurfaceTexture(videoTextureIds1[0]);
        // With a callback set, only frames from the first surface signal this layer, and the
        // second video is not waited on.
        if (callback == null) {
            surfaceTexture2.setOnFrameAvailableListener(this);
        }

        // Decoders are built only when both paths are set; an existing decoder is released before
        // its replacement. decoder2 reads loopEffect here, so setEffectVideoLoop must be called
        // before this runs.
        if(path1!=null && path2!=null){
            if(decoder1!=null){
                decoder1.release();
                decoder1=null;
            }
            decoder1 = new VideoDecoder(new Surface(surfaceTexture1), path1);
            if(decoder1.prepare()){
                decoder1.start();
            }else{
                LSOLog.e("Video AeLayer decode video failed .may be not support this format!");
            }
            if(decoder2!=null){
                decoder2.release();
                decoder2=null;
            }

            decoder2 = new VideoDecoder(new Surface(surfaceTexture2), path2);
            decoder2.setLoop(loopEffect);
            if(decoder2.prepare()){
                decoder2.start();
            }else{
                LSOLog.e("Video AeLayer decode video failed .may be not support this format!");
            }
        }

        if (padWidth > 0 && padHeight > 0) {
            // The size is computed only on the first call, while the framebuffers and blend node
            // below are rebuilt on every call.
            if (!sizeInitialized) {
                sizeInitialized = true;

                // Fits the canvas aspect to the pad. Example: canvas 1280 x 720 (ratio above 1) on
                // a 720 x 1280 pad gives layerWidth 720 and layerHeight 720*720/1280 = 405, then
                // ratioX 1.0 and ratioY 405/1280 ≈ 0.316.
                final float maxRatio = (float) canvasWidth / (float) canvasHeight;
                if (maxRatio < 1.0 || (maxRatio == 1.0 && padWidth > padHeight)) {
                    layerHeight = padHeight;
                    layerWidth = (int) ((canvasWidth * padHeight) / (float) canvasHeight);
                } else {
                    layerWidth = padWidth;
                    layerHeight = (int) ((canvasHeight * padWidth) / (float) canvasWidth);
                }

                scaleX = layerWidth;
                scaleY = layerHeight;
                positionX = layerWidth / 2.0f;
                positionY = layerHeight / 2.0f;

                updateMatrix();

                ratioX = (float) layerWidth / (float) padWidth;
                ratioY = (float) layerHeight / (float) padHeight;
                transform.setScale(ratioX, ratioY);

                // This projection spans the layer size, not the pad, and draw2 uses it together
                // with the SurfaceTexture matrix.
                Matrix.orthoM(projectionMatrix, 0, 0.0f, layerWidth, 0.0f, layerHeight, -1.0f, 1.0f);

            }

            fbo1 = new TextureUtils(padWidth, padHeight);
            fbo2 = new TextureUtils(padWidth, padHeight);

            blendRenderer = new FilterNode(padWidth, padHeight, padWidth, padHeight, (byte) 0);

            blendRenderer.setFilter(blendFilter);

            // The blend's second input is the texture of fbo2, which runOldAnimations fills with
            // the second video on each frame.
            blendFilter.setSecondTextureId(fbo2.getTexture());

        }

        applyPendingTransform();
        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }

        return 0;
    }

    @Override
    protected final void runOldAnimations() { //渲染到FBo上的
        if (skipFrame) {
            return;
        }
        // Applies a pending setDisplayTexture2 request on the render thread and clears it, so each
        // request is applied once.
        synchronized (displayLock) {
            if (blendRenderer != null && displayMode > 0) {
                if (displayMode == 1) {
                    blendFilter.setSecondTextureId(fbo2.getTexture());
                } else {
                    blendFilter.setSecondTextureId(-1);
                }
                displayMode = 0;
            }

        }
        if (isInDisplayRange()) {
            // Video one goes through the layer's own filter chain, and the blend node then
            // combines that result with fbo2, which holds video two.
            transform.draw(fbo1, videoTextureIds2[0]);
            super.renderTexture(fbo1.getTexture());

            transform.draw(fbo2, videoTextureIds1[0]);
            blendRenderer.render(getCurrentTexture());

        }
        super.runOldAnimations();
    }

    @Override
    protected final void draw2() {
        if (!this.skipFrame) {
            if (isInDisplayRange()) {
                transform.drawWithMatrices(colorEffects, blendRenderer.getOutputTexture(), projectionMatrix, transformMatrix);
            }
        }
    }

    @Override
    protected final boolean isReadyToDraw() {
        boolean result = true;
        synchronized (frameLock) {
            // Unlike a timed wait, this loop blocks until ensureEffects sets frameReady; an
            // interrupt is swallowed and the wait resumes.
            while (!frameReady) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                }
            }
            result = frameReady;
        }

        return result;
    }

    @Override
    protected final void onInit() {
        this.surfaceTexture1.updateTexImage();
        this.surfaceTexture2.updateTexImage();


        this.surfaceTexture1.getTransformMatrix(transformMatrix);
        this.frameDirty = false;
    }

    @Override
    protected final boolean canRender() {
        // Outside the display range, and in AUTO_FLUSH mode, rendering never waits for a new
        // frame; otherwise it needs a frame from the first surface.
        if (!isInDisplayRange()) {
            return true;
        }
        if (this.updateMode == DrawPadUpdateMode.AUTO_FLUSH) {
            return true;
        }
        synchronized (this) {
            return this.frameDirty;
        }
    }

    @Override
    protected final boolean canUpdate() {
        if (!isInDisplayRange()) {
            return true;
        }
        // Returns at once if a frame is already signalled or decoder1 reports one. Otherwise it
        // waits a single 20 ms slice and gives false on timeout or interrupt.
        if (frameSignaled) {
            return true;
        }
        if(decoder1!=null && decoder1.hasFrame()){
            return true;
        }

        synchronized (frameSync) {

            while (!frameSignaled) {
                try {
                    frameSync.wait(20);
                    if (!frameSignaled) {
                        LSOLog.w(tag + "[TwoVideoLayer]frame wait time out,return false ");
                        return false;
                    }
                } catch (InterruptedException ie) {
                    LSOLog.w(tag + " awaitFrameAvailable: InterruptedException,return false ");
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public float getPositionX() {
        // Undoes the scaling in setPosition: on a portrait layer, x is scaled by
        // padWidth/layerWidth back to pad units.
        if (layerWidth < layerHeight) {
            return positionX * ((float) padWidth / (float) layerWidth);
        } else {
            return positionX;
        }
    }

    @Override
    public float getPositionY() {
        // Stored y is measured from the layer bottom, so it is flipped first; on a landscape layer
        // it is also scaled by padHeight/layerHeight.
        float y2 = layerHeight - positionY;
        if (layerWidth > layerHeight) {
            return y2 * ((float) padHeight / (float) layerHeight);
        } else {
            return y2;
        }
    }

    @Override
    public float getScaleX() {
        return this.scaleX;
    }

    @Override
    public float getScaleY() {
        return this.scaleY;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        synchronized (this) {
            // Only the first surface sets frameDirty and calls the callback, which fires only in
            // ALL_VIDEO_READY mode; frames from either surface raise frameSignaled.
            if (surfaceTexture == this.surfaceTexture1) {
                this.skipFrame = false;
                final long timestamp = surfaceTexture.getTimestamp();
                this.frameDirty = true;
                if (callback != null && updateMode == DrawPadUpdateMode.ALL_VIDEO_READY) {
                    callback.onUpdate(this, timestamp);
                }
            }
        }
        this.skipFrame = false;
        synchronized (frameSync) {
            frameSignaled = true;
            frameSync.notifyAll();
        }
    }

    public void setRotate0() {
        if (isScaled()) {
            transform.setRotation(0);
            transform.setScale(ratioX, ratioY);
        }
    }

    public void setRotate90() {
        if (isScaled()) {
            transform.setRotation(90.0f);
            // Swaps and negates the ratios together with the 90 degree rotation; setRotate180
            // keeps rotation 0 and negates both ratios instead.
            transform.setScale(-ratioY, -ratioX);
        }
    }

    public void setRotate180() {
        if (isScaled()) {
            transform.setRotation(0);
            transform.setScale(-ratioX, -ratioY);
        }
    }

    public void setRotate270() {
        if (isScaled()) {
            transform.setRotation(270.0f);
            transform.setScale(-ratioY, -ratioX);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        // Converts pad coordinates into layer coordinates along the axis where the layer was
        // fitted. Example: layer 720 x 405 on pad 720 x 1280 with y = 640 gives 640*405/1280 =
        // 202.5, then 405 - 202.5 = 202.5 measured from the bottom.
        if (layerWidth > layerHeight) {
            float scaleRatio = (float) padHeight / (float) layerHeight;
            positionX = x;
            positionY = y / scaleRatio;
        } else {
            float scaleRatio = ((float) padWidth / (float) layerWidth);
            positionX = x / scaleRatio;
            positionY = y;
        }

        positionY = layerHeight - positionY;
        transform.setPosition(positionX, positionY);

    }

    public SurfaceTexture getVideoTexture() {
        return this.surfaceTexture1;
    }

    public SurfaceTexture getVideoTexture2() {
        return this.surfaceTexture2;
    }

    @Override
    public void setScale(float xy) {
        // The factor is relative to the fitted layer size, while setScaledValue takes absolute
        // values; both go through the halving in updateMatrix.
        scaleX = layerWidth * (xy);
        scaleY = layerHeight * (xy);

        updateMatrix();
    }

    @Override
    public void setScale(float x, float y) {
        scaleX = layerWidth * (x);
        scaleY = layerHeight * (y);

        updateMatrix();
    }

    @Override
    public void setScaledValue(float x, float y) {
        scaleX = x;
        scaleY = y;

        updateMatrix();
    }

    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
    }

    protected final boolean releaseFilterNodes() {
        if (decoder1 != null) {
            // Reports whether decoder1 has a frame waiting, and false when no decoder exists.
            return decoder1.hasFrame();
        } else {
            return false;
        }
    }

    protected final boolean isPadSizeZero() {
        if (decoder1 != null && decoder2 != null) {
            // True as soon as either decoder reaches end of stream, and false while either decoder
            // is missing.
            boolean end1 = decoder1.isEndOfStream();
            boolean end2 = decoder2.isEndOfStream();
            return end1 || end2;
        } else {
            return false;
        }
    }

    @Override
    protected final boolean isDeleted() {
        synchronized (this) {
            return this.deleted;
        }
    }

    protected final long ensureBaseSize() {
        if (decoder1 != null && decoder2 != null) {
            // Returns decoder1's current timestamp, or -1 when either decoder is missing;
            // decoder2's timestamp is read and not used.
            long t1 = decoder1.getCurrentTimestamp();
            decoder2.getCurrentTimestamp();

            return t1;
        } else {
            return -1;
        }
    }

    @Override
    protected void release() {
        super.release();
        // Decoders are released before their GL textures are deleted; zeroing the ids and nulling
        // the fields makes a second release skip them.
        if (decoder1 != null) {
            decoder1.release();
            decoder1 = null;
        }

        if (decoder2 != null) {
            decoder2.release();
            decoder2 = null;
        }
        if (videoTextureIds2[0] > 0) {
            GLES20.glDeleteTextures(1, videoTextureIds2, 0);
            videoTextureIds2[0] = 0;
        }
        if (videoTextureIds1[0] > 0) {
            GLES20.glDeleteTextures(1, videoTextureIds1, 0);
            videoTextureIds1[0] = 0;
        }
        if (fbo1 != null) {
            fbo1.release();
            fbo1 = null;
        }
        if (fbo2 != null) {
            fbo2.release();
            fbo2 = null;
        }

    }

    /**
     * 设置输入的第二个视频镜像相关信息
     * @param rotate    旋转方向
     * @param flip_horizontal   是否水平镜像
     * @param flip_vertical 是否垂直镜像
     */
    public void setSecondVideoMirror(Rotation rotate, boolean flip_horizontal, boolean flip_vertical) {
        if (blendFilter != null) {
            blendFilter.setRotation(rotate, flip_horizontal, flip_vertical);
        }

    }

    public void setSecondVideoMirror(boolean flip_horizontal, boolean flip_vertical) {
        if (blendFilter != null) {
            // This overload always passes ROTATION_180 along with the two flip flags.
            blendFilter.setRotation(Rotation.ROTATION_180, flip_horizontal, flip_vertical);
        }

    }

    public void setBitmap(Bitmap bmp) {
        if (blendFilter != null && bmp != null) {
            blendFilter.setBitmap(bmp);
        }

    }

    /**
     * 用于设置显示顺序
     * 
     * @param showOnTop2 是否显示在上面,如果true,则第二个视频项会显示第一个视频项的顶部.
     */
    public void setDisplayTexture2(boolean showOnTop2) {
        synchronized (displayLock) {
            if (showOnTop2) {
                // Only records the request under displayLock; runOldAnimations applies it to the
                // blend filter before drawing the next frame.
                displayMode = 1;
            } else {
                displayMode = 2;
            }
        }
    }

    /**
     * 设置是否循环loop第二个视频
     */
    public void setEffectVideoLoop(boolean state) {
        loopEffect = state;
    }
}
