/*
 * Draws each incoming texture into the default framebuffer at the pipeline's size rather than the
 * source's, and ignores newData.
 */
package project.android.imageprocessing.output;

import android.opengl.GLES20;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 渲染链的终点之一：把收到的纹理画到显示表面（默认帧缓冲）
 */
public class ScreenEndpoint extends GLRenderer implements GLTextureInputRenderer {

    private final FastImageProcessingPipeline rendererContext;

    public ScreenEndpoint(FastImageProcessingPipeline rendererContext) {
        super();
        this.rendererContext = rendererContext;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        texture_in = texture;
        setWidth(rendererContext.getWidth());
        setHeight(rendererContext.getHeight());
        // Framebuffer 0 is bound before drawing so the frame reaches the display surface and not
        // some stage's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        onDrawFrame();
    }
}
