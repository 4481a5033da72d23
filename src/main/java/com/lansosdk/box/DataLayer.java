/*
 * Shows pixels pushed by the caller, either a Bitmap or an RGBA IntBuffer, as a drawing-pad layer
 * with its own size inside the pad. The push methods only store the data under bitmapLock.
 * runOldAnimations, on the render thread, uploads it into a GL texture and renders it through the
 * layer's filters and sub-layers. draw2 draws the result once a texture exists. ensureEffects must
 * run first, and it wakes isReadyToDraw, which blocks until then.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.IntBuffer;

public class DataLayer extends Layer {

    private final VertexBuffer sourceLayer = new VertexBuffer(VertexShape.FLIPPED_VERTICES);
    private final Object frameLock = new Object();
    private float[] projectionMatrix = new float[16];
    /**
     * Stays -1 until the first upload. While it is -1, draw2 skips drawing and the pixel path
     * creates a new texture.
     */
    private int textureId = -1;
    private volatile boolean frameReady = false;
    /**
     * Keeps ensureEffects from redoing the projection, centre, scale and offset on later calls, so
     * changes made after the first call survive.
     */
    private boolean matrixInitialized = false;

    private SubLayerManager subLayerManager;

    private Object bitmapLock = new Object();

    /**
     * Latest pushed data awaiting upload. A newer push replaces data not yet uploaded, and
     * runOldAnimations sets both fields back to null.
     */
    private Bitmap pendingBitmap = null;
    private IntBuffer pendingPixels;

    /**
     * Passed to DrawConfig.uploadBitmap together with the pending bitmap.
     */
    private boolean recycleBitmap = false;

    /**
     * w and h are the layer's content size; padWidth and padHeight go to Layer as the pad size.
     */
    public DataLayer(int w, int h, int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode updateMode) {
        super(padWidth, padHeight, filter, updateMode);

        this.layerWidth = w;
        this.layerHeight = h;

        this.transform = new LayerTransform(sourceLayer);
    }

    @Override
    protected final int ensureEffects() {
        super.ensureEffects();

        if (this.padWidth > 0 && this.padHeight > 0) {
            if (!matrixInitialized) {
                Matrix.orthoM(projectionMatrix, 0, 0f, (float) this.padWidth, 0f, (float) this.padHeight, -1f, 1f);
                transform.setCenter(this.padWidth / 2f, this.padHeight / 2);
                transform.setScale(this.layerWidth, this.layerHeight);

                // The offset depends on which side is longer: a 1280x720 layer gives (1, 1.125),
                // and a 720x1280 one gives (1.125, 1).
                if (layerWidth > layerHeight) {
                    transform.setOffset(1.0f, (layerHeight / (float) layerWidth) * 2.0f);
                } else {
                    transform.setOffset((layerWidth / (float) layerHeight) * 2.0f, 1.0f);
                }

                matrixInitialized = true;
            }
        }
        // Built on the first call only, so later ensureEffects calls keep it and its sub-layers.
        if (subLayerManager == null) {
            subLayerManager = new SubLayerManager(padWidth, padHeight, 7);
        }
        applyPendingTransform();
        subLayerManager.setSize(layerWidth, layerHeight);

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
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

    @Override
    protected final void runOldAnimations() {
        super.runOldAnimations();

        // 在渲染线程中更新纹理..
        synchronized (bitmapLock) {
            // The bitmap is handled before the pixel buffer, so if both are pending in one frame
            // the buffer is written to the texture last.
            if (pendingBitmap != null) {
                textureId = DrawConfig.uploadBitmap(pendingBitmap, textureId, recycleBitmap);
                pendingBitmap = null;
            }

            // The buffer must hold layerWidth x layerHeight RGBA pixels, for example 640 x 360 =
            // 230400 ints. Once a texture exists, only its contents are replaced with
            // texSubImage2D, so that texture must already be at least this size.
            if (pendingPixels != null) {
                IntBuffer pixels = pendingPixels;
                int width = this.layerWidth;
                int height = this.layerHeight;
                int currentId = textureId;
                int[] ids = new int[1];
                // 第一次时创建纹理, 之后只更新纹理内容
                if (currentId == -1) {
                    GlUtil.genTextures(1, ids, 0);
                    GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
                    GlUtil.setTexParameter(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
                    GlUtil.setTexParameter(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
                    GlUtil.setTexParameter(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
                    GlUtil.setTexParameter(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
                    GlUtil.texImage2D(GLES20.GL_RGBA, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                } else {
                    GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, currentId);
                    GlUtil.texSubImage2D(width, height, GLES20.GL_UNSIGNED_BYTE, pixels);
                    ids[0] = currentId;
                }
                textureId = ids[0];
                pendingPixels = null;
            }
        }
        renderTexture(textureId);

        subLayerManager.drawWithTexture(textureId, getCurrentTexture());
    }

    @Override
    protected final void draw2() {
        if (isInDisplayRange() && textureId != -1) {
            transform.draw(colorEffects, projectionMatrix, getCurrentTexture());
        }

        subLayerManager.endFrame();
    }

    /**
     * Blocks with no timeout until ensureEffects has signalled; an interrupt only restarts the
     * wait.
     */
    @Override
    protected final boolean isReadyToDraw() {
        synchronized (frameLock) {
            while (!frameReady) {
                try {
                    frameLock.wait();// 这里会阻塞...
                } catch (InterruptedException e) {
                }
            }
        }
        return frameReady;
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

    /**
     * Stores the bitmap and whether uploadBitmap may recycle it; the render thread uses both in
     * its next runOldAnimations.
     */
    public void pushBitmapWithCycle(Bitmap bitmap, boolean iscycle) {
        synchronized (bitmapLock) {
            pendingBitmap = bitmap;
            recycleBitmap = iscycle;
        }
    }

    /**
     * 在此设置刷新的Bitmap
     */
    public void pushFrameToTexture(Bitmap bitmap) {
        synchronized (bitmapLock) {
            pendingBitmap = bitmap;
            recycleBitmap = true;// 默认是回收的.
        }
    }

    /**
     * Leaves the recycle flag alone, so a bitmap that is still pending keeps the one it was pushed
     * with.
     */
    public void pushFrameToTexture(IntBuffer pixelBuffer) {
        synchronized (bitmapLock) {
            pendingPixels = pixelBuffer;
        }
    }

    @Override
    protected void release() {
        super.release();
        if (subLayerManager != null) {
            subLayerManager.release();
            subLayerManager = null;
        }
    }

    public void removeAllSubLayer() {
        if (subLayerManager != null) {
            subLayerManager.removeAll();
        }
    }

    public void removeSubLayer(SubLayer layer) {
        if (layer != null && subLayerManager != null) {
            subLayerManager.removeSubLayer(layer);
        }
    }

    /**
     * Scale is relative to the layer's own size, not the pad's: a 640x360 layer at 0.5 becomes
     * 320x180.
     */
    @Override
    public void setScale(float scale) {
        float w = this.layerWidth * scale;
        float h = this.layerHeight * scale;

        transform.setScale(w, h);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        float w = this.layerWidth * scaleX;
        float h = this.layerHeight * scaleY;
        transform.setScale(w, h);
    }
}
