/*
 * Lets callers draw text and shapes with an Android Canvas and shows the result as a drawing-pad
 * layer. ensureEffects creates an external OES texture, a SurfaceTexture on it sized to the pad
 * and a Surface over that, then signals the lock that isReadyToDraw blocks on. On each render
 * pass, runOldAnimations locks the Surface's canvas, optionally clears it and runs each registered
 * CanvasRunnable in order. It then posts the canvas, latches it into the texture and renders it
 * through filters and sub-layers. draw2 draws only when that pass produced a frame.
 */
package com.lansosdk.box;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 可以配合android系统的Canvas对象, 可以在上面绘制文字, 形状等。
 */
public class CanvasLayer extends Layer {

    private final VertexBuffer textureLayer = new VertexBuffer(VertexShape.VERTICES);

    /**
     * Monitor for the handshake in which ensureEffects sets frameAvailable and isReadyToDraw waits
     * for it.
     */
    private final Object lock = new Object();

    /**
     * Layer centre in pad pixels, with y counted from the bottom; set in ensureEffects and
     * setPosition.
     */
    private float centerX;
    private float centerY;

    /**
     * Multiplier used by updateLayerScale; setScale changes it.
     */
    private float scaleFactor = 1.0f;
    private SurfaceTexture surfaceTexture;
    /**
     * Texture transform read from the SurfaceTexture after each update and used by draw2.
     */
    private float[] textureMatrix;
    private int[] textureIds = new int[1];
    private Surface surface;
    private float[] projectionMatrix = new float[16];
    private volatile boolean frameAvailable = false;
    /**
     * CanvasRunnables in drawing order; add, remove and the drawing loop all hold its monitor.
     */
    private final LinkedList canvasRunnables;
    private TextureUtils framebuffer = null;
    private float aspectX = 1.0f;
    private float aspectY = 1.0f;
    private boolean clearCanvas = true;

    private SubLayerManager subLayerManager;

    public CanvasLayer(int w, int h, LanSongFilter f, DrawPadUpdateMode updateMode) {
        super(w, h, f, updateMode);

        this.transform = new LayerTransform(textureLayer);
        canvasRunnables = new LinkedList();
    }

    /**
     * Sizes the layer so its short side is half the pad's short side times scaleFactor, stretched
     * by the pad aspect on the long side, then re-applies the centre. Example: a 720x1280 pad at
     * scale 1 gives maxsize 360 and aspect 0.5625, so the width is 360 and the height is round(360
     * / 0.5625) = 640.
     */
    private void updateLayerScale() {
        float maxsize = Math.min(this.padWidth, this.padHeight) * scaleFactor * 0.5f;
        float aspect = (float) this.padWidth / this.padHeight;
        int scaleWidth;
        int scaleHeight;
        if (aspect < 1.0) {
            scaleHeight = Math.round(maxsize / aspect);
            scaleWidth = Math.round(maxsize);
        } else {
            scaleWidth = Math.round(maxsize * aspect);
            scaleHeight = Math.round(maxsize);
        }
        transform.setScale(scaleWidth, scaleHeight);
        transform.setCenter(centerX, centerY);
    }

    /**
     * Returns true only when both aspectX and aspectY have a magnitude in (0, 1]; otherwise the
     * setRotate methods do nothing.
     */
    private boolean isPadSizeZero() {
        if (Math.abs(aspectX) <= 1.0f && Math.abs(aspectX) > 0 && Math.abs(aspectY) <= 1.0f && Math.abs(aspectY) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs GL calls, so the GL context must be current. The texture id is kept in textureIds so
     * release can delete it. The SurfaceTexture and Surface are made only if generation returned a
     * positive id, and the projection, centre, scale and framebuffer only when the pad size is
     * positive.
     */
    @Override
    protected final int ensureEffects() {
        super.ensureEffects();

        textureMatrix = new float[16];

        final int textureCount = 1;
        final int[] id = textureIds;

        final int[] tempId = new int[textureCount];
        GlUtil.activeTexture(GLES20.GL_TEXTURE0);
        GlUtil.genTextures(1, tempId, 0);
        GlUtil.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tempId[0]);

        GlUtil.setTexParameter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);

        GlUtil.setTexParameter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
        GlUtil.setTexParameter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.setTexParameter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        id[0] = tempId[0];

        int c = 0;

        for (int i = 0; i < textureCount; i++) {
            if (id[c + i] > 0) {
                surfaceTexture = new SurfaceTexture(id[c + i]);

                // The canvas matches the pad size, so runnables draw in pad pixels.
                surfaceTexture.setDefaultBufferSize(padWidth, padHeight);

                surface = new Surface(surfaceTexture);
            }
        }

        if (this.padWidth > 0 && this.padHeight > 0) {
            // 正交矩阵
            Matrix.orthoM(projectionMatrix, 0, 0f, (float) this.padWidth, 0f, (float) this.padHeight, -1f, 1f);

            this.centerX = this.padWidth / 2f;
            this.centerY = this.padHeight / 2f;

            this.updateLayerScale();

            // The layer covers the whole pad, and the framebuffer is sized to match.
            this.layerWidth = this.padWidth;
            this.layerHeight = this.padHeight;

            this.framebuffer = new TextureUtils(this.layerWidth, this.layerHeight);
        }

        // A new sub-layer manager is made on every call and replaces any earlier one.
        subLayerManager = new SubLayerManager(padWidth, padHeight, 5);

        applyPendingTransform();
        subLayerManager.setSize(layerWidth, layerHeight);

        synchronized (lock) {
            frameAvailable = true;
            lock.notify();
        }
        return 0;
    }

    /**
     * Ignores a runnable already in the list (by equals), so each runnable draws once per frame.
     */
    public void addCanvasRunnable(CanvasRunnable runnable) {
        synchronized (canvasRunnables) {
            if (!canvasRunnables.contains(runnable)) {
                canvasRunnables.addLast(runnable);
            }
        }
    }

    public SubLayer addSubLayer() {
        if (subLayerManager != null) {
            return subLayerManager.addSubLayer();
        }
        return null;
    }

    public SubLayer addSubLayerUseMainFilter(boolean isshare) {
        if (subLayerManager != null) {
            return subLayerManager.addSubLayerWithMainFilter(isshare);
        }
        return null;
    }

    // render 时，在runOldAnimations中。

    private boolean hasNewFrame = false;

    /**
     * Skips the pass when the layer is out of display range, has no runnables, or the canvas
     * cannot be locked. The list's monitor is held while the runnables draw, so adds and removes
     * from other threads wait for the frame to finish.
     */
    @Override
    protected final void runOldAnimations() {
        // 准备数据 进行滤镜渲染...

        if (isInDisplayRange() && canvasRunnables.size() != 0) {
            Canvas canvas = surface.lockCanvas(null);
            if (canvas != null) {
                synchronized (canvasRunnables) {
                    // PorterDuff CLEAR makes every pixel fully transparent, so earlier drawings do
                    // not show through; setClearCanvas(false) keeps them.
                    if (clearCanvas) {
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(paint);
                    }

                    for (Iterator iterator = canvasRunnables.iterator(); iterator.hasNext();) {
                        CanvasRunnable temp = (CanvasRunnable) iterator.next();
                        // Each runnable gets this layer, the canvas and the current frame time in
                        // microseconds.
                        temp.onDrawCanvas(this, canvas, currentTimeUs);
                    }

                    surface.unlockCanvasAndPost(canvas);
                    // Posting the canvas queues a new buffer. updateTexImage latches it into the
                    // OES texture on this thread, and getTransformMatrix fetches the matrix draw2
                    // needs for it.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(textureMatrix);

                    transform.setSource(framebuffer, textureIds[0]);

                    renderTexture(framebuffer.getTextureId());

                    subLayerManager.drawWithTexture(framebuffer.getTextureId(), getCurrentTexture());

                    super.runOldAnimations();

                    // Tells draw2 that a fresh frame exists.
                    hasNewFrame = true;
                }
            }
        }
    }

    @Override
    protected final void draw2() {
        // Draws at most once per produced frame, because hasNewFrame is cleared after drawing.
        // Sub-layers end their frame only when something was drawn.
        if (isInDisplayRange() && canvasRunnables.size() != 0 && hasNewFrame) {

            transform.drawWithMatrix(colorEffects, getCurrentTexture(), projectionMatrix, textureMatrix);

            subLayerManager.endFrame();
            hasNewFrame = false;
        }
    }

    @Override
    protected final boolean isReadyToDraw() {
        // Blocks with no timeout until ensureEffects has signalled; an interrupt only restarts the
        // wait.
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    lock.wait();// 这里会阻塞...
                } catch (InterruptedException e) {
                }
            }
        }
        return frameAvailable;
    }

    @Override
    protected final void onInit() {

    }

    @Override
    protected final boolean canRender() {
        return true;
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    public int getCanvasRunnableSize() {
        synchronized (canvasRunnables) {
            return canvasRunnables.size();
        }
    }

    /**
     * Besides the Layer behaviour, turns sub-layers on; clearLayerCoord turns them off.
     */
    @Override
    protected final void applyLayerMirror() {
        super.applyLayerMirror();

        if (subLayerManager != null) {
            subLayerManager.enableSubLayers();
        }
    }

    @Override
    protected final void clearLayerCoord() {
        super.clearLayerCoord();

        if (subLayerManager != null) {
            subLayerManager.disableSubLayers();
        }
    }

    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
        if (subLayerManager != null) {
            subLayerManager.applyPending();
        }
    }

    @Override
    protected void release() {
        // Frees the Surface before its SurfaceTexture and deletes the GL texture, which needs the
        // layer's GL context current. It then empties the runnable list and releases the
        // framebuffer and sub-layers.
        super.release();
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        surface = null;
        surfaceTexture = null;
        if (textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
        canvasRunnables.clear();

        if (framebuffer != null) {
            framebuffer.release();
            framebuffer = null;
        }
        if (subLayerManager != null) {
            subLayerManager.release();
            subLayerManager = null;
        }
    }

    /**
     * 移除所有的CanvasRunnable对象
     */
    public void removeAllCanvasRunnable() {
        synchronized (canvasRunnables) {
            canvasRunnables.clear();
        }
    }

    public void removeAllSubLayer() {
        if (subLayerManager != null) {
            subLayerManager.removeAll();
        }
    }

    public void removeCanvasRunnable(CanvasRunnable runnable) {
        synchronized (canvasRunnables) {
            if (canvasRunnables.contains(runnable)) {
                canvasRunnables.remove(runnable);
            }
        }
    }

    public void removeSubLayer(SubLayer layer) {
        if (layer != null && subLayerManager != null) {
            subLayerManager.removeSubLayer(layer);
        }
    }

    /**
     * 设置是否在Canvas在刷新时, 清除整个Canvas的内容, 默认true.<br>
     * 如果你想保留canvas中的原始内容, 可以设置为false
     *
     * @param isclear true: 将清楚Canvas中的原始内容; false:不会清楚Canvas中的原始内容
     */
    public void setClearCanvas(boolean isclear) {
        clearCanvas = isclear;
    }

    /**
     * Takes y from the top and flips it to the projection's bottom-up axis: with a 1280-high pad,
     * y 100 becomes centre y 1180.
     */
    @Override
    public void setPosition(float x, float y) {
        this.centerX = x;
        this.centerY = this.padHeight - y;

        transform.setCenter(centerX, centerY);
    }

    /**
     * Each setRotate method sets a rotation and an offset built from aspectX and aspectY.
     * Rotations 0 and 180 use rotation 0 with positive or negated offsets, while 90 and 270 swap
     * the two values and negate both.
     */
    public void setRotate0() {
        if (isPadSizeZero()) {
            transform.setRotation(0f);
            transform.setOffset(aspectX, aspectY);
        }
    }

    public void setRotate180() {
        if (isPadSizeZero()) {
            transform.setRotation(0f);
            transform.setOffset(-aspectX, -aspectY);
        }
    }

    public void setRotate270() {
        if (isPadSizeZero()) {
            transform.setRotation(270f);
            transform.setOffset(-aspectY, -aspectX);
        }
    }

    public void setRotate90() {
        if (isPadSizeZero()) {
            transform.setRotation(90f);
            transform.setOffset(-aspectY, -aspectX);
        }
    }

    /**
     * Recomputes the size from the pad through updateLayerScale, not from the current size.
     */
    @Override
    public void setScale(float scale) {
        this.scaleFactor = scale;
        updateLayerScale();
    }

}
