/*
 * Stage that draws into its own framebuffer texture and passes that texture to each target.
 * onDrawFrame records whether new data came, lets the parent draw (drawFrame binds the framebuffer
 * first), then calls newTextureReady on a snapshot of the targets. The framebuffer is rebuilt on
 * every size change, so the texture id handed on can change after a resize.
 */
package project.android.imageprocessing.input;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/**
 * 把本级画到自己的帧缓冲纹理，再把纹理交给每个下一级（target）。
 * 对targets的增删都要持有getLockObject()。
 */
public abstract class GLTextureOutputRenderer extends GLRenderer {

    protected int[] frameBuffer;
    protected int[] texture_out;
    protected int[] depthRenderBuffer;
    protected boolean dirty;

    private final List<GLTextureInputRenderer> targets = new ArrayList<GLTextureInputRenderer>();
    private final Object listLock = new Object();

    public GLTextureOutputRenderer() {
        super();
    }

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            // Null and duplicate targets are ignored, so each target is fed once per frame.
            if (target != null && !targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            targets.remove(target);
        }
    }

    public List<GLTextureInputRenderer> getTargets() {
        return targets;
    }

    public Object getLockObject() {
        return listLock;
    }

    /**
     * 标记本级有新数据，下一帧会传给所有target
     */
    public void markAsDirty() {
        dirty = true;
    }

    @Override
    protected void handleSizeChange() {
        initFBO();
    }

    /**
     * Old objects are deleted first. The texture gets the current width and height and linear
     * filtering, and becomes colour attachment 0. The default framebuffer is rebound before
     * returning.
     */
    private void initFBO() {
        destroyFBO();
        frameBuffer = new int[1];
        texture_out = new int[1];
        depthRenderBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenRenderbuffers(1, depthRenderBuffer, 0);
        GLES20.glGenTextures(1, texture_out, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_out[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture_out[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void destroyFBO() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer = null;
        }
        if (texture_out != null) {
            GLES20.glDeleteTextures(1, texture_out, 0);
            texture_out = null;
        }
        if (depthRenderBuffer != null) {
            GLES20.glDeleteRenderbuffers(1, depthRenderBuffer, 0);
            depthRenderBuffer = null;
        }
    }

    /**
     * 画进帧缓冲后把输出纹理交给各target；dirty只在交出后清除
     */
    @Override
    public void onDrawFrame() {
        // The flag is captured before drawing, so the targets learn whether this frame carries new
        // data.
        boolean newData = dirty;
        super.onDrawFrame();
        // Rebinding the default framebuffer keeps later drawing by the targets from landing in
        // this stage's texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Before the first size change there is no texture, and the targets receive 0.
        int out = texture_out == null ? 0 : texture_out[0];
        List<GLTextureInputRenderer> copy;
        // Targets are called on a copy, so one of them may add or remove targets from
        // newTextureReady without disturbing the loop or holding the lock.
        synchronized (listLock) {
            copy = new ArrayList<GLTextureInputRenderer>(targets);
        }
        for (GLTextureInputRenderer target : copy) {
            target.newTextureReady(out, this, newData);
        }
        dirty = false;
    }

    /**
     * 本级（以及之后追加的绘制）画进自己的帧缓冲；帧缓冲在尺寸确定后才建立
     */
    @Override
    protected void drawFrame() {
        // Before any size change there is no framebuffer, and drawing goes to whatever framebuffer
        // is currently bound.
        if (frameBuffer != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        }
        super.drawFrame();
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyFBO();
    }
}
