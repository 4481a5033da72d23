/*
 * A GLSurfaceView.Renderer that, while rendering is on, draws every root renderer each frame. Add,
 * remove and copy of the root list are synchronized. The GL callbacks loop over a copy, so changes
 * from other threads cannot disturb a loop in progress. A new surface marks every root for
 * re-initialization, and a size change is stored and passed to SizeChanged.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView的渲染器：每帧依次绘制各个根渲染源（如摄像头输入），由根把纹理沿链传下去。
 */
public class FastImageProcessingPipeline implements GLSurfaceView.Renderer {

    /**
     * 显示表面尺寸改变时回调
     */
    public interface SizeChanged {
        void onSizeChanged(int w, int h);
    }

    private final List<GLRenderer> rootRenderers = new ArrayList<GLRenderer>();
    /**
     * Drawing starts off: onDrawFrame draws nothing until startRendering is called.
     */
    private boolean rendering;
    private int width;
    private int height;
    private SizeChanged mSizeChanged;

    public FastImageProcessingPipeline() {
        rendering = false;
    }

    public void setSizeChanged(SizeChanged sizeChanged) {
        mSizeChanged = sizeChanged;
    }

    public synchronized void addRootRenderer(GLRenderer rootRenderer) {
        // Null and already-present renderers are ignored, so a root is never drawn twice per
        // frame.
        if (rootRenderer != null && !rootRenderers.contains(rootRenderer)) {
            rootRenderers.add(rootRenderer);
        }
    }

    public synchronized void removeRootRenderer(GLRenderer rootRenderer) {
        rootRenderers.remove(rootRenderer);
    }

    public synchronized List<GLRenderer> getRootRenderers() {
        return new ArrayList<GLRenderer>(rootRenderers);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Depth testing is off for flat 2D passes.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        for (GLRenderer renderer : getRootRenderers()) {
            // A new surface means a new GL context, so each root only clears its flag here and
            // rebuilds its program on its next draw on the GL thread.
            renderer.reInitialize();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size is stored and reported only; root renderers are not resized here.
        this.width = width;
        this.height = height;
        if (mSizeChanged != null) {
            mSizeChanged.onSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (rendering) {
            for (GLRenderer renderer : getRootRenderers()) {
                renderer.onDrawFrame();
            }
        }
    }
}
