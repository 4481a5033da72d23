/*
 * Wraps a GL texture the caller has already created as a drawable layer, with a group of
 * sub-layers drawn alongside it. ensureEffects must run first: it sets a pad-pixel orthographic
 * projection, fits the texture into the pad, creates the sub-layer group and then wakes
 * isReadyToDraw, which blocks a caller for up to 500 ms until that setup is done. Each frame,
 * runOldAnimations pushes the texture through the layer's filter and hands the result to the
 * sub-layers, and draw2 draws the layer and then the sub-layers. The mirror, coordinate,
 * pending-change and release hooks forward to the sub-layer group whenever it exists.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 继承Layer类,实现纹理deng内容作为layer
 */
public class TextureLayer extends Layer {
    // Texture id
    private int textureId;
    // Texture width
    private int textureWidth;
    // Texture height
    private int textureHeight;

    private final VertexBuffer vertexBuffer = new VertexBuffer(GlConstants.CUBE_VERTICES);
    private final Object lock = new Object();

    private float[] mvpMatrix = new float[16];

    /**
     * Set only in ensureEffects and read by isReadyToDraw; volatile so the final read outside the
     * lock still sees the latest value.
     */
    private volatile boolean frameReady = false;

    private SubLayerManager subLayerGroup;

    /**
     * 创建一个纹理view,bitmap方式
     * <p>
     * 注意:bitmap必须加载到gl纹理后再传递给本函数.
     * <p>
     * 参见GLES20.glGenTextures
     *
     * @param textureId 纹理id号
     * @param width     纹理宽度
     * @param height    纹理高度
     */
    public TextureLayer(int textureId, int width, int height,
                        int layerWidth, int layerHeight, LanSongFilter vFilter, DrawPadUpdateMode updateMode) {

        super(layerWidth, layerHeight, vFilter, updateMode);

        this.textureId = textureId;
        this.textureWidth = width;
        this.textureHeight = height;
        this.transform = new LayerTransform(vertexBuffer);

    }

    @Override
    protected final int ensureEffects() {
        super.ensureEffects();

        // Maps x in 0..padWidth and y in 0..padHeight to clip space, so positions and sizes given
        // to transform are in pad pixels; placing it at padWidth/2, padHeight/2 centres the layer
        // on the pad.
        Matrix.orthoM(mvpMatrix, 0, 0.0F, padWidth, 0.0F, padHeight, -1.0F, 1.0F);

        transform.setPosition(padWidth / 2.0F, padHeight / 2.0F);

        int bitmapWidth = textureWidth;
        int bitmapHeight = textureHeight;
        int drawViewWidth = padWidth;
        int drawViewHeight = padHeight;

        float w = bitmapWidth;
        float h = bitmapHeight;
        // Only a texture wider or taller than the pad is scaled down, keeping its aspect by
        // fitting the relatively longer side. Example: 1920x1080 on a 1280x720 pad gives h =
        // 1080*1280/1920 = 720 and w = 1280. A texture that fits keeps its own size.
        if (bitmapWidth > drawViewWidth || bitmapHeight > drawViewHeight) {
            if ((float) bitmapWidth * drawViewHeight >= (float) bitmapHeight * drawViewWidth) {
                h = h * drawViewWidth / w;
                w = drawViewWidth;
            } else {
                w = w * drawViewHeight / h;
                h = drawViewHeight;
            }
        }

        if (transform != null) {
            transform.setSize(w, h);
        }

        // The fitted size is truncated to whole pixels, so a fit of 1280 x 719.5 becomes 1280 x
        // 719; the sub-layer group below is sized from these values.
        this.layerWidth = (int) w;
        this.layerHeight = (int) h;

        applyPendingTransform();
        // Sub-layers are created against the full pad and then resized to the fitted layer size;
        // both addSubLayer methods return null until this line has run.
        subLayerGroup = new SubLayerManager(padWidth, padHeight, 3);

        applyPendingTransform();

        subLayerGroup.setSize(layerWidth, layerHeight);

        // Setting the flag and notifying inside the lock pairs with the wait in isReadyToDraw, so
        // a thread that is already waiting cannot miss the signal.
        synchronized (lock) {
            frameReady = true;
            lock.notify();
        }

        return 0;
    }

    /**
     * 在AeLayer上面增加一个subLayer,这个layer纹理是跟着AeTextureLayer一起显示的;  在改变透明度或者混合模式等,也是跟着AeTextureLayer的设置setColorEffect();进行统一设置
     *
     * @return SubLayer
     */
    public SubLayer addSubLayer() {
        if (subLayerGroup != null) {
            return subLayerGroup.createSubLayer();
        } else {
            return null;
        }
    }

    public SubLayer addSubLayerUseMainFilter(boolean useMainFilter) {
        if (subLayerGroup != null) {
            return subLayerGroup.createSubLayer(useMainFilter);
        } else {
            return null;
        }
    }

    @Override
    protected final void runOldAnimations() {
        super.runOldAnimations();

        renderTexture(textureId);
        // Relies on ensureEffects having created subLayerGroup; the sub-layers receive both the
        // raw texture id and the texture produced by the layer's filter.
        subLayerGroup.drawTexture(textureId, getCurrentTexture());

    }

    @Override
    protected final void draw2() {
        // consumeReset decides which visibility flag applies: the preview flag when it returns
        // true, the encode flag otherwise. The sub-layers are drawn afterwards in either case,
        // even when the main texture is hidden.
        if (consumeReset()) {
            if (isVisibleForPreview()) {
                transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
            }
        } else {
            if (isVisibleForEncode()) {
                transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
            }
        }
        subLayerGroup.draw();
    }

    @Override
    protected final boolean isReadyToDraw() {
        // Until setup has signalled, waits up to 500 ms. The result is true once a notify has set
        // the flag. An interrupt is swallowed and treated like a timeout.
        synchronized (lock) {
            if (!frameReady) {
                try {
                    lock.wait(500);
                } catch (Exception localInterruptedException) {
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
        if (subLayerGroup != null) {
            subLayerGroup.applyMirror();
        }
    }

    @Override
    protected final void clearLayerCoord() {
        super.clearLayerCoord();
        if (subLayerGroup != null) {
            subLayerGroup.clearCoord();
        }
    }

    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
        if (subLayerGroup != null) {
            subLayerGroup.apply();
        }
    }

    @Override
    protected void release() {
        super.release();
        // Nulling the group turns the add, remove and forwarding methods into no-ops after
        // release.
        if (subLayerGroup != null) {
            subLayerGroup.release();
            subLayerGroup = null;
        }
    }

    public void removeAllSubLayer() {
        if (subLayerGroup != null) {
            subLayerGroup.removeAll();
        }
    }

    public void removeSubLayer(SubLayer subLayer) {
        if (subLayer != null && subLayerGroup != null) {
            subLayerGroup.remove(subLayer);
        }
    }

}
