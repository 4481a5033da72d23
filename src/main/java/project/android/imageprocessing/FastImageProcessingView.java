/*
 * A GLSurfaceView with an OpenGL ES 2 context that draws through a FastImageProcessingPipeline
 * only when a render is requested.
 */
package project.android.imageprocessing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 显示渲染链结果的GLSurfaceView，按需绘制（由输入源requestRender）
 */
public class FastImageProcessingView extends GLSurfaceView {

    private FastImageProcessingPipeline mPipeline;

    public FastImageProcessingView(Context context) {
        super(context);
        // The client version must be set before setRenderer, which is why both constructors set
        // it.
        setEGLContextClientVersion(2);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        mPipeline = pipeline;
        // GLSurfaceView accepts setRenderer only once, so this can be called once per view.
        // setRenderMode must follow setRenderer, and WHEN_DIRTY draws only after requestRender.
        setRenderer(pipeline);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public FastImageProcessingPipeline getPipeline() {
        return mPipeline;
    }
}
