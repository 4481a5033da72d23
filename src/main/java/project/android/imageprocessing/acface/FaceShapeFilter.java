/*
 * Shape filter fed from outside: initWithFragmentShader swaps in a shader, setPoint stores named
 * points scaled into 0..1 by the detection size, and each draw sends every stored point as a vec2
 * uniform named by its key.
 */
package project.android.imageprocessing.acface;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import project.android.imageprocessing.filter.MultiImageFilter;

/**
 * 由资源包创建的脸型滤镜：片元着色器来自资源，点表（uniform名 -> ITEM_TABLE序号）来自配置，
 * 每帧由ACFaceResourceHelper.feedFilter换算出各点的纹理坐标，绘制时作为vec2 uniform传入。
 */
public class FaceShapeFilter extends MultiImageFilter {

    private String mFragmentShader;
    private Map<String, Integer> mPointInfo;
    private final Map<String, PointF> mPoints = new HashMap<String, PointF>();

    public FaceShapeFilter() {
        super(false);
    }

    public void initWithFragmentShader(String fs) {
        mFragmentShader = fs;
        // The shader is stored before reInitialize; while it is null, getFragmentShader falls back
        // to the parent's shader.
        reInitialize();
    }

    @Override
    protected String getFragmentShader() {
        return mFragmentShader != null ? mFragmentShader : super.getFragmentShader();
    }

    public void setPointInfoAndName(Map<String, Integer> info) {
        mPointInfo = info;
    }

    public Map<String, Integer> getPointInfo() {
        return mPointInfo;
    }

    /**
     * @param p 检测坐标系中的点
     * @param w 检测图像宽
     * @param h 检测图像高
     */
    public void setPoint(PointF p, String key, int w, int h) {
        // Null points and non-positive sizes are dropped, which keeps the stored values finite.
        if (p == null || w <= 0 || h <= 0) {
            return;
        }
        synchronized (mPoints) {
            // Example: (320, 240) in a 640x480 image becomes (0.5, 0.5); a later call with the
            // same key replaces it, and keys are never removed.
            mPoints.put(key, new PointF(p.x / w, p.y / h));
        }
    }

    public PointF getPoint(String key) {
        synchronized (mPoints) {
            return mPoints.get(key);
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        synchronized (mPoints) {
            for (Map.Entry<String, PointF> e : mPoints.entrySet()) {
                // The location is looked up every frame; a name the shader lacks gives location
                // -1, which glUniform2f ignores.
                int handle = GLES20.glGetUniformLocation(programHandle, e.getKey());
                GLES20.glUniform2f(handle, e.getValue().x, e.getValue().y);
            }
        }
    }
}
